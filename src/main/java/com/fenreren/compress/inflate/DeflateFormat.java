package com.fenreren.compress.inflate;

/**
 * The deflate data format (RFC 1951) in its zlib wrapper (RFC 1950), as the inflater reads it:
 * the status codes of the decoding loop, the block types and the code tables of the format.
 */
public interface DeflateFormat {

	/**
	 * Status the decoding loop leaves in the inflate state: decoding codes, or the block ended (the
	 * next block header follows); it leaves 28 when the data is invalid.
	 */
	int STATUS_CODES = 0;
	/**
	 * Only this status after a block counts as success. Any other status the loop leaves makes the
	 * inflater reject the stream.
	 */
	int STATUS_END_OF_BLOCK = 12;

	/**
	 * Block types of the 2-bit BTYPE field.
	 */
	int BLOCK_STORED = 0;
	int BLOCK_FIXED = 1;
	int BLOCK_DYNAMIC = 2;

	/**
	 * Index bits of the first level of the literal/length, distance and code length tables.
	 */
	int LITERAL_ROOT_BITS = 9;
	int DISTANCE_ROOT_BITS = 6;
	/**
	 * The code length alphabet has 19 symbols with codes of at most 7 bits, so its table needs no
	 * subtables.
	 */
	int CODE_LENGTH_ROOT_BITS = 7;

	/**
	 * Order in which the code lengths of the code length alphabet are stored.
	 */
	byte[] CODE_LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
}
