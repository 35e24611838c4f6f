package com.fenreren.engine.images.formats;

import com.fenreren.graphics.pixelformat.AlphaOnly;
import com.fenreren.graphics.pixelformat.Argb4444;
import com.fenreren.graphics.pixelformat.Argb4444Premultiplied;
import com.fenreren.graphics.pixelformat.Bilevel;
import com.fenreren.graphics.pixelformat.Argb8888Premultiplied;
import com.fenreren.graphics.pixelformat.ColorConverter;
import com.fenreren.graphics.pixelformat.DepthScaledGray;
import com.fenreren.graphics.pixelformat.DepthScaledRgb;
import com.fenreren.graphics.pixelformat.Gray2;
import com.fenreren.graphics.pixelformat.Gray4;
import com.fenreren.graphics.pixelformat.Identity;
import com.fenreren.graphics.pixelformat.Opaque24;
import com.fenreren.graphics.pixelformat.Rgb555;
import com.fenreren.graphics.pixelformat.Rgb555Premultiplied;
import com.fenreren.graphics.pixelformat.Rgb565;
import com.fenreren.display.GraphicsUtils;

/**
 * What the engine needs to know of each image format id.
 */
public class ImageFormats {

	private ImageFormats() {
	}

	/**
	 * Tells whether the images of the given format are host images made by a
	 * BufferedImageProvider: the custom formats.
	 */
	public static boolean needsBufferedImage(byte format) {
		return GraphicsUtils.isCustomFormat(format);
	}

	/**
	 * Gets the converter between ARGB and the given format; null for the display's own format (0),
	 * which the display widget converts, and for the formats that have no converter.
	 */
	public static ColorConverter getConverter(byte format) {
		// Each call builds a new converter, so callers converting many pixels should keep the one
		// they get.
		switch (format) {
		case 2:
			return new Identity();
		case 3:
			return new Opaque24();
		case 4:
			return new Rgb565();
		case 5:
			return new Rgb555();
		case 6:
			return new Argb4444();
		case 7:
			// One class serves each depth-scaled color model; only the argument tells ids 7, 11
			// and 12 apart, and likewise 13, 14 and 15.
			return new DepthScaledGray(4);
		case 8:
			return new AlphaOnly();
		case 11:
			return new DepthScaledGray(2);
		case 12:
			return new DepthScaledGray(1);
		case 13:
			return new DepthScaledRgb(4);
		case 14:
			return new DepthScaledRgb(2);
		case 15:
			return new DepthScaledRgb(1);
		case 16:
			return new Gray4();
		case 17:
			return new Gray2();
		case 18:
			return new Bilevel();
		case 24:
			return new Argb8888Premultiplied();
		case 25:
			return new Rgb555Premultiplied();
		case 26:
			return new Argb4444Premultiplied();
		// Unlisted ids, 0 among them, give null, so callers must check before converting.
		default:
			return null;
		}
	}
}
