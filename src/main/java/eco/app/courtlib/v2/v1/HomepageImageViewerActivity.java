/*
 * Shows one remote image full screen. onCreate reads the "url" extra and starts DataAsyncTask,
 * which shows a cancelable progress dialog and downloads and decodes the image off the main thread
 * through getImageBitmap. On success it makes a TouchImageView the content view. The dialog and
 * the view are kept in fields so onDestroy can cancel a pending download and recycle the shown
 * bitmap.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import eco.app.courtlib.v2.common.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HomepageImageViewerActivity extends Activity {

	private CustomProgressDialog progressDialog = null;
	private ImageView imageViewer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String imagePath = getIntent().getStringExtra("url");
		
		DataAsyncTask asyncTask = new DataAsyncTask();
		asyncTask.execute(imagePath);
	}
	
	private class DataAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Cancelling the dialog cancels the task with interruption, so onPostExecute is not
			// called and no view is set.
			progressDialog = CustomProgressDialog.show(HomepageImageViewerActivity.this, "", "", true, true, null);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					DataAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String imagePath = params[0];
			return getImageBitmap(imagePath);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// A null bitmap from a failed download or decode leaves the activity with no content
			// view.
			if (result != null) {
				// Created with the application context; this view holds the bitmap that onDestroy
				// later recycles.
				imageViewer = new TouchImageView(getApplicationContext());
				imageViewer.setImageBitmap(result);
				
				HomepageImageViewerActivity.this.setContentView(imageViewer);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	private Bitmap getImageBitmap(String url){
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		try {
			URL myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bos = new ByteArrayOutputStream();

			int read;
			byte[] data;

			// Reads byte by byte into memory, so the whole image stays in data for both decode
			// passes below.
			while ((read = is.read()) != -1) {
				bos.write(read);
			}

			// 읽은 데이터를 바이트 배열로 변환
			data = bos.toByteArray();

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no bitmap
			// is allocated.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			
			// 가로 1500px 초과 시 절반 크기로 디코딩
			if (options.outWidth > 1500) {
	            // A 3000 px wide image decodes at 1500 px wide; images 1500 px wide or less keep
	            // full size.
	            options.inSampleSize = 2;
	        }

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);


		} catch (IOException e) {
			// Only IOException is caught; bitmap stays null and the caller shows nothing.
			e.printStackTrace();
		} finally {
			// Cleanup runs on both success and failure, and each close has its own guard so one
			// failure does not skip the rest.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (conn != null) {
				try {
					conn.disconnect();
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the dialog still showing also cancels the download (its cancel listener).
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (imageViewer != null) {
			recycleBitmap(imageViewer);	
		}
		super.onDestroy();
	}
	
    /**
     * Only a BitmapDrawable's bitmap is recycled, so the view must not be drawn afterwards;
     * clearing the drawable's callback drops its reference to the view.
     */
    private static void recycleBitmap(ImageView iv) {
        Drawable d = iv.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable)d).getBitmap();
            b.recycle();
        }

        d.setCallback(null);
    }

}
