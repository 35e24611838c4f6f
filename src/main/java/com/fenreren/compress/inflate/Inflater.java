package com.fenreren.compress.inflate;

import com.fenreren.compress.inflate.code.CodeTable;
import com.fenreren.compress.inflate.state.OutputBits;
import com.fenreren.compress.inflate.stream.InputBits;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

import java.util.zip.Adler32;

/**
 * Inflates a zlib stream (RFC 1950) whose inflated size is known, in native memory: reads the
 * block headers, copies the stored blocks and builds the tables of the dynamic blocks, and lets
 * {@link DeflateDecoder#inflateBlock} decode the codes of each block straight into the whole
 * output, so no sliding window is needed.
 */
public class Inflater implements DeflateFormat {

	/**
	 * Free bytes the input array must have after the stream: the decoding loop reads ahead.
	 */
	public static final int INPUT_PADDING = 16;
	// input bytes given to the loop beyond the stream; fewer left after a block means it read past
	private static final int INPUT_MARGIN = 8;
	// the longest match, which the loop may write beyond the expected end before stopping
	private static final int OUTPUT_MARGIN = 258;

	/**
	 * Built once by loadFixedTables, which must run before any stream with a fixed block. They are
	 * shared by all streams and not freed by inflate.
	 */
	private static NativeBuffer fixedLiterals;
	private static NativeBuffer fixedDistances;

	private Inflater() {
	}

