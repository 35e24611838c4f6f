/*
 * Sets up native memory once with fixed sizes and wraps or releases Java arrays in it. The char
 * array passed to initialize is remembered, so releaseChars skips it while releasing any other
 * char array.
 */
package com.fenreren.memory.manager;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

public class BufferUtils {

    private static char[] currentChars;
    
    public static void initialize(char[] nativeFonts) {
        BufferUtils.currentChars = nativeFonts;
        
        final int base = 0;
        // 24 * 1024 * 1024 = 25165824 bytes, both for the arrays and for the largest one.
        final int arraysSize = 24 * 1024 * 1024;
        final int heapSize = 1024 * 1024;
        final boolean is16Bits = true;

        // Both array limits get the same 24 MB value; the base is 0 and the heap is 1 MB.
        NativeMemory.initialize(base, 4, arraysSize, arraysSize, heapSize, is16Bits);
    }

    public static NativeBuffer wrapBytes(byte[] data) {
    	return NativeMemory.wrap(data);
    }
    
    public static NativeBuffer wrapInts(int[] data) {
        return NativeMemory.wrap(data);
    }
    
    public static NativeBuffer wrapChars(char[] data) {
        return NativeMemory.wrap(data);
    }
    
    public static void releaseBytes(byte[] data) {
    	NativeMemory.release(data);
    }

    public static void releaseInts(int[] data) {
    	NativeMemory.release(data);
    }

    /**
     * Compares by identity, so only the exact array given to initialize is kept.
     */
    public static void releaseChars(char[] data) {
    	// prevent the releasing of the global chunk...
    	if (currentChars != data)
    	    NativeMemory.release(data);
    }

}
