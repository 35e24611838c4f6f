package com.fenreren.graphics;

import runtime.memory.NativeBuffer;
import runtime.memory.NativeImage;
import runtime.memory.NativeStruct;

/**
 * Fixed-layout header read and written in place through NativeStruct at byte offsets; every
 * accessor is static and takes the struct explicitly.
 */
public class SpriteHeader extends NativeStruct implements NativeImage {
   
   // flag bits
   static final int FLAG_ACTIVE = 1;
   static final int FLAG_HORIZONTAL = 2;
   static final int FLAG_VISIBLE = 4;
   static final int FLAG_INVERTED = 8;
   static final int FLAG_LOCKED = 16;
   
   // structure field offsets
   public static final int OFFSET_INDEX = 0;
   /**
    * Width and height are 16-bit chars, so they are stored unsigned and truncated to their low 16
    * bits; a negative width reads back as a large positive value.
    */
   public static final int OFFSET_WIDTH = 4;
   public static final int OFFSET_HEIGHT = 6;
   public static final int OFFSET_SIZE = 8;
   /**
    * KIND holds the format byte, while the size argument goes into the 16-bit SIZE field.
    */
   public static final int OFFSET_KIND = 10;
   public static final int OFFSET_FLAGS = 11;
   /**
    * Total header length in bytes: 4 index, 2 width, 2 height, 2 size, 1 kind, 1 flags.
    */
   public static final int OFFSET_END = 12;

    public SpriteHeader(char address) {
		super(address);
	}

	public SpriteHeader(int address) {
		super(address);
	}

	public SpriteHeader(NativeBuffer mem, char offset) {
		super(mem, offset);
	}

	public SpriteHeader(NativeBuffer mem, int offset) {
		super(mem, offset);
	}

    public static void initializeWithFlags(SpriteHeader sprite, int width, int height, int size, byte format, boolean isActive) {
         setBaseWithFlags(sprite, width, height, size, format, isActive);
    }
   
    /**
     * Sets the INVERTED flag after setBase has cleared all flags, so isNotInverted returns false
     * for headers built this way.
     */
    public static void initializeWithIndex(SpriteHeader sprite, int index, int width, int height, int size, byte format) {
         setBase(sprite, width, height, size, format);
         
         sprite.writeByte(OFFSET_FLAGS, PixelBits.setBits(sprite.readByte(OFFSET_FLAGS), FLAG_INVERTED));
         sprite.writeInt(OFFSET_INDEX, index);
    }
    
    public static void initializeWithIndexFlags(SpriteHeader sprite, int index, int width, int height, int size, byte format, boolean isActive) {
    	setBaseWithFlags(sprite, width, height, size, format, isActive);
         
         sprite.writeInt(OFFSET_INDEX, index);
    }  
    
    /**
     * Stores isActive in the ACTIVE bit, which isActive() reads.
     */
    protected static void setBaseWithFlags(SpriteHeader sprite, int width, int height, int size, byte format, boolean isActive) {
         setBase(sprite, width, height, size, format);
         
    	 sprite.writeByte(OFFSET_FLAGS, PixelBits.setOrClearBits(sprite.readByte(OFFSET_FLAGS),FLAG_ACTIVE, isActive));
    }
    
    /**
     * Must run before any flag update: it zeroes the flags byte, so flags set earlier are lost.
     */
    protected static void setBase(SpriteHeader sprite, int width, int height, int size, byte format) {
        
    	sprite.writeByte(OFFSET_FLAGS, (byte)0); // nothing is on yet
        
        sprite.writeChar(OFFSET_WIDTH, (char)width);
        sprite.writeChar(OFFSET_HEIGHT, (char)height);
        
        // set format and size
        sprite.writeByte(OFFSET_KIND, format);
        sprite.writeChar(OFFSET_SIZE, (char)size);
    }
   
   public static void setIndex(SpriteHeader sprite, int index) {
	   sprite.writeInt(OFFSET_INDEX, index);
   }
   
   public static int getIndex(SpriteHeader sprite) {
	   return sprite.readInt(OFFSET_INDEX);
   }
   
   public static int getIndexCopy(SpriteHeader sprite) {
       return getIndex(sprite);
   }
   
	public static int getWidth(SpriteHeader sprite) {
		return sprite.readChar(OFFSET_WIDTH);
	}

	public static int getHeight(SpriteHeader sprite) {
		return sprite.readChar(OFFSET_HEIGHT);
	}

	public static byte getKind(SpriteHeader sprite) {
		return sprite.readByte(OFFSET_KIND);
	}

	public static boolean isVisible(SpriteHeader sprite) {
		return PixelBits.hasAllBits(sprite.readByte(OFFSET_FLAGS), FLAG_VISIBLE);
	}
	      
	public static boolean isHorizontal(SpriteHeader sprite) {
		return PixelBits.hasAllBits(sprite.readByte(OFFSET_FLAGS), FLAG_HORIZONTAL);
	}
       
	public static boolean isActive(SpriteHeader sprite) {
		return PixelBits.hasAllBits(sprite.readByte(OFFSET_FLAGS), FLAG_ACTIVE);
	}
       
	public static boolean isNotInverted(SpriteHeader sprite) {
		return !PixelBits.hasAllBits(sprite.readByte(OFFSET_FLAGS), FLAG_INVERTED);
	}
	
	public static boolean isLocked(SpriteHeader sprite) {
		return PixelBits.hasAllBits(sprite.readByte(OFFSET_FLAGS), FLAG_LOCKED);
	}
	
	/**
	 * Sets the LOCKED bit, so isLocked returns true afterwards.
	 */
	public static void unlock(SpriteHeader sprite) {
		sprite.writeByte(OFFSET_FLAGS, PixelBits.setBits(sprite.readByte(OFFSET_FLAGS), FLAG_LOCKED));
	}

}