	/**
	 * Builds the tables of the fixed Huffman codes (RFC 1951, 3.2.6) in native memory.
	 */
	public static void loadFixedTables() {
		// One array for both alphabets: 288 literal/length lengths, then 30 distance lengths
		// starting at offset 288.
		byte[] lengths = new byte[288 + 30];
		for (int i = 0; i < lengths.length; i++) {
			// Fixed code lengths: 0-143 take 8 bits, 144-255 take 9, 256-279 take 7, 280-287 take
			// 8, and every distance takes 5.
			lengths[i] = (byte) (i >= 288 ? 5 : i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
		}
		fixedLiterals = CodeTable.build(CodeTable.KIND_LITERALS, lengths, 0, 288, LITERAL_ROOT_BITS);
		fixedDistances = CodeTable.build(CodeTable.KIND_DISTANCES, lengths, 288, 30, DISTANCE_ROOT_BITS);
	}

	/**
	 * Inflates the zlib stream of the first length bytes of data, which must have
	 * {@link #INPUT_PADDING} free bytes after them.
	 *
	 * @return the size bytes the stream inflates to, or null when the stream is invalid, does not
	 *         give exactly size bytes or fails its checksum.
	 */
	public static byte[] inflate(byte[] data, int length, int size) {
		// CMF is in the high byte and FLG in the low one. The minimum length of 6 is the 2 header
		// bytes plus the 4 checksum bytes.
		int header = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
		// deflate method, window up to 32K, no preset dictionary
		if (length < 6 || (header & 0x0F00) != 0x0800 || (header >> 12) > 7 || header % 31 != 0 || (header & 0x20) != 0) {
			return null;
		}
		// Leaves room for one longest match past size, which the loop may write before it stops.
		// The result copies only size bytes.
		byte[] output = new byte[size + OUTPUT_MARGIN];
		// One native block holds both structs: the stream struct at its start, the state right
		// after it.
		NativeBuffer structs = NativeMemory.allocate(InputBits.SIZE + OutputBits.SIZE);
		int outputAddress = NativeMemory.wrap(output).getAddress();
		try {
			InputBits in = new InputBits(structs);
			OutputBits state = new OutputBits(structs.getAddress() + InputBits.SIZE);
			// Skips the two header bytes.
			in.setInt(0, NativeMemory.wrap(data).getAddress() + 2);
			// The loop is told about INPUT_MARGIN bytes of padding beyond the stream. Still having
			// INPUT_MARGIN bytes left afterwards proves no padding was consumed.
			in.setInt(4, length - 2 + INPUT_MARGIN);
			in.setInt(12, outputAddress);
			in.setInt(16, output.length);
			// Links the stream to its state, where the loop finds the bit buffer and the tables.
			in.setInt(32, state.getAddress());
			boolean last;
			do {
				// BFINAL comes first, then the 2-bit BTYPE. The reserved type 3 fails because done
				// stays false.
				last = bits(in, state, 1) == 1;
				int type = bits(in, state, 2);
				boolean done = type == BLOCK_STORED ? copyStored(in, state)
						: type == BLOCK_FIXED ? decodeCodes(in, state, fixedLiterals, fixedDistances, output.length)
						: type == BLOCK_DYNAMIC && decodeDynamic(in, state, output.length);
				if (!done || in.getInt(4) < INPUT_MARGIN) {
					return null;
				}
			} while (!last);
			// the Adler-32 checksum follows the last block, from the next byte boundary
			bits(in, state, state.getInt(44) & 7);
			// The checksum is big-endian, so each byte shifts in below the ones before it.
			int check = 0;
			for (int i = 0; i < 4; i++) {
				check = check << 8 | bits(in, state, 8);
			}
			Adler32 adler = new Adler32();
			// The checksum covers only the expected bytes, not the margin.
			adler.update(output, 0, size);
			// The output pointer must stand exactly at size. Both fewer bytes and more bytes
			// (written into the margin) fail.
			if (in.getInt(12) - outputAddress != size || in.getInt(4) < INPUT_MARGIN || (int) adler.getValue() != check) {
				return null;
			}
			byte[] result = new byte[size];
			System.arraycopy(output, 0, result, 0, size);
			return result;
		} finally {
			// Runs on every path, including the null returns.
			NativeMemory.release(data);
			NativeMemory.release(output);
			NativeMemory.free(structs);
		}
	}

	/**
	 * Takes n bits (up to 16) from the bit buffer, refilled byte by byte from the input; past the
	 * input end it reads zeros.
	 */
	private static int bits(InputBits in, OutputBits state, int n) {
		int hold = state.getInt(40);
		int count = state.getInt(44);
		while (count < n) {
			// Past the input end the count still grows, so missing bytes read as zeros. Callers
			// detect the overrun from the bytes left.
			if (in.getInt(4) > 0) {
				// Bits come in LSB first: each new byte goes above the count bits already held.
				hold |= (NativeMemory.getInstance().readByte(in.getInt(0)) & 0xFF) << count;
				in.setInt(0, in.getInt(0) + 1);
				in.setInt(4, in.getInt(4) - 1);
			}
			count += 8;
		}
		state.setInt(40, hold >>> n);
		state.setInt(44, count - n);
		return hold & ((1 << n) - 1);
	}

	/**
	 * Copies a stored block straight from the input. Fails when NLEN does not match or when the
	 * copy would reach into either margin.
	 */
	private static boolean copyStored(InputBits in, OutputBits state) {
		// Drops the bits up to the next byte boundary, where LEN starts.
		bits(in, state, state.getInt(44) & 7);
		int length = bits(in, state, 16);
		int complement = bits(in, state, 16);
		// NLEN must be the ones' complement of LEN.
		if (length != (~complement & 0xFFFF) || length > in.getInt(4) - INPUT_MARGIN || length > in.getInt(16) - OUTPUT_MARGIN) {
			return false;
		}
		NativeMemory memory = NativeMemory.getInstance();
		int from = in.getInt(0);
		int to = in.getInt(12);
		for (int i = 0; i < length; i++) {
			memory.writeByte(to + i, memory.readByte(from + i));
		}
		in.setInt(0, from + length);
		in.setInt(4, in.getInt(4) - length);
		in.setInt(12, to + length);
		in.setInt(16, in.getInt(16) - length);
		return true;
	}

	/**
	 * Points the state at the two tables and lets the loop decode one block. Returns true only
	 * when the loop stopped at the end-of-block code.
	 */
	private static boolean decodeCodes(InputBits in, OutputBits state, NativeBuffer literals, NativeBuffer distances, int outputSize) {
		state.setInt(0, STATUS_CODES);
		state.setInt(60, literals.getAddress());
		state.setInt(64, distances.getAddress());
		state.setInt(72, LITERAL_ROOT_BITS);
		state.setInt(76, DISTANCE_ROOT_BITS);
		// all the output so far stays reachable by the matches
		DeflateDecoder.inflateBlock(in, outputSize);
		return state.getInt(0) == STATUS_END_OF_BLOCK;
	}

	/**
	 * Reads the code lengths of a dynamic block (RFC 1951, 3.2.7), builds its tables and decodes
	 * its codes.
	 */
	private static boolean decodeDynamic(InputBits in, OutputBits state, int outputSize) {
		// HLIT, HDIST and HCLEN. Their 5 bits allow up to 288 and 32 codes, more than the
		// alphabets have, so the excess is rejected.
		int literals = bits(in, state, 5) + 257;
		int distances = bits(in, state, 5) + 1;
		int codeLengths = bits(in, state, 4) + 4;
		if (literals > 286 || distances > 30) {
			return false;
		}
		// Literal/length lengths, then distance lengths. The first 19 slots briefly hold the code
		// length code lengths.
		byte[] lengths = new byte[literals + distances];
		// Code length codes that are not sent keep length 0.
		for (int i = 0; i < codeLengths; i++) {
			lengths[CODE_LENGTH_ORDER[i]] = (byte) bits(in, state, 3);
		}
		// Over-subscribed lengths make build return null.
		NativeBuffer lengthTable = CodeTable.build(CodeTable.KIND_CODE_LENGTHS, lengths, 0, 19, CODE_LENGTH_ROOT_BITS);
		if (lengthTable == null) {
			return false;
		}
		try {
			for (int i = 0; i < 19; i++) {
				lengths[i] = 0;
			}
			for (int i = 0; i < lengths.length;) {
				// Looks up the next 7 bits without taking them, then takes only the length of the
				// code found.
				int entry = lengthTable.getAddress() + (peek(in, state, CODE_LENGTH_ROOT_BITS) << 2);
				bits(in, state, CodeTable.getLength(entry));
				// Only literal entries carry a code length symbol. Unused codes decode as invalid
				// and fail here.
				if (CodeTable.getOperation(entry) != 0) {
					return false;
				}
				int symbol = CodeTable.getValue(entry);
				if (symbol < 16) {
					lengths[i++] = (byte) symbol;
					continue;
				}
				// Symbol 16 repeats the previous length, so it cannot come first.
				if (symbol == 16 && i == 0) {
					return false;
				}
				byte value = symbol == 16 ? lengths[i - 1] : 0;
				// 16 gives 3-6 copies of the previous length, 17 gives 3-10 zeros, 18 gives 11-138
				// zeros.
				int repeat = symbol == 16 ? 3 + bits(in, state, 2) : symbol == 17 ? 3 + bits(in, state, 3) : 11 + bits(in, state, 7);
				// A repeat may cross from the literal lengths into the distance lengths, but not
				// past the end.
				if (i + repeat > lengths.length) {
					return false;
				}
				while (--repeat >= 0) {
					lengths[i++] = value;
				}
			}
		} finally {
			NativeMemory.free(lengthTable);
		}
		// Symbol 256 must have a code, or the block could never end.
		if (lengths[256] == 0) {
			return false;
		}
		NativeBuffer literalTable = CodeTable.build(CodeTable.KIND_LITERALS, lengths, 0, literals, LITERAL_ROOT_BITS);
		NativeBuffer distanceTable = CodeTable.build(CodeTable.KIND_DISTANCES, lengths, literals, distances, DISTANCE_ROOT_BITS);
		try {
			return literalTable != null && distanceTable != null && decodeCodes(in, state, literalTable, distanceTable, outputSize);
		} finally {
			if (literalTable != null) {
				NativeMemory.free(literalTable);
			}
			if (distanceTable != null) {
				NativeMemory.free(distanceTable);
			}
		}
	}

	// the next n bits, left in the bit buffer
	private static int peek(InputBits in, OutputBits state, int n) {
		// Takes n bits and pushes them back onto the low end, so the next bits() call returns them
		// again.
		int value = bits(in, state, n);
		// put them back in front of what remains
		state.setInt(40, (state.getInt(40) << n) | value);
		state.setInt(44, state.getInt(44) + n);
		return value;
	}
}
