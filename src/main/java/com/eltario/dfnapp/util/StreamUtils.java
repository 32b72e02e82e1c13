/*
 * Copies an input stream to an output stream in 1024-byte chunks until read returns -1. Neither
 * stream is flushed or closed here. Any exception ends the copy, and the caller cannot tell how
 * much was written.
 */
package com.eltario.dfnapp.util;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	public static void copyStream(InputStream input, OutputStream output) {
		try {
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			// copy errors are ignored
		}
	}
}
