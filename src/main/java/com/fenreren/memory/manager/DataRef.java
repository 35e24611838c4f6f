package com.fenreren.memory.manager;

import com.fenreren.microbsp.microui.natives.SMicroUIImageWrapper;

import java.lang.ref.WeakReference;

/**
 * A weak reference with an additional field.
 */
class DataRef extends WeakReference {
	/**
	 * Held strongly so the array can still be freed after the weakly held wrapper is collected.
	 */
	final byte[] data;
	
	public DataRef(SMicroUIImageWrapper image) {
		super(image); 
		this.data = image.getArray();
	}
}
