package com.fenreren.memory.manager;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeMemory;

public class BufferUtils {

    private static char[] currentChars;
    
    /**
     * Must run before any wrap or release call; nativeFonts is kept so releaseChars never frees
     * that shared array.
     */
    public static void initialize(char[] nativeFonts) {
        BufferUtils.currentChars = nativeFonts;
        
        final int offset = 0;
        // 24 * 1024 * 1024 = 25165824 bytes; both triplet counts reuse this value.
        final int stackSize = 24 * 1024 * 1024;
        final int triplets = stackSize;
        final int heapSize = 1024 * 1024;
        final boolean is16Bits = true;

        NativeMemory.initialize(offset, 4, triplets, triplets, heapSize, is16Bits);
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
    
    public static void releaseBytes(byte[] b) {
    	NativeMemory.release(b);
    }

    public static void releaseInts(int[] b) {
    	NativeMemory.release(b);
    }

    public static void releaseChars(char[] c) {
    	// prevent the releasing of the global chunk...
    	if (currentChars != c)
    	    NativeMemory.release(c);
    }

}
