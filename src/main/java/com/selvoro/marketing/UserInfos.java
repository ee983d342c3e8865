/*
 * Builds the query string of app and device fields that Ad, Pread and Rating append to their
 * server URLs. Each call returns a new StringBuilder holding the app name, language and version, a
 * series of Build fields and a fixed disp_ver=2. Every value is URL-encoded, and the string starts
 * without a separator, so callers put '?' or '&' before it.
 */
package com.selvoro.marketing;

import android.content.Context;
import android.os.Build;

import com.selvoro.game.milkme.R;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Diese Klasse funktioniert als Schnittstelle um nützliche Informationen des verwendeten Smartphones zu erfahren
 * und sie später anzuwenden.
 */
public class UserInfos {

	/**
	 * Sammelt App- und Geräteinformationen als URL-Parameter.
	 * 
	 * @param context App Context
	 * @return Parameter für URL`s.
	 */
	public static StringBuilder UserParams(Context context) {
		// A new builder per call, so a caller appending to its result does not change another
		// caller's copy.
		StringBuilder paramUrlTemp = new StringBuilder();
		// Only spaces are removed before encoding, so "Milk Me!" becomes "MilkMe%21", unlike the
		// stripped host label built in Ad and Rating.
		paramUrlTemp.append("app_name=" + URLEncoder.encode(context.getString(R.string.app_name).replace(" ", "")));
		paramUrlTemp.append("&app_la=" + URLEncoder.encode(Locale.getDefault().getLanguage()));
		paramUrlTemp.append("&app_ver=" + URLEncoder.encode(context.getString(R.string.app_version)));
		paramUrlTemp.append("&vers_incr=" + URLEncoder.encode(Build.VERSION.INCREMENTAL));
		paramUrlTemp.append("&vers_rel=" + URLEncoder.encode(Build.VERSION.RELEASE));
		paramUrlTemp.append("&vers_sdk=" + URLEncoder.encode(Build.VERSION.SDK));
		paramUrlTemp.append("&build_board=" + URLEncoder.encode(Build.BOARD));
		paramUrlTemp.append("&build_brand=" + URLEncoder.encode(Build.BRAND));
		paramUrlTemp.append("&build_dev=" + URLEncoder.encode(Build.DEVICE));
		paramUrlTemp.append("&build_display=" + URLEncoder.encode(Build.DISPLAY));
		paramUrlTemp.append("&build_fingerprint=" + URLEncoder.encode(Build.FINGERPRINT));
		paramUrlTemp.append("&build_host=" + URLEncoder.encode(Build.HOST));
		paramUrlTemp.append("&build_id=" + URLEncoder.encode(Build.ID));
		paramUrlTemp.append("&build_model=" + URLEncoder.encode(Build.MODEL));
		paramUrlTemp.append("&build_product=" + URLEncoder.encode(Build.PRODUCT));
		paramUrlTemp.append("&build_tags=" + URLEncoder.encode(Build.TAGS));
		// Build.TIME is a long and is turned into a string before encoding.
		paramUrlTemp.append("&build_time=" + URLEncoder.encode(String.valueOf(Build.TIME)));
		paramUrlTemp.append("&build_type=" + URLEncoder.encode(Build.TYPE));
		paramUrlTemp.append("&build_user=" + URLEncoder.encode(Build.USER));
		// A constant with no encoding needed; it is the last parameter, so callers can append more
		// after an '&'.
		paramUrlTemp.append("&disp_ver=2");
		return paramUrlTemp;
	}

}
