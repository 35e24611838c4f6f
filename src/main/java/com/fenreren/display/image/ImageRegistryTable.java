package com.fenreren.display.image;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

import com.fenreren.display.image.registry.FrontPanelImageSource;
import com.fenreren.graphics.pixelformat.ColorConverter;
import com.fenreren.graphics.pixelformat.Identity;
import com.fenreren.display.image.reader.ByteReader;
import com.fenreren.display.image.reader.ConverterCodec;
import com.fenreren.display.image.reader.PackedPixels;
import com.fenreren.display.image.reader.RasterWalker;
import com.fenreren.display.image.registry.ImageData;
import com.fenreren.display.image.registry.ImageRegistry;
import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.engine.images.formats.ImageFormats;
import com.fenreren.graphics.SpriteHeader;
import com.fenreren.microbsp.microui.LcdDisplayExtended;

import ej.fp.BufferedImageAdapter;
import ej.fp.Image;
import ej.microui.display.LLUIDisplayImpl;
import ej.microui.display.MicroUIFontFormat;
import ej.microui.display.MicroUIImageFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The image registry: the images of the display system by handle (the int at offset 0 of an
 * image), and the conversions between the image format ids and the MicroUI formats.
 */
public class ImageRegistryTable {

	/**
	 * Guarded by the class lock through add, getRegistry and disposeImage.
	 */
	private static final Map entries = new HashMap(); // Map<Integer, ImageRegistry>
	/**
	 * Handles are positive: 0 and negative values are the loaders' results.
	 */
	private static int lastHandle;

	private ImageRegistryTable() {
	}

	/**
	 * Handles start at 1 and are never reused.
	 */
	private static synchronized int add(ImageRegistry entry) {
		entries.put(++lastHandle, entry);
		return lastHandle;
	}

	/**
	 * Registers an entry over the display of the given engine: its image is the display's current
	 * back buffer.
	 */
	public static int register(final AbstractGraphicsEngine engine, byte format) {
		// The back buffer is looked up at each call, so the entry follows the current one. Engines
		// that are not LcdDisplayExtended give no image.
		return add(new ImageRegistry(new FrontPanelImageSource() {
			public Image getFPImage() {
				return engine instanceof LcdDisplayExtended ? ((LcdDisplayExtended) engine).getBackBuffer() : null;
			}
		}));
	}

	/**
	 * Registers the display image of the given engine.
	 */
	public static int createDisplayImage(AbstractGraphicsEngine engine, byte format) {
		return register(engine, format);
	}

	/**
	 * Registers a new transparent image of the given size.
	 */
	public static int createImage(int width, int height, byte format) {
		return add(new ImageRegistry(new BufferedImageAdapter(width, height)));
	}

	/**
	 * Registers a host image made for a custom format.
	 */
	public static int registerImage(Image image, byte format, NativeBuffer buffer) {
		return add(new ImageRegistry(image));
	}

	public static synchronized ImageRegistry getRegistry(int handle) {
		return (ImageRegistry) entries.get(handle);
	}

	public static ImageRegistry getImages(int handle) {
		return getRegistry(handle);
	}

	/**
	 * An unknown handle makes this throw NullPointerException.
	 */
	public static Image getImage(int handle) {
		return getRegistry(handle).getImage();
	}

	/**
	 * Gets the image the pixels of the given image are read from.
	 */
	public static Image getSourceImage(int handle, int format) {
		return getRegistry(handle).getSourceImage();
	}

	public static int readPixel(int handle, int x, int y) {
		return getRegistry(handle).getSourceImage().readPixel(x, y);
	}

	public static void writePixel(PixelSink sink, int x, int y, int argb) {
		sink.putPixel(x, y, argb);
	}

	public static synchronized void disposeImage(int handle) {
		// Removing under the lock makes a second dispose of the same handle do nothing.
		ImageRegistry entry = (ImageRegistry) entries.remove(handle);
		if (entry != null && entry.getImage() != null) {
			entry.getImage().dispose();
		}
	}

	public static boolean isFullyOpaque(int handle) {
		return getRegistry(handle).isFullyOpaque();
	}

	public static void setFullyOpaque(int handle) {
		getRegistry(handle).setFullyOpaque();
	}

