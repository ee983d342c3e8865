/*
 * Lets the user choose a zitze index (0–2), pick a photo from the media store and preview it
 * behind the matching zitze drawable in a zoomable WebView. The photo can be rotated in 90° steps.
 * Choosing an index opens the picker; onActivityResult stores the picked intent, derives padding
 * and the image size, and loads the HTML page. Every finished page load schedules centerImage 100
 * ms later to scroll the photo into the middle. Save captures the screenshot frame scaled to 320
 * px wide, writes it as a PNG, stores the index under the file name and opens MilkMeActivity.
 */
package com.selvoro.game.milkme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MilkMe - ZitzenActivity<br>
 * 
 * Bilderauswahl
 */
public class ZitzenActivity extends Activity implements View.OnClickListener {

	/**
	 * Keys for the extras given to MilkMeActivity here and to Millennial by StartActivity.
	 */
	public static final String EXTRA_ZITZEN_IMAGE = "ZitzenImage";
	public static final String EXTRA_ZITZEN_ID = "ZitzenID";

	private Display display;
	/**
	 * Slot 0 is the preview frame revealed after a pick; slot 1 is the frame whose drawing cache
	 * saveImage captures.
	 */
	private FrameLayout[] frameLayout = new FrameLayout[2];
	private ImageView imageView;
	private WebView webView;
	private Button[] button = new Button[2];
	private LinearLayout linearLayout;
	private int[] imagePool = { R.drawable.zitzen0, R.drawable.zitzen1, R.drawable.zitzen2 };
	/**
	 * The rotate button steps through these values and wraps from index 3 back to 0.
	 */
	private final int[] imageRotation = { 0, 90, 180, 270 };
	private int imageRotationCurrent = 0;

	/**
	 * Index into imagePool, set by the layout that was clicked and saved together with the image.
	 */
	private int zitze;
	private static final int IMAGE_PICK = 1;
	private Intent intentImage;
	private int imagePadding, imageHeight, imageWidth;
	private AppPreferences appPreferences;

