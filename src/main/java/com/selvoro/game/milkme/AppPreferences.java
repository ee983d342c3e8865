package com.selvoro.game.milkme;

import android.content.Context;
import android.content.SharedPreferences;

/**Manage Preferences
 * 
 */
public class AppPreferences {
	private SharedPreferences preferences;
	private final static String PREFERENCES_ITEM = "Item";

	AppPreferences(Context context) {
		// Same file name the default shared preferences use, so these keys share that file with
		// them.
		preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/** Read Item
	 * @param itemName
	 * @return Item value
	 */
	int read(String itemName) {
		// Missing keys read as 0; every key carries the "Item" prefix, so "Score" is stored as
		// "ItemScore".
		return preferences.getInt(PREFERENCES_ITEM + itemName, 0);
	}

	/**Save Item
	 * @param itemName
	 * @param itemValue
	 */
	void save(String itemName, int itemValue) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFERENCES_ITEM + itemName, itemValue);
		editor.commit();
	}

	/**Remove Item
	 * @param itemName
	 */
	void remove(String itemName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(PREFERENCES_ITEM + itemName);
		editor.commit();
	}
}
