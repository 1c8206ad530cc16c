/*
 * Hands a URL to the system DownloadManager, which downloads it in the background without listing
 * it in the Downloads app.
 */
package eco.app.courtlib.v2.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class FileDownloadManager {
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Id of the most recently enqueued download, overwritten by each down call and 0 until the
     * first.
     */
    private long id = 0;
    public FileDownloadManager(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void down(final String fileUrl){

        Uri url = Uri.parse(fileUrl);

        DownloadManager.Request req = new DownloadManager.Request(url);

        req.setVisibleInDownloadsUi(false);
        id = downloadManager.enqueue(req);
    }
}
