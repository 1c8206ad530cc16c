/*
 * Streams a file from a URL into the app's download directory under a caller-given name, reporting
 * percent progress to a FileDownloadAsynctask. The directory is fixed once in the constructor.
 * down returns true whenever the copy loop ends, including by cancellation, and returns false on a
 * malformed URL or I/O failure after deleting the partial file.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下載檔案至下載目錄
 */

public class HomepageFileDownloader {

	/**
	 * Computed once per instance from the EPUB root and the download-path string resource.
	 */
	private String sdCardPath = null;

	public HomepageFileDownloader(Activity act) {
		sdCardPath = AppUtility.getEpubRootPath(act) + "/"
				+ act.getResources().getString(R.string.file_down_path);
	}

	public boolean down(FileDownloadAsynctask asynctask,String url, String fileName) {

		InputStream input = null;
		
		int count = 0;
		BufferedOutputStream os = null;
		HttpURLConnection conn = null;
		

		try {
			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			
			conn.connect();
			// length = 檔案byte長度

			int length = conn.getContentLength();

			File filePath = new File(sdCardPath);
			if (!filePath.exists())
				filePath.mkdir();
			File file = new File(sdCardPath, fileName);
			

			
				os = new BufferedOutputStream(new FileOutputStream(file));
				input = conn.getInputStream();
				byte[] buffer = new byte[1024];
				
				float total = 0;
				
				while ((count = input.read(buffer))>0) {
					
					// Cancellation stops copying but still returns true and leaves the partly
					// written file in place.
					if (asynctask.isCancelled())
					{
						break;
					}
					
					os.write(buffer, 0, count);
					total += count;
					// total is a float, so the division keeps its fraction: with length 4096,
					// after 1024 bytes this reports 25.
					asynctask.onProgressUpdate((int) (total / length * 100));
					
					
				}
				return true;
		} catch (MalformedURLException e) {
			File file = new File(sdCardPath, fileName);
			if (file.exists()) {
				file.delete();
			}
		} catch (IOException e) {
			File file = new File(sdCardPath, fileName);
			if (file.exists()) {
				file.delete();
			}
		} finally {

			// 關閉 output stream
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 關閉 input stream
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Disconnecting after both streams are closed releases the connection on success and
			// on failure alike.
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return false;
	}
}
