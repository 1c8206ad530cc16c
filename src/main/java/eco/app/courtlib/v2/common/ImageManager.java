/*
 * Shows remote images in ImageViews, keeping decoded bitmaps in a URL-keyed map of soft references
 * and the raw images as PNG files in the app cache directory. displayImage serves a live cached
 * bitmap at once; otherwise it hides the view and pushes a request onto a shared stack that one
 * background thread, started on first use, pops newest-first. That thread downloads missing files,
 * then posts a BitmapDisplayer to the view's Activity, which decodes from disk if needed, shows
 * the view and refills the map. A result is only shown if the view's tag equals the URL.
 */
package eco.app.courtlib.v2.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

/**
 * 이미지 매니저 클래스
 * 모든 이미지를 캐시하도록 한다.
 */
public class ImageManager {
    /**
     * Soft values let the runtime reclaim bitmaps under memory pressure, so an entry may hold a
     * cleared reference that displayImage must treat as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> imageMap = new HashMap<String, SoftReference<Bitmap>>();

    private File cacheDir;
    private ImageQueue imageQueue = new ImageQueue();

    private Thread imageLoaderThread = new Thread(new ImageQueueManager());

    public ImageManager(Context context) {
        // Make background thread low priority
        imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

        // Find the dir to save cached images
        cacheDir = context.getCacheDir();

        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * Deletes files recursively, descending into subdirectories, but leaves the directories
     * themselves in place; a null listing throws inside the try and is swallowed by the catch.
     */
    private void clearApplicationCache(File dir){
        File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }

