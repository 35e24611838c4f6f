package com.fenreren.compress.inflate;

import com.fenreren.compress.inflate.code.CodeTable;
import com.fenreren.compress.inflate.state.OutputBits;
import com.fenreren.compress.inflate.stream.InputBits;
import runtime.memory.NativeMemory;

/**
 * Fast deflate decoding loop working on native memory.
 */
public class DeflateDecoder implements DeflateFormat {
	public DeflateDecoder() {
	}

	/**
	 * Decodes deflate codes in native memory until end of block, an invalid code, or the input or
	 * output margin is reached. Cursors and the bit buffer are loaded from and written back to
	 * input_bits and output_bits.
	 */
	public static void inflateBlock(InputBits input_bits, int outputSize) {
		OutputBits output_bits = new OutputBits(input_bits.getInt(32));
		// Indexes sit one before the next byte because every access pre-increments.
		int input_buffer_index = input_bits.getInt(0) - 1;
		int input_buffer_limit = input_bits.getInt(4);
		// The loop stops within 5 bytes of the input end, so the refills of one iteration stay
		// inside the buffer.
		int input_buffer_index_lim = input_buffer_index + (input_buffer_limit - 5);
		int output_buffer_index = input_bits.getInt(12) - 1;
		// index - init counts the bytes already produced behind the cursor, which a back-reference
		// may reach without the window.
		int output_buffer_init = output_buffer_index - (outputSize - input_bits.getInt(16));
		int output_buffer_limit = input_bits.getInt(16);
		// 258 is the longest deflate match; the loop continues only while at least 258 free bytes
		// remain.
		int output_buffer_index_lim = output_buffer_index + (output_buffer_limit - 257);
		int window_size = output_bits.getInt(24);
		int window_available = output_bits.getInt(28);
		int window_position = output_bits.getInt(32);
		int window_address = output_bits.getInt(36);
		int bit_buffer = output_bits.getInt(40);
		int bit_count = output_bits.getInt(44);
		int distance_subtable = 0;
		final int code_table_ptr_literals = output_bits.getInt(60);
		final int code_table_ptr_distance = output_bits.getInt(64);
		int literal_table_mask = output_bits.getInt(72);
		// Turns a bit count into a mask, e.g. 9 gives 0x1FF.
		literal_table_mask = (1 << literal_table_mask) - 1;
		int distance_table_mask = output_bits.getInt(76);
		distance_table_mask = (1 << distance_table_mask) - 1;
		int literal_subtable = 0;
		int match_length = 0;
		int operation = 0;
		int code_table_entry_ptr = 0;
		while (true) {
			// Skipped while following a subtable entry, which must be used without a fresh lookup.
			if (literal_subtable == 0 && distance_subtable == 0) {
				// 15 bits is the longest deflate Huffman code, so one lookup never runs short.
				if (bit_count < 15) { /* ensure at least 15 bits of data in bit_buffer */
					bit_buffer += readChar(++input_buffer_index) << bit_count;
					bit_count += 8;
					bit_buffer += readChar(++input_buffer_index) << bit_count;
					bit_count += 8;
				}
				// Find the code table entry
				code_table_entry_ptr = tableAddress(code_table_ptr_literals, (bit_buffer & literal_table_mask));
			}
			literal_subtable = 0;
			if (distance_subtable == 0) {
				// Drop the bits of the decoded code
				byte code_length = CodeTable.getLength(code_table_entry_ptr);
				bit_buffer >>>= code_length;
				bit_count -= code_length;
				operation = CodeTable.getOperation(code_table_entry_ptr);
			}
			if (operation == 0 && distance_subtable == 0) { // -> literal match
				writeByte(++output_buffer_index, (byte) (CodeTable.getValue(code_table_entry_ptr) & 0xff));
			} else if ((operation & 16) == 0 && distance_subtable == 0) {
				// Not a length code
				if ((operation & 64) != 0) {
					// Flag 64 with 32 marks end of block; 64 alone is an invalid code. Otherwise
					// the low bits give the subtable index width.
					if ((operation & 32) != 0) {
						// Field 0 of output_bits receives the status code for the caller.
						output_bits.setInt(0, STATUS_END_OF_BLOCK); // end of block
						break;
					} else {
						output_bits.setInt(0, 28); // invalid code
						break;
					}
				} else {
					// We use the second code table page
					code_table_entry_ptr =
						tableAddress(code_table_ptr_literals, 
						(CodeTable.getValue(code_table_entry_ptr) +
							(bit_buffer & ((1 << operation) - 1))));
					// Forces another iteration that uses the subtable entry without refilling or a
					// new lookup.
					literal_subtable = 1;
				}
			} else { // all other cases ...
				if (distance_subtable == 0) {
					// Base length
					match_length = CodeTable.getValue(code_table_entry_ptr);
					// Extra bits of the length
					int extraBitsToReadForLength = operation & 0xf;
					if (extraBitsToReadForLength != 0) {
						if (bit_count < extraBitsToReadForLength) {
							bit_buffer += readChar(++input_buffer_index) << bit_count;
							bit_count += 8;
						}
						match_length += (bit_buffer & ((1 << extraBitsToReadForLength) - 1));
						bit_buffer >>>= extraBitsToReadForLength;
						bit_count -= extraBitsToReadForLength;
					}

					// we check if there is at least 15-bit in input buffer. 
					if (bit_count < 15) {
						bit_buffer += readChar(++input_buffer_index) << bit_count;
						bit_count += 8;
						bit_buffer += readChar(++input_buffer_index) << bit_count;
						bit_count += 8;
					}

					code_table_entry_ptr = tableAddress(code_table_ptr_distance, (bit_buffer & distance_table_mask));
				}
				distance_subtable = 0;
				byte code_length = CodeTable.getLength(code_table_entry_ptr);
				bit_buffer >>>= code_length;
				bit_count -= code_length;
				operation = CodeTable.getOperation(code_table_entry_ptr);

				if ((operation & 16) != 0) {
					char distance_base = CodeTable.getValue(code_table_entry_ptr);
					int extra_bits = operation & 0xf;
					if (bit_count < extra_bits) {
						bit_buffer += readChar(++input_buffer_index) << bit_count;
						bit_count += 8;
						if (bit_count < extra_bits) {
							bit_buffer += readChar(++input_buffer_index) << bit_count;
							bit_count += 8;
						}
					}
					int extra_value = bit_buffer & ((1 << extra_bits) - 1);
					bit_buffer >>>= extra_bits;
					bit_count -= extra_bits;
					// A negative value means the match reaches behind this call's output, into the
					// sliding window.
					int m = (output_buffer_index - output_buffer_init) - (distance_base + extra_value);
					if (m < 0) {
						// The match starts before the output start: copy from the sliding window first
						int distance_from_end = output_buffer_index - output_buffer_init;
						int distance_offset = (distance_base + extra_value) - distance_from_end;
						if (distance_offset <= window_available) {
							int pointer;
							// window_position is the window's write position; 0 means the
							// window data ends at its end.
							if (window_position == 0) {
								pointer = (window_address - 1) + (window_size - distance_offset);
								int window_bytes = distance_offset;
								if (window_bytes < match_length) {
									match_length -= window_bytes;
									do {
										copyByte(++output_buffer_index, ++pointer);
									} while (--window_bytes > 0);
									pointer = output_buffer_index - (distance_base + extra_value);
								}
							} else if (window_position < distance_offset) {
								// The match crosses the window wrap: copy the tail from the window
								// end, then from its start, then from the output.
								pointer = (window_address - 1) + (window_size + window_position - distance_offset);
								int window_bytes = distance_offset - window_position;
								if (window_bytes < match_length) {
									match_length -= window_bytes;
									do {
										copyByte(++output_buffer_index, ++pointer);
									} while (--window_bytes > 0);
									pointer = window_address - 1;
									if (window_position < match_length) {
										window_bytes = window_position;
										match_length -= window_bytes;
										do {
											copyByte(++output_buffer_index, ++pointer);
										} while (--window_bytes > 0);
										pointer = output_buffer_index - (distance_base + extra_value);
									}
								}
							} else {
								pointer = (window_address - 1) + (window_position - distance_offset);
								int window_bytes = distance_offset;
								if (window_bytes < match_length) {
									match_length -= window_bytes;
									do {
										copyByte(++output_buffer_index, ++pointer);
									} while (--window_bytes > 0);
									pointer = output_buffer_index - (distance_base + extra_value);
								}
							}
							// Bytes are copied one at a time so a match shorter than its distance
							// can repeat its own fresh output.
							while (match_length > 2) {
								copyByte(++output_buffer_index, ++pointer);
								copyByte(++output_buffer_index, ++pointer);
								copyByte(++output_buffer_index, ++pointer);
								match_length -= 3;
							}
							if (match_length != 0) {
								copyByte(++output_buffer_index, ++pointer);
								if (match_length > 1) {
									copyByte(++output_buffer_index, ++pointer);
								}
							}
						} else {
							// The distance exceeds what the window holds.
							output_bits.setInt(0, 28); // distance too far back
							break;
						}
					} else {
						// The do-while copies three bytes before checking, relying on the deflate
						// minimum match length of 3.
						int pointer = output_buffer_index - (distance_base + extra_value);
						while(true) {
							copyByte(++output_buffer_index, ++pointer);
							copyByte(++output_buffer_index, ++pointer);
							copyByte(++output_buffer_index, ++pointer);
							match_length -= 3;
							if (match_length <= 2)
								break;
						}						
						if (match_length != 0) {
							copyByte(++output_buffer_index, ++pointer);
							if (match_length > 1) {
								copyByte(++output_buffer_index, ++pointer);
							}
						}
					}
				} else {
					if ((operation & 64) != 0) {
						output_bits.setInt(0, 28); // invalid distance code
						break;
					} else {
						// The subtable index adds the entry value to the next op bits;
						// distance_subtable resumes distance decoding there.
						code_table_entry_ptr = tableAddress(code_table_ptr_distance,
							(CodeTable.getValue(code_table_entry_ptr) +
							(bit_buffer & ((1 << operation) - 1))));
						distance_subtable = 1;
					}
				}
			}

			// Loop or not ?
			if (literal_subtable != 0 | distance_subtable != 0 || (input_buffer_index < input_buffer_index_lim &&
				output_buffer_index < output_buffer_index_lim)) {
				continue;
			}
			break;
		}

		// Give back the unused whole bytes of the bit buffer
		int unused_bytes = bit_count >>> 3;
		int last_input_index = input_buffer_index - unused_bytes;
		int remaining_bits = bit_count - (unused_bytes << 3);
		int remaining_value = bit_buffer & ((1 << remaining_bits) - 1);
		input_bits.setInt(0, last_input_index + 1);
		input_bits.setInt(12, output_buffer_index + 1);
		// Write the remaining input and output space
		input_bits.setInt(4, last_input_index < input_buffer_index_lim ? 5 + (input_buffer_index_lim - last_input_index) : 5 - (last_input_index - input_buffer_index_lim));
		input_bits.setInt(16, output_buffer_index < output_buffer_index_lim ? 257 + (output_buffer_index_lim - output_buffer_index) : 257 - (output_buffer_index - output_buffer_index_lim));
		// write back hold and bits
		output_bits.setInt(40, remaining_value);
		output_bits.setInt(44, remaining_bits);
	}

	private static char readChar(int index) {
		return NativeMemory.toChar(NativeMemory.getInstance().readByte(index));
	}

	private static void writeByte(int index, byte value) {
		NativeMemory.getInstance().writeByte(index, value);
	}
	

	private static void copyByte(int to, int from) {
		NativeMemory.getInstance().writeByte(to, NativeMemory.getInstance().readByte(from));
	}


	// address of an entry in a code table (4 bytes per entry)
	private static int tableAddress(int ptr, int offset) {
		return ptr + (offset * 4);
	}
}
