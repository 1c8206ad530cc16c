package eco.app.courtlib.v2.v1;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 전자책 파일 읽기, 쓰기, 삭제
 */
public class FileManager {

	/**
	 * Reads the whole file and throws EOFException if the stream ends early.
	 */
	public static byte[] readFile(String filename) throws IOException {
		File file = new File(filename);
		FileInputStream in = new FileInputStream(file);
		int size = (int) file.length();

		byte[] buffer = new byte[size];
		int count = 0;
		while (count < size) {
			int n = in.read(buffer, count, buffer.length - count);
			if (n < 0) {
				in.close();
				throw new EOFException("illegal eof reached in readFile() : " + filename);
			}
			count += n;
		}
		in.close();
		return buffer;
	}

	public static void writeFile(byte[] bytes, String fileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(fileName);
		fos.write(bytes);
		fos.close();
	}

	public static void writeEbookFile(ContextWrapper context, byte[] ebookBytes, String fileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(fileName));
		fos.write(ebookBytes);
		fos.close();
	}

	/**
	 * Writes into app-private storage and replaces any existing file of that name.
	 */
	public static void writeXmlFile(ContextWrapper context, byte[] bytes, String fileName) throws IOException {
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		fos.write(bytes);
		fos.close();
	}

	/**
	 * Children are deleted first, so a directory is empty by the time its own delete runs.
	 */
	public static void deleteFiles(File files) throws IOException {
		if (files.isDirectory()) {
			File[] f = files.listFiles();
			for (int i = 0; i < f.length; i++) {
				deleteFiles(f[i]);
			}
		}
		files.delete();
	}

	/**
	 * 파일 및 폴더 삭제
	 *
	 * @param file 삭제할 파일 또는 디렉토리
	 * @return 이 파일(폴더)의 삭제 결과. null 이거나 없으면 true
	 */
	public static boolean deleteFolder(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					} else {
						deleteFolder(files[i]);
					}
				}
			}
		}
		return file.delete();
	}
}
