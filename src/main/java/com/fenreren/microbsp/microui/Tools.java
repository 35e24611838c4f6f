package com.fenreren.microbsp.microui;

public class Tools {

	/**
	 * Stored as a byte so it compares directly with getAlpha(); as a byte, 0xFF is -1.
	 */
	static public final byte ALPHA_MAX = (byte)0xFF;
	static public final int ALPHA_SHIFT = 24;
	/**
	 * 0xFF << 24 sets the sign bit, so this mask is the negative int 0xFF000000.
	 */
	static public final int ALPHA_MASK = 0xFF << ALPHA_SHIFT;
	static public final int ALPHA_FULLY_OPAQUE = 0xFF << ALPHA_SHIFT;
	static public final int ALPHA_FULLY_TRANSPARENT = 0x00 << ALPHA_SHIFT;

	/**
	 * Construct int from 4 bytes of an array depending on the order.
	 * @param data Array of bytes.
	 * @param offset Starting index in the array.
	 * @param bigEndian <code>true</code> for big-endian order, <code>false</code> for little-endian order.
	 * @return An integer.
	 */
	static public int get32(byte []data, int offset, boolean bigEndian) {
		// Bytes are sign-extended when promoted to int, so every byte except the top one is masked
		// back to 8 bits. For example, 0x80 becomes 0xFFFFFF80, and after << 16 it is masked to
		// 0x00800000.
		int i32 = 0;
		if (bigEndian) { // Big-endian order.
			// The top byte needs no mask because shifting left by 24 pushes its sign-extension
			// bits out of the int.
			i32   = (data[offset] << 24)
					| ((data[offset+1] << 16) & 0x00FF0000);
			// offset is a local copy, so advancing it does not move the caller's index.
			offset += 2;
			i32 |= ((data[offset++] << 8) & 0x0000FF00);
			i32 |=  (data[offset]  & 0x000000FF);
		}
		else {// Little-endian order.
			i32 = (data[offset+3] << 24)
					| ((data[offset+2] << 16) & 0x00FF0000);
					i32 |= ((data[offset+1] << 8) & 0x0000FF00);
					i32 |=  (data[offset]  & 0x000000FF);
		}
		return i32;
	}
	/**
	 * Construct int from 3 bytes of an array depending on the order.
	 * @param data Array of bytes.
	 * @param offset Starting index in the array.
	 * @param bigEndian <code>true</code> for big-endian order, <code>false</code> for little-endian order.
	 * @return An integer.
	 */
	static public int get24(byte []data, int offset, boolean bigEndian) {
		int i24 = 0;
		if (bigEndian) { // Big-endian order.
			// Here the top byte is masked too, so the result is always in 0..0xFFFFFF and never
			// negative.
			i24   = ((data[offset] << 16) & 0x00FF0000);
			i24 |= ((data[++offset] << 8) & 0x0000FF00);
			i24 |=  (data[++offset]  & 0x000000FF);
		}
		else {// Little-endian order.
			i24 = ((data[offset+2] << 16) & 0x00FF0000);
			i24 |= ((data[offset+1] << 8) & 0x0000FF00);
			i24 |=  (data[offset]  & 0x000000FF);
		}
		return i24;
	}

	/**
	 *  Decompose int to 4 bytes of an array depending on the order.
	 * @param data  Array of bytes.
	 * @param value The value to decompose.
	 * @param offset Starting index in the array.
	 * @param bigEndian <code>true</code> for big-endian order, <code>false</code> for little-endian order.
	 */
	static public void set32(byte []data, int value, int offset, boolean bigEndian) {
		if (bigEndian) { // Big-endian order.
			// The byte cast keeps only the low 8 bits, so >>> and >> would give the same bytes
			// here.
			data[offset++] = (byte)(value >>> 24);
			data[offset++] = (byte)(value >>> 16);
			data[offset++] = (byte)(value >>> 8);
			data[offset]   = (byte)value;
		}
		else {// Little-endian order.
			data[offset+3] = (byte)(value >>> 24);
			data[offset+2] = (byte)(value >>> 16);
			data[offset+1] = (byte)(value >>>  8);
			data[offset]   = (byte)value;
		}
	}
	/**
	 *  Construct char from 2 bytes of an array depending on the order.
	 * @param data Array of bytes.
	 * @param offset Starting index in the array.
	 * @param bigEndian <code>true</code> for big-endian order, <code>false</code> for little-endian order.
	 * @return A char.
	 */
	static public char get16(byte []data, int offset, boolean bigEndian) {
		char c16 = 0;
		if (bigEndian) { // Big-endian order.
			// The result is a char, so it is unsigned in 0..65535 whichever byte order is used.
			c16 =   (char)  ((data[offset] << 8) & 0x0000FF00);
			c16 |=  (char)  (data[++offset]      & 0x000000FF);
		}
		else {// Little-endian order.
			c16 = (char)  (((data[offset+1] << 8) & 0x0000FF00));
			c16 |= (char)  (data[offset]      & 0x000000FF);
		}
		return c16;
	}

