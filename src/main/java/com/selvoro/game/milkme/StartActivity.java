/*
 * Shows a gallery whose slot 0 is an add-image tile and whose other slots are saved user images,
 * and routes taps from it. Tapping the tile opens ZitzenActivity. Tapping a saved image starts
 * Millennial with the image path, the value stored under its file name and the MilkMeActivity
 * class name. A long press on a saved image offers to delete it. The shared `file` array is
 * refilled by every ImageAdapter constructor and read by the listeners, so gallery position p > 0
 * always means file[p - 1]. Two WebViews load remote pages, Pread runs first and then FirstAd, and
 * the first back press also shows Rating.
 */
package com.selvoro.game.milkme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selvoro.marketing.FirstAd;
import com.selvoro.marketing.Millennial;
import com.selvoro.marketing.Pread;
import com.selvoro.marketing.Rating;
import com.selvoro.marketing.UserInfos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * MilkMe - StartActivity<br>
 * 
 * myGallery oberfläche zitzen bilder auswahl
 */
public class StartActivity extends Activity {

	/**
	 * Key in the package's default-named preferences file; checkout writes false here after
	 * showing Rating, so the rating screen appears on one back press only.
	 */
	private final String PREFERENCES_RATING_SHOW = "ShowRating";

	private Gallery gallery;
	private ImageView imageView;
	private String appNameUrl;
	/**
	 * Replaced whenever a new ImageAdapter is built, in onStart and after a delete, so it always
	 * matches the adapter the gallery is showing.
	 */
	public File file[];
	private AppPreferences appPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.start);

		imageView = (ImageView) findViewById(R.id.ImageViewStart);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header image starts Millennial with only the MilkMeActivity class name, and
				// no image extras, unlike a tap on a saved image.
				Intent intent = new Intent(v.getContext(), Millennial.class);
				intent.putExtra(Intent.EXTRA_TEXT, MilkMeActivity.class.getName());
				startActivity(intent);

			}
		});

		gallery = (Gallery) findViewById(R.id.GalleryStart);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the add-image tile, not a file, so it opens the editor instead of
				// indexing file.
				if (position == 0) {
					startActivity(new Intent(view.getContext(), ZitzenActivity.class));
				} else {
					Intent intent = new Intent(view.getContext(), Millennial.class);
					intent.putExtra(ZitzenActivity.EXTRA_ZITZEN_IMAGE, file[position - 1].getAbsolutePath());
					// Looks up the zitze index that ZitzenActivity saved under this file name when
					// it wrote the image.
					intent.putExtra(ZitzenActivity.EXTRA_ZITZEN_ID, appPreferences.read(file[position - 1].getName()));
					intent.putExtra(Intent.EXTRA_TEXT, MilkMeActivity.class.getName());
					startActivity(intent);
				}
			}
		});
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

				// The add tile at position 0 cannot be deleted, so no dialog is shown for it.
				if (position > 0) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.dialog_image_delete_title);
					builder.setMessage(R.string.dialog_image_delete_text);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.all_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							FileManager.deleteFile(view.getContext(), file[position - 1]);
							appPreferences.remove(file[position - 1].getName());
							// A fresh adapter re-reads and re-sorts the files, so every image
							// after the deleted one moves down one position.
							gallery.setAdapter(new ImageAdapter(view.getContext()));
						}
					});
					builder.setNegativeButton(R.string.all_no, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}

				return false;
			}
		});

		StringBuilder PARAM_URL = UserInfos.UserParams(this);
		// Lowercases the app name and strips everything except a-z and 0-9, for example "Milk Me!"
		// becomes "milkme". The result is used as the host prefix for both ad pages and for the
		// link check in LinkWebViewClient.
		appNameUrl = getString(R.string.app_name).toLowerCase().replaceAll("[^a-z0-9]", "");

		WebView[] webView = new WebView[2];

		for (int i = 0; i < webView.length; i++) {
			// The ids are resolved by name, WebViewAdMain1 and WebViewAdMain2, so the array length
			// must match the views in the layout.
			webView[i] = (WebView) findViewById(getResources().getIdentifier("WebViewAdMain" + (i + 1), "id", getPackageName()));
			webView[i].setBackgroundColor(0xFF000000);
			webView[i].setWebViewClient(new LinkWebViewClient());
			webView[i].getSettings().setJavaScriptEnabled(true);
			switch (i) {
				case 0:
					// Slot 0 loads the ad page and slot 1 the marketing page; both carry the user
					// parameters as the query string.
					webView[i].loadUrl("http://" + appNameUrl + ".android.ads.example/android/ad_inside.pl?" + PARAM_URL + "&ad_show=all");
					break;
				case 1:
					webView[i].loadUrl("http://" + appNameUrl + ".android.ads.example/android/marketing/" + appNameUrl + "/default.pl?" + PARAM_URL);
					break;
				default:
					break;
			}
		}

		// The listeners above read appPreferences only when clicked, which cannot happen before
		// onCreate returns, so creating it here is early enough.
		appPreferences = new AppPreferences(this);

		startActivityForResult(new Intent(this, Pread.class), Pread.ACTIVITY_PREAD);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so FirstAd opens however Pread ended.
		if (requestCode == Pread.ACTIVITY_PREAD) {

			startActivity(new Intent(this, FirstAd.class));

		}
	}

	public class LinkWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			if (!url.startsWith("http://" + appNameUrl + ".")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			// On an error, the ad view disappears, while the marketing view shows the no_conn text
			// on black without scrollbars.
			switch (webView.getId()) {
				case R.id.WebViewAdMain1:
					webView.setVisibility(View.GONE);
					break;
				case R.id.WebViewAdMain2:
					webView.loadData("<html><body bgcolor='#000000'><div style=\"text-align:center;\"><br><font color='#FFFFFF'>" + getString(R.string.no_conn) + "</font></div></body></html>", "text/html", "utf-8");
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The adapter is rebuilt each time the activity becomes visible, so an image just saved in
		// ZitzenActivity shows up. Selecting 1 puts the first saved image, in descending name
		// order, in front of the add tile.
		gallery.setAdapter(new ImageAdapter(this));
		if (gallery.getCount() > 1) {
			gallery.setSelection(1);
		}
	}

	/**
	 * Serves one add tile followed by the saved images. Building it also reloads the outer file
	 * array.
	 */
	public class ImageAdapter extends BaseAdapter {

		private ArrayList<Integer> imagePool = new ArrayList<Integer>();
		private Context context;

		public ImageAdapter(Context context) {

			this.context = context;
			imagePool.add(R.drawable.add_image);

			// Reloads the outer field. The comparator swaps its arguments, giving descending,
			// case-insensitive order, so "b.png" comes before "A.png".
			file = FileManager.getFiles(context, FileManager.FILENAME_PREFIX_USERIMAGE);
			if (file.length > 0) {
				Arrays.sort(file, new Comparator<File>() {

					@Override
					public int compare(File lhs, File rhs) {
						return rhs.getName().compareToIgnoreCase(lhs.getName());
					}
				});
			}
		}

		@Override
		public int getCount() {
			// One tile plus one per file. With no saved images the count is 1, so onStart keeps
			// the selection at 0.
			return imagePool.size() + file.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new view. Position 0 shows the add drawable, and every other
			// position loads its file by absolute path.
			ImageView image = new ImageView(context);
			if (position == 0) {
				image.setImageResource(imagePool.get(position));
			} else {
				image.setImageURI(Uri.parse(file[position - 1].getAbsolutePath()));
			}

			image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.FILL_PARENT));
			image.setAdjustViewBounds(true);
			return image;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first, then checkout may start Rating before finishing.
		checkout();
	}

	/**
	 * Starts Rating with NO_HISTORY so it is not kept on the back stack. The flag is written with
	 * commit, synchronously, before finish, so the screen is not shown again.
	 */
	public void checkout() {

		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		if (sharedPreferences.getBoolean(PREFERENCES_RATING_SHOW, true)) {
			Intent intent = new Intent(this, Rating.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(PREFERENCES_RATING_SHOW, false);
			editor.commit();
		}

		finish();

	}

}
