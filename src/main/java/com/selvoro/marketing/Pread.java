/*
 * Shows a downloaded promotional image and reports through the activity result whether it arrived.
 * onCreate starts an AsyncTask that fetches the image with the UserInfos parameters, and
 * finishDownload then runs on the UI thread. It either shows the image or sets RESULT_CANCELED and
 * closes. Taps are ignored until the image is shown; after that the "no" view just closes, while
 * the other two views open the redirect URL first.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.game.milkme.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Pread extends Activity {

	public static final int ACTIVITY_PREAD = 1;
	private static final String URL_REDIRECT = "http://title.android.adserver.example/android/ad/pread/redirect.pl";
	private static final String URL_IMAGE = "http://title.android.adserver.example/android/ad/pread/pread.pl";
	private Bitmap bitmap;
	private ImageView imageView;
	/**
	 * Set to true only in finishDownload, after a bitmap was decoded; it gates every tap.
	 */
	private boolean imageAvailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pread);

		ArrayList<View> view = new ArrayList<View>();
		view.add(findViewById(R.id.ViewPreadIdle));
		view.add(findViewById(R.id.ViewPreadYes));
		view.add(findViewById(R.id.ViewPreadNo));
		imageView = (ImageView) findViewById(R.id.ImageViewPread);

		new DownloadFileAsync().execute(URL_IMAGE + "?" + UserInfos.UserParams(this));

		for (View v : view) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (imageAvailable) {
						if (v.getId() != R.id.ViewPreadNo) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_REDIRECT + "?" + UserInfos.UserParams(v.getContext()))));
						}
						finish();
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back can be pressed before the download ends; bitmap is still null then, so the result
		// is RESULT_CANCELED.
		if (bitmap != null) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	private void finishDownload() {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageAvailable = true;
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... urlImage) {
			try {
				URL url = new URL(urlImage[0]);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setUseCaches(false);
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data that is not an image, and every exception is
				// swallowed; both leave bitmap null and lead finishDownload to cancel and close.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}

			// The return value is unused; onPostExecute reads the bitmap field, which the
			// background thread has set by then.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			finishDownload();
		}
	}
}
