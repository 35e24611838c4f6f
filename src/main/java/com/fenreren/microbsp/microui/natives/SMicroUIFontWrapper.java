/*
 * Holds a font byte array for MicroUI and serves its format, header and payload from it; map must
 * run before any getter, since each getter reads state that map sets. Each remap stores the new
 * array and its payload copy before releasing the previous array through the display memory
 * manager.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.graphics.NativeStructures;
import com.fenreren.display.font.FontHeader;
import com.fenreren.display.image.ImageRegistryTable;

import ej.microui.display.MicroUIFont;
import ej.microui.display.MicroUIFontFormat;

public class SMicroUIFontWrapper implements MicroUIFont {

	private byte[] fontArray;
	private byte[] fontPayload;
	
	public void map(byte[] aContent) {
		byte[] previousArray = fontArray;
		fontArray = aContent;
		NSystemDisplay.refreshContent(aContent);
		// font data starts after a 4-byte header
		int size = aContent.length - 4;
		// An array shorter than four bytes makes size negative, so this allocation throws after
		// fontArray has already been replaced.
		fontPayload = new byte[size];
		System.arraycopy(aContent, 4, fontPayload, 0, size);
		// The old array is released only once the new one is stored and copied.
		if (previousArray != null) {
			NSystemDisplay.IceteaMemoryManager.release(previousArray);
		}
	}

	@Override
	public MicroUIFontFormat getFormat() {
		// The format comes from the first byte, part of the four-byte header that the payload copy
		// skips.
		return ImageRegistryTable.getFontFormat(fontArray[0]);
	}

	public FontHeader getSFontHeader() {
		return NativeStructures.getFontHeader(NSystemDisplay.getFontFromBuffer(fontArray));
	}

	public byte[] getArray() {
		return fontArray;
	}
	
	@Override
	public byte[] getFontData() {
		return fontPayload;
	}

}
