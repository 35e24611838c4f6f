package com.fenreren.compress.inflate.code;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

/**
 * A Huffman decoding table in native memory, as the decoding loop reads it: one 4-byte entry per
 * value of the first index bits (the root), followed by the subtables of the longer codes. An
 * entry holds its operation (+0), the number of bits it takes (+1) and its value (+2, 16 bits).
 * <p>
 * Operations: 0 a literal (value); 16 plus the number of extra bits a length or distance base
 * (value); 96 the end of block; 64 an invalid code; any other value the number of index bits of
 * the subtable that starts value entries after the table start.
 */
public class CodeTable {

	public static final int KIND_CODE_LENGTHS = 0;
	public static final int KIND_LITERALS = 1;
	public static final int KIND_DISTANCES = 2;

	private static final int OP_LITERAL = 0;
	private static final int OP_BASE = 16;
	private static final int OP_INVALID = 64;
	private static final int OP_END_OF_BLOCK = 96;

	private CodeTable() {
	}

	public static byte getLength(int entry) {
		return NativeMemory.getInstance().readByte(entry + 1);
	}

	public static int getOperation(int entry) {
		return NativeMemory.getInstance().readByte(entry) & 0xFF;
	}

	public static char getValue(int entry) {
		return NativeMemory.getInstance().readChar(entry + 2);
	}

	/**
	 * Builds the canonical Huffman table of the given code lengths (RFC 1951, 3.2.2) in newly
	 * allocated native memory.
	 *
	 * @return the table, or null when the lengths over-subscribe the code.
	 */
	public static NativeBuffer build(int kind, byte[] lengths, int offset, int count, int root) {
		// Lengths must be 0 to 15. Counts how many codes have each length.
		int[] perLength = new int[16];
		for (int i = 0; i < count; i++) {
			perLength[lengths[offset + i]]++;
		}
		// Symbols of length 0 take no code.
		perLength[0] = 0;
		int[] nextCode = new int[16];
		int left = 1;
		for (int len = 1; len < 16; len++) {
			// left counts the codes of length len still free. Below 0 the lengths over-subscribe
			// the code. An incomplete code is accepted, and its unused entries stay invalid.
			left = (left << 1) - perLength[len];
			if (left < 0) {
				return null;
			}
			// Canonical first code of each length. For example, lengths 2, 1, 3, 3 give 0 for
			// length 1, 2 for length 2 and 6 for length 3.
			nextCode[len] = (nextCode[len - 1] + perLength[len - 1]) << 1;
		}
		// reversed code of each symbol (the stream gives the first bit of a code in its low bit)
		int[] reversed = new int[count];
		for (int i = 0; i < count; i++) {
			int len = lengths[offset + i];
			if (len != 0) {
				// For example, code 110 of length 3 becomes 011.
				reversed[i] = Integer.reverse(nextCode[len]++) >>> (32 - len);
			}
		}
		// longest code behind each root entry, which sizes its subtable
		int rootSize = 1 << root;
		int[] longest = new int[rootSize];
		for (int i = 0; i < count; i++) {
			int len = lengths[offset + i];
			int prefix = reversed[i] & (rootSize - 1);
			// The low root bits of a reversed code are its first bits, which select the root
			// entry.
			if (len > root && len > longest[prefix]) {
				longest[prefix] = len;
			}
		}
		int[] subtable = new int[rootSize];
		int size = rootSize;
		for (int p = 0; p < rootSize; p++) {
			if (longest[p] != 0) {
				subtable[p] = size;
				// Each subtable is indexed by the bits past the root of its longest code.
				size += 1 << (longest[p] - root);
			}
		}
		NativeBuffer table = NativeMemory.allocate(size * 4);
		int address = table.getAddress();
		for (int i = 0; i < size; i++) {
			// Every entry starts invalid, taking 1 bit, so codes the lengths leave unused decode
			// as invalid.
			setEntry(address, i, OP_INVALID, 1, 0);
		}
		for (int p = 0; p < rootSize; p++) {
			if (longest[p] != 0) {
				// Root entry of a subtable: the operation is the subtable's index bits and the
				// value is its start, in entries.
				setEntry(address, p, longest[p] - root, root, subtable[p]);
			}
		}
		for (int i = 0; i < count; i++) {
			int len = lengths[offset + i];
			if (len == 0) {
				continue;
			}
			int op;
			int value;
			// Every code length symbol is a literal, as are literal/length symbols 0 to 255.
			if (kind == KIND_CODE_LENGTHS || (kind == KIND_LITERALS && i < 256)) {
				op = OP_LITERAL;
				value = i;
			} else if (kind == KIND_LITERALS && i == 256) {
				op = OP_END_OF_BLOCK;
				value = 0;
			} else if (kind == KIND_LITERALS && i < 286) {
				op = OP_BASE + lengthExtraBits(i - 257);
				value = lengthBase(i - 257);
			} else if (kind == KIND_DISTANCES && i < 30) {
				op = OP_BASE + distanceExtraBits(i);
				value = distanceBase(i);
			} else {
				// Symbols past the alphabet, such as 286 and 287 of the fixed literal code, decode
				// as invalid.
				op = OP_INVALID;
				value = 0;
			}
			int first;
			int bits;
			int step;
			int end;
			// A short code fills every root entry whose low len bits equal it, that is every
			// 2^len-th entry.
			if (len <= root) {
				first = reversed[i];
				bits = len;
				step = 1 << len;
				end = rootSize;
			} else {
				int prefix = reversed[i] & (rootSize - 1);
				// A long code sits in its subtable at the index given by its bits past the root,
				// again repeated every 2^bits entries.
				first = subtable[prefix] + (reversed[i] >>> root);
				bits = len - root;
				step = 1 << bits;
				end = subtable[prefix] + (1 << (longest[prefix] - root));
			}
			for (int index = first; index < end; index += step) {
				setEntry(address, index, op, bits, value);
			}
		}
		return table;
	}

	private static void setEntry(int address, int index, int op, int bits, int value) {
		NativeMemory memory = NativeMemory.getInstance();
		int entry = address + index * 4;
		memory.writeByte(entry, (byte) op);
		memory.writeByte(entry + 1, (byte) bits);
		memory.writeChar(entry + 2, (char) value);
	}

	// length codes 257..285: 0 extra bits for the first 8, then 1 to 5 bits by groups of 4; 285 is 258
	private static int lengthExtraBits(int code) {
		// For example, code 8 (symbol 265) takes 1 bit and code 27 (symbol 284) takes 5.
		return code < 8 || code == 28 ? 0 : (code >> 2) - 1;
	}

	/**
	 * Sums the spans of the codes before. For example, code 8 gives 3 + 8 × 1 = 11.
	 */
	private static int lengthBase(int code) {
		if (code == 28) {
			return 258;
		}
		int base = 3;
		for (int c = 0; c < code; c++) {
			base += 1 << lengthExtraBits(c);
		}
		return base;
	}

	// distance codes 0..29: 0 extra bits for the first 4, then 1 to 13 bits by pairs
	private static int distanceExtraBits(int code) {
		// For example, code 4 takes 1 bit and code 29 takes 13.
		return code < 4 ? 0 : (code >> 1) - 1;
	}

	/**
	 * For example, code 4 gives 1 + 4 × 1 = 5.
	 */
	private static int distanceBase(int code) {
		int base = 1;
		for (int c = 0; c < code; c++) {
			base += 1 << distanceExtraBits(c);
		}
		return base;
	}
}
