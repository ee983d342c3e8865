package com.selvoro.game.milkme;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

/**Manage Image files
 * 
 *
 */
public class FileManager {
	public static final String					FILENAME_PREFIX_USERIMAGE	= "UserImage";	/** User Image file prefix */

	/**Get next free Filename (append an incrementing number to prefix, starting at 1)
	 * @param filenamePrefix
	 * @param context
	 * @return 
	 */
	public static File getNextFilename(Context context, String filenamePrefix) {
		// Next number is one above the highest in use, padded to four digits: with UserImage0003
		// present the result is UserImage0004; with none, UserImage0001.
		return new File(context.getFilesDir().getAbsolutePath() + "/" + filenamePrefix + String.format("%04d", getPosition(getFiles(context, filenamePrefix), filenamePrefix) + 1));
	}

	/**Get the highest already used number after filenamePrefix
	 * @param filenamePrefix
	 * @param files
	 * @return Highest used number
	 */
	private static int getPosition(File[] files, String filenamePrefix) {
		int position = 0, positionTmp;
		for (File file : files) {
			// Every file starting with the prefix must end in digits only, or Integer.valueOf
			// throws NumberFormatException.
			positionTmp = Integer.valueOf(file.getName().replace(filenamePrefix, ""));
			if (positionTmp > position) {
				position = positionTmp;
			}
		}
		return position;
	}

	/**Get all Files with the specified prefix
	 * @param filenamePrefix
	 * @param context
	 * @return Files
	 */
	public static File[] getFiles(Context context, final String filenamePrefix) {
		return context.getFilesDir().listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.getName().startsWith(filenamePrefix)) {
					return true;
				}
				return false;
			}
		});
	}

	/**Delete specified File
	 * @param context
	 * @param file
	 * @return TRUE when file has been deleted, otherwise FALSE
	 */
	public static boolean deleteFile(Context context, File file) {
		// Returns false when the file does not exist.
		return file.exists() ? file.delete() : false;
	}
}
