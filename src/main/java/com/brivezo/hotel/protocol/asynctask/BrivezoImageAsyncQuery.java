/*
 * Loads one image by URL, first from the app's sdcard cache and otherwise over HTTP, and delivers
 * the bitmap on the UI thread. doInBackground saves a downloaded stream through
 * BriveZoApp.addNewBitmap and then decodes the stored file. onPostExecute registers the bitmap
 * with ImageMaster, calls the IBrivezoOnImageUpdate listener and reports completion, or reports
 * failure when no bitmap was obtained. imgUrl is set in the background step and read again in
 * onPostExecute.
 */
package com.brivezo.hotel.protocol.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.core.BitmapCatch;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片异步查询类 
 * 
 */
public class BrivezoImageAsyncQuery extends
		AsyncTask<String, Void, Bitmap> {
	private String posterType;
	private String filmId;
	private String imgUrl;
	private IBrivezoOnImageUpdate imageUpdate;
	private boolean delayShown;
	
	/**
	 * 
	 * @param token
	 * @param posterType
	 * @param imageUpdate
	 */
	public BrivezoImageAsyncQuery(String token, String posterType, IBrivezoOnImageUpdate imageUpdate) {
		this.posterType = posterType;
		// The token argument is kept as the film id that is passed back to the listener.
		this.filmId = token;
		this.imageUpdate = imageUpdate;
		this.delayShown = false;
	}
	
	/**
	 * 
	 * @param token
	 * @param posterType
	 * @param imageUpdate
	 * @param delayShown
	 */
	public BrivezoImageAsyncQuery(String token, String posterType, IBrivezoOnImageUpdate imageUpdate, boolean delayShown) {
		this(token, posterType, imageUpdate);
		this.delayShown = delayShown;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		imgUrl = params[0];
		Bitmap bm = BriveZoApp.getBitmapFromSdcard(imgUrl);
		// A cached bitmap is used only if it exists and has not been recycled; otherwise the image
		// is fetched again from the network.
		if(bm != null && !bm.isRecycled()) {
			Log.d("fetch image from sdcard, url: " + imgUrl);
		} else {
			try {
				Log.d("fetch image from internet, url: " + imgUrl);
				URL imageUrl = new URL(imgUrl);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(50000);
				conn.setConnectTimeout(50000);
				conn.connect();
				InputStream is;
				// Only status 200 is stored and decoded; any other status or any exception skips
				// decoding, and the method returns whatever bm already held, which is null when
				// nothing was cached.
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
					String path = BriveZoApp.addNewBitmap(imgUrl, is);
					conn.disconnect();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// inSampleSize 1 decodes the stored file at full resolution, with no
					// downscaling.
					opts.inSampleSize = 1;
					bm = BitmapFactory.decodeFile(path, opts);
				} else {
					conn.disconnect();
				}
			} catch (Exception e) {
				Log.d(e.getMessage());
				e.printStackTrace();
			}
		}
		return bm;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			BitmapCatch cat = new BitmapCatch(result,
					imageUpdate.getClass(), imgUrl, filmId,
					posterType,delayShown);
			// The bitmap is registered with ImageMaster before the listener is updated, and the
			// listener is told to cache it.
			ImageMaster.getImageMaster().add(cat);
			imageUpdate.updateImage(filmId, posterType, imgUrl, result,
					true);
			ImageMaster.onImageFetchCompleted(imgUrl, result);
		} else {
			ImageMaster.onImageFetchFailed(imgUrl);
		}
	}	

	public BrivezoImageAsyncQuery(String posterType,String filmId){
		this.posterType = posterType;
		this.filmId = filmId;
	}
}