	private Timer timer;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.zitzen);

		linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutZitzenZitzen);
		frameLayout[0] = (FrameLayout) findViewById(R.id.FrameLayoutZitzenPreview);
		frameLayout[1] = (FrameLayout) findViewById(R.id.FrameLayoutZitzenScreenshot);
		imageView = (ImageView) findViewById(R.id.ImageViewZitzenPreview);
		webView = (WebView) findViewById(R.id.WebViewZitzenPreview);
		button[0] = (Button) findViewById(R.id.ButtonZitzenChangeImage);
		button[1] = (Button) findViewById(R.id.ButtonZitzenSave);
		LinearLayout[] linearLayout = new LinearLayout[3];
		for (int i = 0; i < linearLayout.length; i++) {
			// The ids are resolved by name, LinearLayoutZitzenZitze1 to 3; clicks on them fall
			// into onClick's else branch.
			linearLayout[i] = (LinearLayout) findViewById(getResources().getIdentifier("LinearLayoutZitzenZitze" + (i + 1), "id", getPackageName()));
			linearLayout[i].setOnClickListener(this);
		}

		display = getWindowManager().getDefaultDisplay();

		webView.getSettings().setBuiltInZoomControls(true);
		webView.setBackgroundColor(0xFF000000);

		webView.setWebViewClient(new LinkWebViewClient());

		for (Button b : button) {
			b.setOnClickListener(this);
		}

		appPreferences = new AppPreferences(this);

		findViewById(R.id.ImageButtonZitzenRotate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				imageRotationCurrent++;
				if (imageRotationCurrent >= imageRotation.length) {
					imageRotationCurrent = 0;
				}

				showImage();
			}
		});

	}

	private void showImage() {
		// Padding of twice the display height leaves room to scroll the photo in any direction,
		// and a CSS transform rotates it. The width is fixed to imageWidth so that the imageHeight
		// computed from it matches.
		webView.loadData("<html><head></head><body style=\"background-color:#000000; padding:" + imagePadding + "px; -webkit-transform: rotate(" + imageRotation[imageRotationCurrent]
				+ "deg); margin:0px;\"><center><img src='" + intentImage.getDataString() + "' style=\"width:" + imageWidth + "px;);\"/></center></body></html>", "text/html", "UTF-8");
		webView.reload();
	}

	public class LinkWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {

			// Each load cancels any pending centering, so only the last load's 100 ms delay runs.
			// The handler moves the scroll onto the main thread.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					handler.post(new Runnable() {

						@Override
						public void run() {
							centerImage();
						}
					});
				}
			}, 100);
		}
	}

	private void centerImage() {

		// Example: a 480x800 display gives imageWidth 320 and padding 1600. With imageHeight 240
		// and scale 1, spaceWidth is 80, spaceHeight is 280, scrollX is 1520 and scrollY is 1320.
		// The image's left edge at x = 1600 then lands at x = 80 on screen.
		int imageWidthScaled = (int) (imageWidth * webView.getScale());
		int imageHeightScaled = (int) (imageHeight * webView.getScale());
		int spaceWidth = (display.getWidth() - imageWidthScaled) / 2;
		int spaceHeight = (display.getHeight() - imageHeightScaled) / 2;

		int scrollX = (int) (imagePadding * webView.getScale()) - spaceWidth;
		int scrollY = (int) (imagePadding * webView.getScale()) - spaceHeight;

		webView.scrollTo(scrollX, scrollY);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ButtonZitzenChangeImage) {
			openMediaGallery();
		} else if (view.getId() == R.id.ButtonZitzenSave) {
			File file = saveImage();
			if (file == null) {
				// A failed save returns here, leaving the preview as it is.
				return;
			}

			appPreferences.save(file.getName(), zitze);

			Intent intent = new Intent(view.getContext(), MilkMeActivity.class);
			intent.putExtra(EXTRA_ZITZEN_IMAGE, file.getAbsolutePath());
			intent.putExtra(EXTRA_ZITZEN_ID, zitze);
			startActivity(intent);
			finish();
		} else {
			// The picker result arrives only after this method returns, so zitze is already set by
			// the switch when onActivityResult reads it.
			openMediaGallery();
			switch (view.getId()) {
				case R.id.LinearLayoutZitzenZitze1:
					zitze = 0;
					break;
				case R.id.LinearLayoutZitzenZitze2:
					zitze = 1;
					break;
				case R.id.LinearLayoutZitzenZitze3:
					zitze = 2;
					break;
			}
		}
	}

	private void openMediaGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGE_PICK);
	}

	private File saveImage() {

		frameLayout[1].buildDrawingCache();

		Bitmap screenshot = frameLayout[1].getDrawingCache();

		// One factor for both axes keeps the aspect ratio; for example, a 640x960 cache scales by
		// 0.5 to 320x480.
		float scaleWidth = (float) 320 / screenshot.getWidth();

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		File file = FileManager.getNextFilename(this, FileManager.FILENAME_PREFIX_USERIMAGE);

		Bitmap bitmap = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight(), matrix, false);
		boolean saved = false;
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			// PNG is lossless, so Bitmap.compress ignores the quality value 90.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			outputStream.close();
		} catch (Exception e) {
		}

		// Exceptions are swallowed, so a write failure returns null just like a failed compress.
		return saved ? file : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the screen unchanged.
		if (requestCode == IMAGE_PICK && resultCode == RESULT_OK) {
			imageRotationCurrent = 0;
			imageView.setImageResource(imagePool[zitze]);
			frameLayout[0].setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);

			intentImage = data;
			// The division runs before the multiplication, for example 480 / 3 * 2 = 320.
			imagePadding = display.getHeight() * 2;
			imageWidth = display.getWidth() / 3 * 2;

			InputStream inputStream = null;
			try {
				inputStream = getContentResolver().openInputStream(intentImage.getData());
			} catch (FileNotFoundException e) {
				return;
			}
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// The photo is decoded at 1/8 size only to learn its aspect ratio; its sides are
			// multiplied by 8 again below.
			bitmapOptions.inSampleSize = 8;
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			if (bitmap == null) {
				return;
			}

			// Example: a 2000x1500 photo decodes to about 250x187, so imageScale is 2000 / 320 =
			// 6.25 and imageHeight is 1496 / 6.25, which truncates to 239.
			float imageScale = (float) (bitmap.getWidth() * bitmapOptions.inSampleSize) / imageWidth;
			imageHeight = (int) (bitmap.getHeight() * bitmapOptions.inSampleSize / imageScale);

			showImage();

		}
	}

}
