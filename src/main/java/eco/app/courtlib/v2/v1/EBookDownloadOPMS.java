/*
 * Streams a remote file over HTTP into a freshly named file in the app's sdcard folder in
 * 1024-byte chunks, and pushes a progress percentage to the caller's task as it goes. Progress
 * runs from 0 to 79 during the copy and is then set to 100 once the stream ends, and the generated
 * file name is what the caller gets back.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * EPUB 다운로드 모듈
 */
public class EBookDownloadOPMS {

	/**
	 * Downloads urlString into a new file with a random UUID name and a .BXP suffix under the
	 * sdcard directory, and reports progress to task. Returns null when the server reports fewer
	 * than 1000 bytes or the download fails, and returns the file name otherwise.
	 */
	public String down(final Activity activity, final String urlString,final EBookDownloadAsyncTask task
					, final String drmServerPrefix, final String certkey) {
		URL url = null;
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024];

        // The folder is the epub root path plus the sdcard folder name from resources; mkdir
        // creates only the last level, so it fails if the root is absent.
        final String pathStr = AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.sdcard_dir_name);
        final String epubFileName = UUID.randomUUID().toString() + ".BXP";
        
        File fpath = new File(pathStr);
        if (!fpath.exists()) {
    		fpath.mkdir();
    	}
        
        File completeFile = null;   
        completeFile = new File(pathStr, epubFileName);
        
        // A random UUID name makes a clash unlikely, but any file already at that name is removed
        // so createNewFile below can succeed.
        if (completeFile.exists()) {
        	completeFile.delete();
        }
        
        // A null or empty URL skips the transfer but still returns the generated name, with no
        // file written.
        if (urlString != null && urlString.length() > 0) {
	        boolean stErr = false;
	        try {
	            url = new URL(urlString);
	            HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
	            int downLoadFileSize = urlconn.getContentLength();
	            
	            // if file size is too small(error msg...etc), error set
	            if(downLoadFileSize < 1000 && downLoadFileSize != -1)
	            	return null;
	            
	            // With no length, 10485760 bytes is assumed as the total so a percentage can still
	            // be computed.
	            if (downLoadFileSize == -1)
	            	downLoadFileSize = 10485760;
	            
	            is = urlconn.getInputStream();
	            
	            // If a file appears at this name between the delete and here, createNewFile
	            // returns false and the name is returned without writing.
	            boolean isNewFileCreated = completeFile.createNewFile();
	            
	            if (!isNewFileCreated) {
	            	return epubFileName;
	            }
	            
	            fos = new FileOutputStream(completeFile);
	            
	            long totalread = 0;
	            
	        	int progRate = 0;
	        	long downSize = 0;
	        	long totalSize = downLoadFileSize;
	        	
	            int read;
	            while((read = is.read(buffer, 0, 1024)) != -1) {
	            	
	            	totalread += read;
	            	// Multiplying by 80 before dividing keeps integer precision, e.g. after 512000
	            	// of 1024000 bytes, 80*512000/1024000 = 40; long arithmetic keeps large files
	            	// from overflowing.
	            	downSize = 80 * totalread;
	            	progRate = (int) (downSize / totalSize);
	            	
	            	// Progress is held at 79 during the copy, which also covers a body larger than
	            	// the assumed or reported total.
	            	if (progRate > 79){
	            		task.onProgressUpdate(79);
	            	}
	            	else{
	            		task.onProgressUpdate(progRate);
	            	}
	            	
	            	fos.write(buffer, 0, read);
	            	fos.flush();
	        	}
	            
	            // 100 is sent only after every chunk has been written, marking completion.
	            Integer[] v = new Integer[1];
	            v[0] = 100;

            	task.onProgressUpdate(v);
	        } 
	        catch (Exception e) {
	        	// stErr records that this catch ran, so the close handler in finally cannot
	        	// replace this null with the file name.
	        	stErr = true;
	            e.printStackTrace();
	            return null;
	        }
	        finally {
	        	
	            if (fos != null) {
	                try {
	                	fos.close();
	                } 
	                catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }

	            if (is != null) {
	            	try {
						is.close();
					} catch (Exception e) {
						// A return inside finally overrides the pending result: on a normal run a
						// failed close still yields the file name, while after an exception stErr
						// keeps the null.
						if (!stErr) {
							return epubFileName;
						}
						e.printStackTrace();
					}
	            }
	        }
		}
        
        return epubFileName;
	}
}