	/**
	 * Creates the sink that writes pixels of the given format into the given image; its toArgb
	 * converts a color of the format to ARGB and its fromArgb an ARGB color to the format.
	 */
	public static PixelSink createPixelSink(AbstractGraphicsEngine engine, final int handle, final byte format, int address) {
		// The converter is chosen once, when the sink is created.
		final ColorConverter converter = getConverter(engine, format);
		final LLUIDisplayImpl widget = format == 0 && engine instanceof LcdDisplayExtended ? ((LcdDisplayExtended) engine).displayWidget : null;
		return new PixelSink() {
			public byte getFormat() {
				return format;
			}

			public int toArgb(int color) {
				return converter.toArgb(color);
			}

			public int fromArgb(int argb) {
				return converter.fromArgb(argb);
			}

			public boolean prepareBlendingOfIndexedColors(AtomicInteger fgColor, AtomicInteger bgColor) {
				return widget != null && widget.prepareBlendingOfIndexedColors(fgColor, bgColor);
			}

			public void putPixel(int x, int y, int argb) {
				// The round trip through the format brings the color down to what the format can
				// hold before it is drawn.
				getImage(handle).drawPixel(x, y, toArgb(fromArgb(argb)));
			}
		};
	}

	public static PixelSink openPixelSink(AbstractGraphicsEngine engine, int handle, byte format, int address) {
		return createPixelSink(engine, handle, format, address);
	}

	/**
	 * Gives the color the display shows for the given ARGB color, in ARGB: the color converted to
	 * the display's format and back.
	 */
	public static int toDisplayColor(AbstractGraphicsEngine engine, int argb) {
		ColorConverter converter = getConverter(engine, engine.getFormat());
		return converter.toArgb(converter.fromArgb(argb));
	}

	/**
	 * The display's own format (0) is converted by the display widget; a format with no converter
	 * is kept as it is.
	 */
	private static ColorConverter getConverter(AbstractGraphicsEngine engine, byte format) {
		// Format 0 on any other engine goes to ImageFormats like any other id.
		if (format == 0 && engine instanceof LcdDisplayExtended) {
			final LLUIDisplayImpl widget = ((LcdDisplayExtended) engine).displayWidget;
			return new ColorConverter() {
				public int toArgb(int color) {
					return widget.convertDisplayColorToARGBColor(color);
				}

				public int fromArgb(int argb) {
					return widget.convertARGBColorToDisplayColor(argb);
				}
			};
		}
		ColorConverter converter = ImageFormats.getConverter(format);
		return converter == null ? new Identity() : converter;
	}

	/**
	 * Gets the MicroUI format of the given format id; null for an id no format has.
	 */
	public static MicroUIImageFormat getImageFormat(byte format) {
		MicroUIImageFormat[] formats = MicroUIImageFormat.values();
		// Searches from the end, so when ids repeat the last value wins.
		for (int i = formats.length; --i >= 0;) {
			if (formats[i].getId() == format) {
				return formats[i];
			}
		}
		return null;
	}

	public static MicroUIImageFormat toMicroUIImageFormat(byte format) {
		return getImageFormat(format);
	}

	public static byte getImageFormatId(MicroUIImageFormat format) {
		return format.getId();
	}

	/**
	 * Gets the MicroUI font format of the given font format id; null for an id no format has.
	 */
	public static MicroUIFontFormat getFontFormat(byte format) {
		MicroUIFontFormat[] formats = MicroUIFontFormat.values();
		for (int i = formats.length; --i >= 0;) {
			if (formats[i].getId() == format) {
				return formats[i];
			}
		}
		return null;
	}

	public static byte getFontFormatId(MicroUIFontFormat format) {
		return format.getId();
	}

	/**
	 * Tells whether the pixels of packed images follow each other along the lines (memory XY
	 * layout).
	 */
	public static boolean isMemoryXYLayout() {
		return AbstractGraphicsEngine.EmbIsMemoryXYLayout;
	}

	/**
	 * Tells whether the pixels packed in one byte follow each other along the lines (byte XY
	 * layout).
	 */
	public static boolean isByteXYLayout() {
		return AbstractGraphicsEngine.EmbIsByteXYLayout;
	}

	public static int select(boolean condition, int ifTrue, int ifFalse) {
		return condition ? ifTrue : ifFalse;
	}

	/**
	 * Links an image to the application's pixel buffer. The pixels of an image of a format the raw
	 * format reads are laid out at the address as in the raw format (see {@link ImageData}), each
	 * line on whole bytes, in the application's byte order: they become a new image whose handle
	 * the index field takes. For the images held in native memory (formats 19 to 22, see
	 * CoveragePixelReader), the index field takes the address, where their pixel readers read them.
	 */
	public static void linkImage(SpriteHeader sprite, int address, boolean subSampled) {
		AbstractGraphicsEngine engine = AbstractGraphicsEngine.Instance;
		int width = SpriteHeader.getWidth(sprite);
		int height = SpriteHeader.getHeight(sprite);
		byte format = SpriteHeader.getKind(sprite);
		int bpp = getBitsPerPixel(engine, format);
		if (bpp == 0) {
			SpriteHeader.setIndex(sprite, address);
			return;
		}
		// The stride equals the line length, so lines carry no padding beyond whole bytes.
		int lineLength = isMemoryXYLayout() ? width : height;
		byte[] pixels = new byte[(int) getPixelsSize(bpp, width, height, lineLength)];
		for (int i = pixels.length; --i >= 0;) {
			pixels[i] = NativeMemory.getInstance().readByte(address + i);
		}
		// The handle of the new image replaces the address in the index field.
		SpriteHeader.setIndex(sprite, decodeRaw(engine, pixels, 0, width, height, lineLength, format, AbstractGraphicsEngine.EmbIsBigEndian));
	}

