/*
 * Stand-in for libpd's IoUtils: unpacks a zip stream into a folder.
 */
package org.puredata.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IoUtils {

	/**
	 * Makes the folders the entries need; an existing file is replaced only when overwrite is set.
	 */
	public static void extractZipResource(InputStream in, File destination, boolean overwrite) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File file = new File(destination, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				if (file.exists() && !overwrite) continue;
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = zin.read(buffer)) > 0) out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}
