/*
 * Downloads an EPUB archive from a URL into a fixed file, book.epub, under the app's download
 * directory, then passes that file to EpubFreeDownManager.unzip and returns its result. Progress
 * goes to the caller's EpubFreeDownloadAsynctask: 0 to 79 while copying, then 100 once the copy
 * ends. A null result means a rejected response, or a failed download or unzip.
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

public class HomepageEpubFreeDownloader {

    /**
     * 壓縮檔下載
     */
    public String down(Activity act, String DownLoadURL,
                       EpubFreeDownloadAsynctask asyncTask) {
        // The directory is the EPUB root joined with the download-path string resource, and every
        // call uses the same file name, so each download replaces the last one.
        String sdCardPath = AppUtility.getEpubRootPath(act) + "/"
                + act.getResources().getString(R.string.file_down_path);
        String sdCardFile = "book.epub";
        File filePath = new File(sdCardPath);
        if (!filePath.exists())
            filePath.mkdir();

        URL url = null;
        InputStream input = null;
        FileOutputStream os = null;
        // Deleting an earlier copy first lets createNewFile below succeed; if it returned false,
        // nothing would be written and unzip would get no file.
        File oldFile = new File(sdCardPath, sdCardFile);
        if (oldFile.exists()) {
            oldFile.delete();
        }

        boolean downState = true;
        do {
            // A null or empty URL skips the download, and control falls through to the unzip call
            // after the loop.
            if (DownLoadURL == null || DownLoadURL.length() <= 0)
                break;
            try {
                url = new URL(DownLoadURL);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();

                int length = conn.getContentLength();

                // A known length under 1000 bytes is rejected with null, while -1 means the server
                // sent no length and is let through.
                if (length < 1000) {
                    if (length != -1)
                        return null;
                }
                input = conn.getInputStream();

                // 未知長度時以 10MB 估算進度
                if (length == -1)
                    length = 10 * 1024 * 1024;

                File file = new File(sdCardPath, sdCardFile);

                byte[] buffer = new byte[1024];
                long total = 0;

                if (file.createNewFile()) {
                    int readed = 0;

                    os = new FileOutputStream(file);
                    while ((readed = input.read(buffer)) != -1) {
                        total += readed;
                        // Progress is scaled to 80 so the copy never reports completion early:
                        // with length 2,000,000, after 1,000,000 bytes it reports 40. Once the
                        // real size passes the length (for example the 10 MB estimate), it stays
                        // at 79.
                        if ((int) (total * 80 / length) <= 79) {
                            asyncTask.onProgressUpdate((int) (total * 80 / length));
                        } else {
                            asyncTask.onProgressUpdate(79);
                        }
                        os.write(buffer, 0, readed);
                        os.flush();
                    }
                    asyncTask.onProgressUpdate(100);
                }
            } catch (Exception e) {
                downState = false;
                e.printStackTrace();
                // The finally block still closes both streams before this null reaches the caller.
                return null;
            } finally {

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
                    } catch (Exception e) {
                        if (downState) {
                            try {
                                return EpubFreeDownManager.unzip(act, new File(
                                                sdCardPath, sdCardFile), "book.epub",
                                        asyncTask);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return null;
                        } else
                            e.printStackTrace();
                    }
                }
            }
        } while (false);

        // Reached after a finished copy or an empty URL; an unzip exception is printed and gives
        // null.
        try {
            return EpubFreeDownManager.unzip(act, new File(sdCardPath,
                    sdCardFile), "book.epub", asyncTask);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