	/**
	 * Decodes an image of the raw format (see {@link ImageData}) into a new image of its format.
	 *
	 * @return the handle of the new image, or -3 when the data is no raw image of a format the
	 *         readers know.
	 */
	public static int loadRawImage(AbstractGraphicsEngine engine, byte[] data, boolean bigEndian) {
		// Negative, so it can never be taken for a handle, which is positive.
		if (data.length < ImageData.HEADER_SIZE) {
			return -3;
		}
		for (int i = ImageData.SIGNATURE.length; --i >= 0;) {
			if (data[i] != ImageData.SIGNATURE[i]) {
				return -3;
			}
		}
		ByteReader header = new ByteReader(data, bigEndian);
		int width = header.unsigned16At(ImageData.OFFSET_WIDTH);
		int height = header.unsigned16At(ImageData.OFFSET_HEIGHT);
		// The stride is in pixels along the line axis.
		int stride = header.unsigned16At(ImageData.OFFSET_STRIDE);
		byte format = header.byteAt(ImageData.OFFSET_FORMAT);
		int bpp = getBitsPerPixel(engine, format);
		int lineLength = isMemoryXYLayout() ? width : height;
		// The size is a long, so a large width, height and depth cannot overflow into a small
		// value that passes the length check.
		if (bpp == 0 || width == 0 || height == 0 || stride < lineLength
				|| ImageData.HEADER_SIZE + getPixelsSize(bpp, width, height, stride) > data.length) {
			return -3;
		}
		return decodeRaw(engine, data, ImageData.HEADER_SIZE, width, height, stride, format, bigEndian);
	}

	/**
	 * Gets the size in bytes of the pixels of an image of the raw format whose lines (columns when
	 * the memory layout is not XY) are stride pixels long.
	 */
	private static long getPixelsSize(int bpp, int width, int height, int stride) {
		int lineLength = isMemoryXYLayout() ? width : height;
		int lines = isMemoryXYLayout() ? height : width;
		// the packed pixels of one byte follow each other along the lines, or across them
		boolean alongLines = bpp >= 8 || isMemoryXYLayout() == isByteXYLayout();
		// For example, bpp 4, width 5, height 3 along lines with stride 5: (20 + 7) / 8 = 3 bytes
		// × 3 lines = 9. Across lines with bpp 1, 3 lines and line length 8: 1 byte × 8 = 8.
		return alongLines ? (long) ((stride * bpp + 7) / 8) * lines : (long) (lines * bpp + 7) / 8 * lineLength;
	}

	/**
	 * Decodes the pixels of an image of the raw format, from the given offset of the data, into a
	 * new image of its format.
	 *
	 * @return the handle of the new image.
	 */
	private static int decodeRaw(AbstractGraphicsEngine engine, byte[] data, int offset, int width, int height, int stride, byte format, boolean bigEndian) {
		int bpp = getBitsPerPixel(engine, format);
		int handle = createImage(width, height, format);
		// bpp / 8 bytes per pixel, which is 0 for the packed formats that PackedPixels unpacks.
		ConverterCodec codec = new ConverterCodec(getConverter(engine, format), bpp / 8);
		if (bpp < 8) {
			// Line length in bytes, rounded up to whole bytes.
			PackedPixels.decodePacked(new ImageData(data, offset, (stride * bpp + 7) / 8, bigEndian), codec, getRegistry(handle), bpp);
		} else {
			RasterWalker.decodeRaster(new ImageData(data, offset, stride, bigEndian), codec, getRegistry(handle));
		}
		return handle;
	}

	/**
	 * Gets the bits per pixel of the given image format: the display's for its own format, 0 for
	 * a format the raw images do not have.
	 */
	private static int getBitsPerPixel(AbstractGraphicsEngine engine, byte format) {
		// An id not listed returns 0, which makes linkImage keep the address and loadRawImage
		// fail.
		switch (format) {
		case 0:
			return engine.getNbBitsPerPixel();
		case 2:
		case 24:
			return 32;
		case 3:
			return 24;
		case 4:
		case 5:
		case 6:
		case 25:
		case 26:
			return 16;
		case 8:
		case 16:
			return 8;
		case 7:
		case 13:
		case 17:
			return 4;
		case 11:
		case 14:
		case 18:
			return 2;
		case 12:
		case 15:
			return 1;
		default:
			return 0;
		}
	}
}
