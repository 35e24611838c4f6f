/*
 * Holds a renderable string's byte array for MicroUI; map refreshes the new array before releasing
 * the previous one, and getSNIContext returns the current array.
 */
package com.fenreren.microbsp.microui.natives;

import ej.microui.display.MicroUIRenderableString;

public class SMicroUIRenderableStringWrapper implements MicroUIRenderableString {
	
	private byte[] stringData;

	public void map(byte[] aContent) {
		byte[] previousArray = stringData;
		stringData = aContent;
		NSystemDisplay.refreshContent(aContent);
		if (previousArray != null) {
			NSystemDisplay.IceteaMemoryManager.release(previousArray);
		}
	}
	
	@Override
	public byte[] getSNIContext() {
		return stringData;
	}

}
