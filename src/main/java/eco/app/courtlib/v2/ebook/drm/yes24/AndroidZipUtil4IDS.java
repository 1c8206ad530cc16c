/*
 * Unpacks an EPUB-style zip into a folder and packs a folder back into a zip. decompressFile
 * writes each entry under the target folder and drops names that would escape it; compressFile
 * walks the folder with listFiles, puts the files named in the map first, writes those marked
 * "METHOD.STORED" uncompressed with a precomputed CRC, and deflates the rest. Both share copy for
 * streaming, and readAll buffers a stored file whole.
 */
package eco.app.courtlib.v2.ebook.drm.yes24;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 전자책(zip) 압축 해제 및 압축
 */
public class AndroidZipUtil4IDS {

	/**
	 * Unpacks every entry of zipFile into dir, creating the folders on the way. Entries that
	 * resolve outside dir are skipped.
	 */
	public static void decompressFile(File zipFile, File dir) throws IOException {
		// Canonical form resolves "..", so the comparison below works on real paths.
		String basePath = dir.getCanonicalPath();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				String path = file.getCanonicalPath();
				// Adding the separator rejects look-alikes: with base "/data/book",
				// "/data/bookX/a" fails the check, and "../x" resolving to "/data/x" is skipped.
				if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Entries may come without their folder entries first, so parents are created
				// before each file.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					// The zip stream reports end of data at the end of the current entry, so copy
					// writes just this entry's bytes.
					copy(zis, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Packs every file under dir into out (closed at the end), entry names relative to dir. The
	 * files named in entryMethods ("/" + relative path, e.g. "/mimetype") come first, and those
	 * mapped to "METHOD.STORED" are stored uncompressed, as an EPUB needs for its mimetype.
	 */
	public static void compressFile(Map<String, String> entryMethods, File dir, OutputStream out) throws IOException {
		List<String> names = new ArrayList<String>();
		listFiles(dir, "", names);

		// Two passes keep the relative order from listFiles within each group while putting every
		// mapped file, such as "mimetype", ahead of the rest.
		List<String> ordered = new ArrayList<String>();
		for (String name : names) {
			if (entryMethods.containsKey("/" + name)) {
				ordered.add(name);
			}
		}
		for (String name : names) {
			if (!entryMethods.containsKey("/" + name)) {
				ordered.add(name);
			}
		}

		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
		try {
			for (String name : ordered) {
				File file = new File(dir, name);
				ZipEntry entry = new ZipEntry(name);
				// A stored entry must carry its size, compressed size and CRC before putNextEntry,
				// or ZipOutputStream throws; so the whole file is read first.
				if ("METHOD.STORED".equals(entryMethods.get("/" + name))) {
					byte[] data = readAll(file);
					CRC32 crc = new CRC32();
					crc.update(data);
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(data.length);
					entry.setCompressedSize(data.length);
					entry.setCrc(crc.getValue());
					zos.putNextEntry(entry);
					zos.write(data);
				} else {
					zos.putNextEntry(entry);
					InputStream in = new FileInputStream(file);
					try {
						copy(in, zos);
					} finally {
						in.close();
					}
				}
				// Closing each entry finishes its data before the next one starts.
				zos.closeEntry();
			}
		} finally {
			// Closing the zip stream also closes the caller's out.
			zos.close();
		}
	}

	private static void listFiles(File dir, String prefix, List<String> names) {
		// A null result (not a folder or unreadable) adds nothing; empty folders add no names, so
		// they are not kept in the archive.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				listFiles(file, prefix + file.getName() + "/", names);
			} else {
				names.add(prefix + file.getName());
			}
		}
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
			copy(in, buf);
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// 8 KB chunks; the loop stops at -1, the end of the stream or of the current zip entry.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