        catch(Exception e){}
    }

    /**
     * A hit needs both a map entry and a bitmap not yet reclaimed. On a miss the view goes
     * INVISIBLE, keeping its layout space, until the loader delivers. Callers should set the
     * view's tag to url first, because the loader drops results for views whose tag differs.
     */
    public void displayImage(String url, Activity activity, ImageView imageView) {
        SoftReference<Bitmap> softReference = imageMap.get(url);
        if (softReference != null) {
            Bitmap bitmap = softReference.get();

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
            else {
                imageMap.remove(url);

                imageView.setVisibility(View.INVISIBLE);

                queueImage(url, activity, imageView);
            }}

        else {
            imageView.setVisibility(View.INVISIBLE);

            queueImage(url, activity, imageView);
        }
    }

    /**
     * Clean drops any pending request for the same view, so a recycled view loads only its latest
     * URL; push and notifyAll share the stack's lock, which wakes a loader waiting in
     * ImageQueueManager.
     */
    private void queueImage(String url, Activity activity, ImageView imageView) {
        imageQueue.Clean(imageView);
        ImageRef p = new ImageRef(url, imageView);

        synchronized (imageQueue.imageRefs) {
            imageQueue.imageRefs.push(p);
            imageQueue.imageRefs.notifyAll();
        }

        // Starting only from the NEW state keeps later calls from throwing
        // IllegalThreadStateException.
        if (imageLoaderThread.getState() == Thread.State.NEW)
            imageLoaderThread.start();
    }

    /**
     * Option 1 runs on the loader thread and downloads when no cache file exists; option 2 runs
     * from BitmapDisplayer and only decodes the cache file.
     */
    private Bitmap getBitmap(String url, int option) {
        if (url == null) {
            return null;
        }

        String filename = String.valueOf(url.hashCode());

        File f = new File(cacheDir, filename);

        // Option 2: decode the bitmap from the cache file
        if (option == 2) {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // decode at a reduced sample size to read the width
            opts.inSampleSize = 4;
            BitmapFactory.decodeFile(f.getPath(), opts);

            // The width read back is after the 1/4 sampling: 300 switches to 1/8, 150 keeps 1/4,
            // and 100 or less falls through to a full-size decode.
            if (opts.outWidth > 100) {
                if (opts.outWidth > 250)
                    opts.inSampleSize = 8;

                opts.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(f.getPath(), opts);
            }

            return BitmapFactory.decodeFile(f.getPath());
        }

        // An existing file means an earlier download; returning null makes BitmapDisplayer decode
        // it from disk with option 2.
        if (f.exists()) {
            return null;
        } else {
            // Nope, have to download it
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());

                // Data that does not decode leaves no cache file, so a later load downloads again.
                if (bitmap != null)
                    writeFile(bitmap, f);

                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }
    }

    /**
     * PNG is lossless, so the quality value 80 has no effect; a failed write is only logged, and
     * finally closes the stream either way.
     */
    private void writeFile( Bitmap bmp, File f ) {
        FileOutputStream out = null;

        try{
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
        } catch(Exception e) {
            AppUtility.Log.d("exception", e.getMessage());
        } finally {
            try { if ( out != null ) out.close(); }
            catch( Exception e) {

            }
        }
    }

    //Task for the queue
    private class ImageRef {
        public String url;
        public ImageView imageView;

        public ImageRef(String u, ImageView i) {
            url=u;
            imageView=i;
        }
    }

    private class ImageQueue {
        /**
         * A stack makes loading LIFO: the most recent request is served first.
         */
        private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

        //removes all instances of this ImageView
        public void Clean(ImageView view) {
            synchronized (imageRefs) {
                // The index advances only when nothing was removed, because remove(i) shifts the
                // next element into slot i.
                for (int i = 0; i < imageRefs.size();) {
                    if (imageRefs.get(i).imageView == view) {
                        imageRefs.remove(i);
                    } else {
                        ++i;
                    }
                }
            }
        }
    }

    private class BitmapDisplayer implements Runnable {
        String url;
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(String url, Bitmap bitmap, ImageView imageView) {
            this.url = url;
            this.bitmap= bitmap;
            this.imageView = imageView;
        }

        /**
         * A null bitmap means option 1 found the file on disk or the download failed, so the file
         * is decoded here on the UI thread. A null result is still stored; the next displayImage
         * sees its empty reference as a miss and queues the URL again.
         */
        public void run() {
            Bitmap b = bitmap;
            if (bitmap == null) {
                b = getBitmap(this.url, 2);
            }

            imageView.setImageBitmap(b);

            imageView.setVisibility(View.VISIBLE);
            imageMap.put(url, new SoftReference<Bitmap>(b));
        }
    }

    private class ImageQueueManager implements Runnable {
        public void run() {
            try {
                // The size check outside the lock is only a hint, so it is repeated under the lock
                // before popping.
                while (true) {
                    //Wait for image to load
                    synchronized (imageQueue.imageRefs) {
                        if (imageQueue.imageRefs.size() == 0) {
                            imageQueue.imageRefs.wait();
                        }
                    }

                    //When we have images queued
                    if (imageQueue.imageRefs.size() != 0) {
                        ImageRef imageToLoad;

                        synchronized (imageQueue.imageRefs) {
                            // Clean may have emptied the stack since the check above.
                            if (imageQueue.imageRefs.size() == 0)
                                continue;
                            imageToLoad = imageQueue.imageRefs.pop();
                        }

                        // The download runs here, off the UI thread; only the view update is
                        // posted back.
                        Bitmap bitmap = getBitmap(imageToLoad.url, 1);
                        Object tag = imageToLoad.imageView.getTag();

                        // Make sure we have the right view - thread safety defender
                        if (tag != null && ((String)tag).equals(imageToLoad.url)) {
                            // The tag must be a String for the cast above, and the view's Context
                            // must be an Activity for runOnUiThread.
                            BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(imageToLoad.url, bitmap, imageToLoad.imageView);

                            ((Activity)imageToLoad.imageView.getContext()).runOnUiThread(bitmapDisplayer);
                        }
                    }

                    // Thread.interrupted also clears the flag; an interrupt during wait instead
                    // ends the loop through the InterruptedException catch.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {}
        }
    }
}
