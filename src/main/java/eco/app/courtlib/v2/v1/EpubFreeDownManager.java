/*
 * Extracts a downloaded EPUB zip into a new UUID-named folder under the app's EPUB download
 * directory, and also offers small static helpers that read, write and delete files. unzip finds
 * the archive in the download folder by name and creates the nested folders. Each entry is checked
 * with isInsideFolder and then written by unzipEntry. Afterwards unzip deletes the zip and reports
 * progress to the calling EpubFreeDownloadAsynctask. The helpers keep no shared state.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EpubFreeDownManager {


	/**
	 * Unpacks the zip named fileName from the download folder into
	 * <root>/<file_down_path>/<uuid>/<uuid>, reporting progress 85, 88, 95 and 100 to the task.
	 * Throws when the extraction fails; otherwise returns the uuid only when zipFile was deleted
	 * afterwards, and null otherwise.
	 */
	public static String unzip(Activity activity, File zipFile, String fileName, EpubFreeDownloadAsynctask freeDownAsync) throws Exception {
		// A fresh random UUID names both the outer and inner folder, so the book lands in
		// .../<uuid>/<uuid>; this same string is what unzip returns on success.
		String epubSeq = UUID.randomUUID().toString();
		String targetPath = AppUtility.getEpubRootPath(activity) +"/"+ activity.getResources().getString(R.string.file_down_path) +"/"+epubSeq +"/"+epubSeq;
		// filePath is the download folder itself; the archive opened below is looked up there by
		// fileName, while the zipFile argument is only used later for deletion.
		String filePath = AppUtility.getEpubRootPath(activity) +"/"+ activity.getResources().getString(R.string.file_down_path);

		// 진행율 전달
		freeDownAsync.onProgressUpdate(85);
		
		FileInputStream fileInputStream = null;
		ZipInputStream zipInputStream = null;

		try {
			// zip 파일 입력을 위한 스트림 설정
			File targetFile = new File(filePath, fileName);
			fileInputStream = new FileInputStream(targetFile);
			zipInputStream = new ZipInputStream(fileInputStream);

			// mkdir creates one level only, so the download folder must already exist; File.delete
			// removes only an empty folder, so a leftover non-empty one is kept and reused.
			File rootFolder = new File(AppUtility.getEpubRootPath(activity) +"/"+ activity.getResources().getString(R.string.file_down_path) +"/"+epubSeq);
			if(rootFolder.exists()){
				rootFolder.delete();
			}
			rootFolder.mkdir();

			File epubFolder = new File(targetPath);
			if (epubFolder.exists()) {
				epubFolder.delete();
			}
			epubFolder.mkdir();
			
			// 미디어 스캔 제외용 .nomedia 파일 생성
			File ecoFlagFile = new File(targetPath, ".nomedia");
			if (!ecoFlagFile.exists()) {
				ecoFlagFile.createNewFile();
			}
			
			// 진행율 전달
			freeDownAsync.onProgressUpdate(88);

			// The canonical form resolves '..' and symbolic links, giving the prefix that every
			// extracted entry must fall under.
			String basePath = epubFolder.getCanonicalPath();
			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String entryName = zipEntry.getName();
				File file = new File(targetPath, entryName);

				// An entry that would resolve outside the book folder is skipped, and extraction
				// goes on with the next entry.
				if (!isInsideFolder(basePath, file)) {
					continue;
				}

				if (zipEntry.isDirectory()) {
					file.mkdir();
				} else {

					String filePaths = file.getAbsolutePath();
					// mkdirs also makes any missing parents, as a zip need not list its folders.
					int index = filePaths.lastIndexOf("/");
					if (index != -1) {

						String folderPath = filePaths.substring(0, index);
						File folder = new File(folderPath);
						if (!folder.exists()) {
							folder.mkdirs();
						}
					}
					// The stream is positioned at the current entry, so unzipEntry reads exactly
					// that entry's bytes until read returns -1 at the entry's end.
					unzipEntry(zipInputStream, file);
				}
			}

		} catch (Exception e) {
			// 압축 해제 오류는 호출한 곳으로 넘긴다
			throw e;
		} finally {
			if (zipInputStream != null) {
				zipInputStream.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		// 진행율 전달
		freeDownAsync.onProgressUpdate(95);

		// zip파일 삭제
		boolean success = false;
		// A failed or throwing delete is ignored here; it only makes unzip return null below, even
		// though the book folder is already fully extracted.
		try {
			success = deleteZipFile(zipFile);
		} catch (Exception e) {
		}
		
		// 진행율 전달
		freeDownAsync.onProgressUpdate(100);
		
		if(success){
			return epubSeq;
		}else{
			return null;
		}
	}

	/**
	 * Accepts a path equal to the base or under it plus a separator; with base /a/b, the entry
	 * '../x' resolves to /a/x and is rejected, and /a/bc fails because '/a/b/' is required.
	 */
	private static boolean isInsideFolder(String basePath, File file) throws IOException {
		String path = file.getCanonicalPath();
		return path.equals(basePath) || path.startsWith(basePath + File.separator);
	}

	/**
	 * Copies the current zip entry to targetFile in 1 KB chunks. Errors are passed to the caller.
	 */
	private static File unzipEntry(ZipInputStream zipInputStream, File targetFile) throws Exception {
		FileOutputStream outputStream = null;
		try {
			// zip 엔트리 내용을 대상 파일로 출력
			outputStream = new FileOutputStream(targetFile);

			int c;
			byte[] buffer = new byte[1024];

			// read reports how many bytes it filled, so only c bytes are written; -1 marks the end
			// of the current entry, not of the whole archive.
			while ((c = zipInputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, c);
			}
			
			if(targetFile.getName().endsWith(".html")){
				FileInputStream in = new FileInputStream(targetFile);
				byte[] fileByte = new byte[(int) targetFile.length()];
				int offset = 0;
				byte[] buf = new byte[1024];
				while ((c = in.read(buf)) != -1) {
					System.arraycopy(buf, 0, fileByte, offset, c);
					offset += c;
				}
				
				FileOutputStream htmlStream = new FileOutputStream(targetFile, false);
				htmlStream.write(fileByte);
				htmlStream.flush();
				htmlStream.close();
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return targetFile;
	}

	private static boolean deleteZipFile(File zipFile) {
		boolean success = false;
		if (zipFile.exists()) {
			success = zipFile.delete();
		}
		return success;
	}

	/**
	 * Reads the whole file into one array sized from its length, looping because a single read may
	 * return fewer bytes than asked; a stream that ends early raises EOFException.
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
				throw new EOFException(
						"illegal eof reached in readFile() : " + filename);
			}
			count += n;
		}
		in.close();
		return buffer;
	}
	
	
	public static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		int size = (int) file.length();

		byte[] buffer = new byte[size];
		int count = 0;
		while (count < size) {
			int n = in.read(buffer, count, buffer.length - count);
			if (n < 0) {
				throw new EOFException(
						"illegal eof reached in readFile() : " );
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

	/**
	 * Opens a file in the app's private storage; the buffer is sized from available(), which is
	 * taken as the whole file size.
	 */
	public static byte[] readPrivateFile(ContextWrapper context, String filename)
			throws IOException {
		FileInputStream in = context.openFileInput(filename);
		int size = in.available();

		byte[] buffer = new byte[size];
		int count = 0;
		while (count < size) {
			int n = in.read(buffer, count, buffer.length - count);
			if (n < 0) {
				throw new EOFException(
						"illegal eof reached in readPrivateFile() : " + filename);
			}
			count += n;
		}
		in.close();
		return buffer;
	}

	/**
	 * fileName is taken as a path, and any existing file there is replaced.
	 */
	public static void writeEbookFile(ContextWrapper context,
			byte[] ebookBytes, String fileName) throws IOException {

		File epubFile = new File(fileName);
		FileOutputStream fos = new FileOutputStream(epubFile);
		fos.write(ebookBytes);
		fos.close();
	}
	

	/**
	 * Depth-first: children are removed before the folder itself, since File.delete only removes
	 * an empty folder; each individual delete result is ignored.
	 */
	public static void deleteFiles(File files) throws IOException{
		if(files.isDirectory()){
			File[] f = files.listFiles();
			
			for(int i=0;i<f.length;i++){
				deleteFiles(f[i]);
			}
		}
		files.delete();
		
	}
	
	/**
	 * 파일 및 폴더 삭제
	 * 
	 * @param file
	 *            삭제할 파일 또는 디렉토리
	 * @return boolean
	 */
	public static boolean deleteFolder(File file) {
		// Returns true when file is null or missing; otherwise only the final delete of file
		// itself decides, so a child that stays behind makes the parent delete fail and the method
		// return false.
		boolean result = false;
		if (null != file && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (null != files) {
					int length = files.length;
					if (length > 0) {
						for (int i = 0 ; i < length ; i++) {
							if (files[i].isFile()) {
								files[i].delete();
							} else {
								deleteFolder(files[i]);
							}
						}
					}
				}
				result = file.delete();
			} else {
				result = file.delete();
			}
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Writes into the app-private files folder with MODE_PRIVATE, replacing any existing file of
	 * that name.
	 */
	public static void writeXmlFile(ContextWrapper context, byte[] bytes,
			String fileName) throws IOException {
		FileOutputStream fos = context.openFileOutput(fileName,
				Context.MODE_PRIVATE);
		fos.write(bytes);
		fos.close();
	}
}