	/**
	 *  Decompose char to  2 bytes of an array depending on the order.
	 * @param data  Array of bytes.
	 * @param value The value to decompose.
	 * @param offset Starting index in the array.
	 * @param bigEndian <code>true</code> for big-endian order, <code>false</code> for little-endian order.
	 */
	static public void set16(byte []data, char value, int offset, boolean bigEndian) {
		if (bigEndian) { // Big-endian order.
			data[offset++] =  (byte) (value >>> 8);
			data[offset]   =  (byte) (value);
		}
		else {// Little-endian order.
			data[offset+1] = (byte) (value >>> 8);
			data[offset]   = (byte) (value);
		}
	}
	/**
	 * Get byte U8 explicitly unsigned.
	 * @param data Array of bytes.
	 * @param offset Offset of the U8 to convert.
	 * @return Unsigned U8 attached to an int.
	 */
	static public int getU8(byte []data, int offset){
		// Masking gives 0..255; the byte -1 reads as 255.
		return data[offset] & 0x000000FF;
	}
	/**
	 * Get byte U8 explicitly unsigned.
	 * @param data Byte to convert.
	 * @return Unsigned U8 attached to an int.
	 */
	static public int getU8(byte data){
		return data & 0x000000FF;
	}

	
	/**
	 * Tells whether the specified ARGB is fully opaque.
	 * @param argb The value to check.
	 * @return <code>true</code> if the color is fully opaque;
	 *         <code>false</code> otherwise.
	 */
	public static boolean isFullyOpaque(int argb){
		return isFullyOpaque(Tools.getAlpha(argb));
	}

	/**
	 * Tells whether the specified ARGB is fully transparent.
	 * @param argb The value to check.
	 * @return <code>true</code> if the color is fully transparent;
	 *         <code>false</code> otherwise.
	 */
	public static boolean isFullyTransparent(int argb){
		return isFullyTransparent(Tools.getAlpha(argb));
	}
	
	/**
	 * Tells whether the specified alpha byte is fully opaque.
	 * @param alpha The alpha value to check.
	 * @return <code>true</code> if the alpha value implies full opacity;
	 *         <code>false</code> otherwise.
	 */
	public static boolean isFullyOpaque(byte alpha){
		// alpha is a signed byte, so an opaque alpha is -1 and matches ALPHA_MAX but would never
		// equal the int 0xFF.
		return alpha == ALPHA_MAX;
	}

	/**
	 * Tells whether the specified alpha byte is fully transparent.
	 * @param alpha The alpha value to check.
	 * @return <code>true</code> if the alpha value implies full transparency;
	 *         <code>false</code> otherwise.
	 */
	public static boolean isFullyTransparent(byte alpha){
		return alpha == 0;
	}
	
	/**
	 * Retrieves the alpha value hidden in the specified color, if any.
	 * @param argb The color value to parse.
	 * @return The alpha value embedded inside the specified color.
	 */
	public static byte getAlpha(int argb){
		// The arithmetic shift is harmless because the byte cast keeps only bits 24..31. For
		// example, 0x80FF0000 gives the byte -128.
		return (byte)(argb >> ALPHA_SHIFT);
	}
	
	/**
	 * Retrieves the RGB value hidden in the specified int, if any.
	 * @param argb The value to parse.
	 * @return The RGB value embedded inside the specified color.
	 * <br/>Note: this is the same as using the bitmask directly:
	 * <pre>
	 * int rgb = argb & 0X00FFFFFF;
	 * </pre>
	 */
	public static int getRGB(int argb){
		return (argb & 0x00FFFFFF);
	}
}
