/*
 * Fetches one image over HTTP on a background thread and puts it into an ImageView on the main
 * thread. doInBackground reads the url, the view and the default resource from its three
 * parameters, in that order, and stores them for onPostExecute.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(String url, ImageView view, int defaultDrawable): downloads the picture and shows it
 * in the view if the view's tag is still that url (a recycled row may have moved on); a failed
 * download shows the default drawable.
 */
public class ImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {

	private Context context;
	private String url;
	private ImageView view;
	private int defaultRes;

	public ImageDownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		url = (String) params[0];
		view = (ImageView) params[1];
		defaultRes = (Integer) params[2];
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(MtnosHttpConst.HTTP_CONNECTION_TIMEOUT);
			// Reads time out after 10 s. A timeout, like any other exception, yields null.
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data that is not an image, which also leads to the
				// default drawable.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A view whose tag was never set to this url shows nothing, so callers set the tag before
		// execute.
		if (!url.equals(view.getTag())) {
			return;
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageDrawable(context.getResources().getDrawable(defaultRes));
		}
	}
}
