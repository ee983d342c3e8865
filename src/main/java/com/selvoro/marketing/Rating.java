/*
 * Two-step feedback screen that sends a star rating and text to a server. The first send posts
 * type 1; a rating of 4 or more then offers to open the app's store page. A lower rating switches
 * the screen to a comment-only step of type 2, whose send posts again and closes. The close button
 * ends the activity at any step, and each send runs on its own background thread.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvoro.game.milkme.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Rating extends Activity {

	private Context context;
	private TextView textViewIntro;
	private TextView textViewComment;
	private RatingBar ratingBar;
	private EditText editText;
	private Button button;
	private Button buttonClose;
	private StringBuilder PARAM_URL;
	private String appNameUrl;
	private int ratingType;

	/**
	 * context is the activity itself so the dialog listener can call getPackageName; ratingType
	 * starts at 1 for the star step.
	 */
	public Rating() {
		context = this;
		ratingType = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rating);

		textViewIntro = (TextView) findViewById(R.id.TextViewRatingIntro);
		ratingBar = (RatingBar) findViewById(R.id.RatingBarRating);
		editText = (EditText) findViewById(R.id.EditTextRating);
		button = (Button) findViewById(R.id.ButtonRatingSend);
		buttonClose = (Button) findViewById(R.id.ButtonRatingClose);
		textViewComment = (TextView) findViewById(R.id.TextViewRatingComment);

		PARAM_URL = UserInfos.UserParams(this);
		// Lowercases the app name and strips everything outside a-z and 0-9 to form a host label,
		// so a name like "Milk Me!" becomes "milkme".
		appNameUrl = getString(R.string.app_name).toLowerCase().replaceAll("[^a-z0-9]", "");

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends before ratingType changes, so the star step goes out as type 1 and the
				// comment step as type 2.
				sendRating(ratingType);

				if (ratingType == 1) {

					// The threshold is inclusive: 4.0 and 4.5 stars get the store dialog, 3.5 gets
					// the comment step.
					if (ratingBar.getRating() >= 4.0f) {

						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setMessage(getString(R.string.rating_text_market));
						builder.setCancelable(true);
						builder.setPositiveButton(getString(R.string.all_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Without an app for market: URIs the exception is
										// swallowed; the dialog closes and the activity stays
										// open.
										try {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
										} catch (ActivityNotFoundException e) {
										}
									}
								});
						builder.setNegativeButton(getString(R.string.all_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// The comment step hides the bar and clears the text, but the bar keeps
						// its value, so the type 2 request still carries the earlier star count.
						ratingType = 2;
						ratingBar.setVisibility(View.GONE);
						textViewComment.setVisibility(View.GONE);
						textViewIntro.setText(R.string.rating_text_intro2);
						editText.setText("");
					}
				} else {
					finish();
				}
			}
		});

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void sendRating(final int paramType) {
		// Both values are read on the UI thread before the thread starts; the rating is truncated,
		// so 3.5 stars is sent as 3.
		final String text = editText.getText().toString();
		final int rating = (int) ratingBar.getRating();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL("http://" + appNameUrl + ".android.adserver.example/android/rating/talking.pl?type=" + paramType + "&text="
							+ URLEncoder.encode(text) + "&rating=" + rating + "&" + PARAM_URL);
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(3000);
					conn.setUseCaches(false);
					conn.connect();
					InputStream is = conn.getInputStream();
					// The response body is not needed; getInputStream sends the request, and all
					// errors are ignored so a failed send never touches the screen.
					is.close();
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}
}
