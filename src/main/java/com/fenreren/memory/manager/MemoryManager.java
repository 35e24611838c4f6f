/*
 * Creates image and graphics-context wrappers mapped onto byte arrays and tracks each with a weak
 * reference that also holds its array. Before each new wrapper, entries whose wrapper was
 * collected are dropped and their arrays released. release skips the arrays of the static images
 * and any array still held by a live entry. The constructor must run first, as it initializes
 * native memory and the graphics runtime.
 */
package com.fenreren.memory.manager;

import com.fenreren.microbsp.microui.natives.SMicroUIGraphicsContextWrapper;
import com.fenreren.microbsp.microui.natives.SMicroUIImageWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemoryManager {
	// Weak references to the wrappers mapped on arrays
	private final List entries;
	private final SMicroUIImageWrapper[] images;

	public MemoryManager(char[] chars, SMicroUIImageWrapper[] images) {
		this.images = images;
		entries = new ArrayList();
		BufferUtils.initialize(chars);
		com.fenreren.graphics.Runtime.initialize();
	}

	public synchronized SMicroUIGraphicsContextWrapper newGraphicsContext(byte[] data) {
		purgeCollected();
		SMicroUIGraphicsContextWrapper gc = new SMicroUIGraphicsContextWrapper();
		gc.map(data);
		entries.add(new DataRef(gc));
		return gc;
	}

	public synchronized SMicroUIImageWrapper newImage(byte[] data) {
		purgeCollected();
		SMicroUIImageWrapper image = new SMicroUIImageWrapper();
		image.map(data);
		entries.add(new DataRef(image));
		return image;
	}

	private void purgeCollected() {
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			DataRef ref = (DataRef) iterator.next();
			if (ref.get() == null) {
				// The entry is removed before release, so the entry check in release no longer
				// finds it; another entry sharing the same array still blocks the release.
				iterator.remove();
				release(ref.data);
			}
		}
	}

	public synchronized void release(byte[] data) {
		// With assertions disabled, a null array reaches the checks below.
		assert data != null;
		// do not release the static images
		for (SMicroUIImageWrapper image : this.images)
			if (image.getArray() == data)
				return;

		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			DataRef ref = (DataRef) iterator.next();
			if (ref.data == data) {
				return;
			}
		}
		BufferUtils.releaseBytes(data);
	}
}
