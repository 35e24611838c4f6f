/*
 * Decodes a run of deflate Huffman symbols from native memory into native memory, using prebuilt
 * literal/length and distance code tables of 4-byte entries. inflateBlock loads the read and write
 * positions, the remaining space, the bit buffer and the window state from two state blocks. It
 * decodes literals and length/distance pairs until end of block, an error or a space limit, then
 * writes the positions, remaining space and leftover bits back. Back-references that reach before
 * the start of the output are served from a separate circular window. The helpers read, write and
 * copy single bytes and compute table entry addresses.
 */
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
	 * Reads its state at fixed offsets of input_bits, and of the block whose address input_bits
	 * holds at offset 32. outputSize is the total output size, so outputSize minus the remaining
	 * output space gives the bytes written before this call. On end of block or an error a status
	 * is stored at offset 0 of output_bits; when the loop stops on a space limit, no status is
	 * written.
	 */
	public static void inflateBlock(InputBits input_bits, int outputSize) {
		OutputBits output_bits = new OutputBits(input_bits.getInt(32));
		// Positions are kept one below the next byte because every access pre-increments them.
		int input_buffer_index = input_bits.getInt(0) - 1;
		int input_buffer_limit = input_bits.getInt(4);
		// A new symbol is only started while the read position is below this mark, 5 bytes short
		// of the end of the input space.
		int input_buffer_index_lim = input_buffer_index + (input_buffer_limit - 5);
		int output_buffer_index = input_bits.getInt(12) - 1;
		// Points one below the first byte of the whole output. With outputSize 1000 and 400 bytes
		// of space left, 600 bytes were already written, so output_buffer_index -
		// output_buffer_init counts every byte written so far.
		int output_buffer_init = output_buffer_index - (outputSize - input_bits.getInt(16));
		int output_buffer_limit = input_bits.getInt(16);
		// Same kind of margin as the input, 257 bytes short of the end of the output space.
		int output_buffer_index_lim = output_buffer_index + (output_buffer_limit - 257);
		int window_size = output_bits.getInt(24);
		int window_available = output_bits.getInt(28);
		int output_buffer_start = output_bits.getInt(32);
		int window_address = output_bits.getInt(36);
		// input_buffer_length holds the unread bits lowest first, and input_buffer_available_bits
		// counts them.
		int input_buffer_length = output_bits.getInt(40);
		int input_buffer_available_bits = output_bits.getInt(44);
		int distance_subtable = 0;
		final int code_table_ptr_literals = output_bits.getInt(60);
		final int code_table_ptr_distance = output_bits.getInt(64);
		int code_length_table_mask = output_bits.getInt(72);
		// Turns a bit count into a mask, e.g. 9 gives 511, so the low bits of the buffer index the
		// top level of the table.
		code_length_table_mask = (1 << code_length_table_mask) - 1;
		int distance_x_table_mask = output_bits.getInt(76);
		distance_x_table_mask = (1 << distance_x_table_mask) - 1;
		int literal_subtable = 0;
		int copy_min_length = 0;
		int code_compressed_length = 0;
		int code_table_entry_ptr = 0;
		while (true) {
			// A pending subtable lookup has already set code_table_entry_ptr, so the top-level
			// lookup is skipped.
			if (literal_subtable == 0 && distance_subtable == 0) {
				if (input_buffer_available_bits < 15) { /* ensure at least 15 bits of data in input_buffer_length */
					// Two bytes are added above the existing bits; with fewer than 15 present,
					// this leaves at least 16.
					input_buffer_length += readChar(++input_buffer_index) << input_buffer_available_bits;
					input_buffer_available_bits += 8;
					input_buffer_length += readChar(++input_buffer_index) << input_buffer_available_bits;
					input_buffer_available_bits += 8;
				}
				// Find the code table entry
				code_table_entry_ptr = tableAddress(code_table_ptr_literals, (input_buffer_length & code_length_table_mask));
			}
			literal_subtable = 0;
			if (distance_subtable == 0) {
				// Drop the bits of the decoded code
				byte code_length = CodeTable.getLength(code_table_entry_ptr);
				// Consumes exactly the code's bit length, so the next code starts at bit 0.
				input_buffer_length >>>= code_length;
				input_buffer_available_bits -= code_length;
				code_compressed_length = CodeTable.getOperation(code_table_entry_ptr);
			}
			// Operation 0 marks a literal whose byte is the entry value.
			if (code_compressed_length == 0 && distance_subtable == 0) { // -> literal match
				writeByte(++output_buffer_index, (byte) (CodeTable.getValue(code_table_entry_ptr) & 0xff));
			} else if ((code_compressed_length & 16) == 0 && distance_subtable == 0) {
				// Not a length code
				if ((code_compressed_length & 64) != 0) {
					// Flag 64 together with 32 ends the block; 64 alone is an invalid code and
					// stores status 28.
					if ((code_compressed_length & 32) != 0) {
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
							(input_buffer_length & ((1 << code_compressed_length) - 1))));
					// For a subtable link the operation is the number of extra index bits: with
					// operation 3 and value 40 the entry is 40 plus the next 3 bits. The flag
					// makes the next pass skip the top-level lookup.
					literal_subtable = 1;
				}
			} else { // all other cases ...
				// Flag 16 marks a length code whose low 4 bits count its extra bits. When
				// distance_subtable is set, the length was already decoded and only the distance
				// lookup resumes.
				if (distance_subtable == 0) {
					// Base length
					copy_min_length = CodeTable.getValue(code_table_entry_ptr);
					// Extra bits of the length
					int extraBitsToReadForLength = code_compressed_length & 0xf;
					if (extraBitsToReadForLength != 0) {
						// One byte is added here; e.g. 3 bits available and 5 extra bits needed
						// leaves 11 after the refill.
						if (input_buffer_available_bits < extraBitsToReadForLength) {
							input_buffer_length += readChar(++input_buffer_index) << input_buffer_available_bits;
							input_buffer_available_bits += 8;
						}
						copy_min_length += (input_buffer_length & ((1 << extraBitsToReadForLength) - 1));
						input_buffer_length >>>= extraBitsToReadForLength;
						input_buffer_available_bits -= extraBitsToReadForLength;
					}

					// we check if there is at least 15-bit in input buffer. 
					if (input_buffer_available_bits < 15) {
						input_buffer_length += readChar(++input_buffer_index) << input_buffer_available_bits;
						input_buffer_available_bits += 8;
						input_buffer_length += readChar(++input_buffer_index) << input_buffer_available_bits;
						input_buffer_available_bits += 8;
					}

					// The distance table is indexed with its own mask, independent of the literal
					// table mask.
					code_table_entry_ptr = tableAddress(code_table_ptr_distance, (input_buffer_length & distance_x_table_mask));
				}
				// Clearing the flag here lets the shared steps below handle both a top-level and a
				// subtable distance entry.
				distance_subtable = 0;
				byte code_length = CodeTable.getLength(code_table_entry_ptr);
				input_buffer_length >>>= code_length;
				input_buffer_available_bits -= code_length;
				code_compressed_length = CodeTable.getOperation(code_table_entry_ptr);

				if ((code_compressed_length & 16) != 0) {
					char lendist_compressed_value = CodeTable.getValue(code_table_entry_ptr);
					int lendist_code_length = code_compressed_length & 0xf;
					// Up to two bytes are refilled, since the extra bits may exceed what one byte
					// adds.
					if (input_buffer_available_bits < lendist_code_length) {
						input_buffer_length += readChar(++input_buffer_index) << input_buffer_available_bits;
						input_buffer_available_bits += 8;
						if (input_buffer_available_bits < lendist_code_length) {
							input_buffer_length += readChar(++input_buffer_index) << input_buffer_available_bits;
							input_buffer_available_bits += 8;
						}
					}
					int lendist_value = input_buffer_length & ((1 << lendist_code_length) - 1);
					input_buffer_length >>>= lendist_code_length;
					input_buffer_available_bits -= lendist_code_length;
					// m is the number of bytes written before the match start; a negative value
					// means the distance reaches into the window. E.g. 10 bytes written and
					// distance 14 give m = -4.
					int m = (output_buffer_index - output_buffer_init) - (lendist_compressed_value + lendist_value);
					if (m < 0) {
						// The match starts before the output start: copy from the sliding window first
						int distance_from_end = output_buffer_index - output_buffer_init;
						// How far into the window the match starts, 4 in the example above; it
						// must not exceed window_available, or status 28 is stored.
						int distance_offset = (lendist_compressed_value + lendist_value) - distance_from_end;
						if (distance_offset <= window_available) {
							int pointer;
							// With output_buffer_start at 0, the newest window bytes sit at its
							// end, so the copy begins window_size - distance_offset into it. A
							// match longer than distance_offset copies the window part first and
							// continues from the output at the full distance.
							if (output_buffer_start == 0) {
								pointer = (window_address - 1) + (window_size - distance_offset);
								int pointer2 = distance_offset;
								// When the whole match fits in the window part, pointer stays
								// there and the loop below copies all of it.
								if (pointer2 < copy_min_length) {
									copy_min_length -= pointer2;
									do {
										copyByte(++output_buffer_index, ++pointer);
									} while (--pointer2 > 0);
									pointer = output_buffer_index - (lendist_compressed_value + lendist_value);
								}
							} else if (output_buffer_start < distance_offset) {
								pointer = (window_address - 1) + (window_size + output_buffer_start - distance_offset);
								int pointer2 = distance_offset - output_buffer_start;
								if (pointer2 < copy_min_length) {
									copy_min_length -= pointer2;
									do {
										copyByte(++output_buffer_index, ++pointer);
									} while (--pointer2 > 0);
									pointer = window_address - 1;
									if (output_buffer_start < copy_min_length) {
										pointer2 = output_buffer_start;
										copy_min_length -= pointer2;
										do {
											copyByte(++output_buffer_index, ++pointer);
										} while (--pointer2 > 0);
										pointer = output_buffer_index - (lendist_compressed_value + lendist_value);
									}
								}
							} else {
								// The match starts below output_buffer_start, in one contiguous
								// stretch of the window.
								pointer = (window_address - 1) + (output_buffer_start - distance_offset);
								int pointer2 = distance_offset;
								if (pointer2 < copy_min_length) {
									copy_min_length -= pointer2;
									do {
										copyByte(++output_buffer_index, ++pointer);
									} while (--pointer2 > 0);
									pointer = (output_buffer_index - (lendist_compressed_value + lendist_value));
								}
							}
							// Copies three bytes per round, then the 1 or 2 left; a length of 8
							// takes two rounds and two single copies.
							while (copy_min_length > 2) {
								copyByte(++output_buffer_index, ++pointer);
								copyByte(++output_buffer_index, ++pointer);
								copyByte(++output_buffer_index, ++pointer);
								copy_min_length -= 3;
							}
							if (copy_min_length != 0) {
								copyByte(++output_buffer_index, ++pointer);
								if (copy_min_length > 1) {
									copyByte(++output_buffer_index, ++pointer);
								}
							}
						} else {
							output_bits.setInt(0, 28); // distance too far back
							break;
						}
					} else {
						// The match lies in this call's output. Copying forward one byte at a time
						// lets a distance shorter than the length repeat recent bytes, e.g.
						// distance 1 repeats the last byte.
						int pointer = output_buffer_index - (lendist_compressed_value + lendist_value);
						// Three bytes are copied before the first check, so this path relies on
						// the length being at least 3.
						while(true) {
							copyByte(++output_buffer_index, ++pointer);
							copyByte(++output_buffer_index, ++pointer);
							copyByte(++output_buffer_index, ++pointer);
							copy_min_length -= 3;
							if (copy_min_length <= 2)
								break;
						}						
						if (copy_min_length != 0) {
							copyByte(++output_buffer_index, ++pointer);
							if (copy_min_length > 1) {
								copyByte(++output_buffer_index, ++pointer);
							}
						}
					}
				} else {
					// Flag 64 without 16 is an invalid distance code; otherwise the entry links to
					// a distance subtable.
					if ((code_compressed_length & 64) != 0) {
						output_bits.setInt(0, 28); // invalid distance code
						break;
					} else {
						// The subtable index adds the entry value to the next op bits;
						// distance_subtable resumes distance decoding there.
						code_table_entry_ptr = tableAddress(code_table_ptr_distance,
							(CodeTable.getValue(code_table_entry_ptr) +
							(input_buffer_length & ((1 << code_compressed_length) - 1))));
						distance_subtable = 1;
					}
				}
			}

			// Loop or not ?
			if (literal_subtable != 0 | distance_subtable != 0 || ((input_buffer_index) <  input_buffer_index_lim &&
				output_buffer_index < output_buffer_index_lim)) {
				continue;
			}
			break;
		}

		// Give back the unused whole bytes of the bit buffer
		int input_buffer_position = input_buffer_available_bits >>> 3;
		int input_buffer_value = input_buffer_index - input_buffer_position;
		int remaining_bits = input_buffer_available_bits - (input_buffer_position << 3);
		int remaining_value = input_buffer_length & ((1 << remaining_bits) - 1);
		// Stored positions point at the next byte again, undoing the minus one applied at the
		// start.
		input_bits.setInt(0, (input_buffer_value + 1));
		input_bits.setInt(12, (output_buffer_index + 1));
		// Write the remaining input and output space
		input_bits.setInt(4, (input_buffer_value < input_buffer_index_lim) ? ((5 + (input_buffer_index_lim - input_buffer_value))) : ((5 - (input_buffer_value - input_buffer_index_lim))));
		input_bits.setInt(16, (output_buffer_index < output_buffer_index_lim) ? ((257 + (output_buffer_index_lim - output_buffer_index))) : ((257 - (output_buffer_index - output_buffer_index_lim))));
		// write back hold and bits
		output_bits.setInt(40, remaining_value);
		output_bits.setInt(44, remaining_bits);
	}

	/**
	 * Reads one byte at an absolute native address as a char, so it can be shifted into the bit
	 * buffer.
	 */
	private static char readChar(int index) {
		return NativeMemory.toChar(NativeMemory.getInstance().readByte(index));
	}

	private static void writeByte(int index, byte value) {
		NativeMemory.getInstance().writeByte(index, value);
	}
	

	/**
	 * Copies a single byte, so a source just behind the target reads bytes this same copy already
	 * wrote.
	 */
	private static void copyByte(int to, int from) {
		NativeMemory.getInstance().writeByte(to, NativeMemory.getInstance().readByte(from));
	}


	// address of an entry in a code table (4 bytes per entry)
	private static int tableAddress(int ptr, int offset) {
		// E.g. entry 5 of a table at address 1000 is at 1020.
		return ptr + (offset * 4);
	}
}
