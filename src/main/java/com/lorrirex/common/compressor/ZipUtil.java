/*
 * Unpacks the first entry of an in-memory zip archive into a byte array; any further entries are
 * ignored.
 */
package com.lorrirex.common.compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Zip压缩工具类
 */
public class ZipUtil {

	/**
	 * 解压Zip格式的数据，取其中第一个条目的内容
	 * 
	 * @param buffer Zip格式的数据
	 * @return 解压后的数据
	 * @throws IOException 数据不是Zip格式或没有条目时
	 */
	public static byte[] unZipBuffer(byte[] buffer) throws IOException {
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(buffer));
		try {
			if (zis.getNextEntry() == null) {
				throw new IOException("No zip entry found.");
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the current entry, not the whole archive, which is why
			// only the first entry is copied.
			while ((len = zis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			zis.close();
		}
	}
}
