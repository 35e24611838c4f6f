/*
 * Stand-in for the simulator host: the link between the back end and the running application.
 * The application's arrays live in the same JVM as this back end, so they are shared as they are:
 * no array is immortal and refreshing or flushing content leaves the arrays unchanged.
 */
package com.fenreren.hil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeInterface {

	/**
	 * Reads a resource of the application from the classpath; null when it is missing.
	 */
	public byte[] getResourceContent(String name) {
		String path = name.startsWith("/") ? name : "/" + name;
		InputStream stream = NativeInterface.class.getResourceAsStream(path);
		if (stream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = stream.read(buffer)) != -1) {
				content.write(buffer, 0, read);
			}
			stream.close();
			return content.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public boolean isImmortal(Object array) {
		return false;
	}

	public void refreshContent(Object array, int offset, int length) {
		// shared array: already up to date
	}

	public void refreshImmortalContent(Object array, int offset, int length) {
		// shared array: already up to date
	}

	public void flushContent(Object array) {
		// shared array: the application already sees the changes
	}

	public void flushImmortalContent(Object array) {
		// shared array: the application already sees the changes
	}
}
