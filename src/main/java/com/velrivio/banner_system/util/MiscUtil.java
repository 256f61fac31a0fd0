/*
 * Supports a banner feature. It picks a screen density bucket name, checks for a bundled banner
 * list, and keeps banner lists and parse flags in two numbered slots of the "banner_pref"
 * preferences. It also manages image files in a hidden folder under external storage. Downloads
 * are written under a "tmp_" name from genTargetLocalTempFile, then normalizeFileName renames them
 * to the name from genTargetLocalFile, which the existence checks and getBitmapFromLocal look for.
 * Every file path starts from getRootDir, which reads the storage root once and caches it in a
 * static field.
 */
package com.velrivio.banner_system.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtil {
	private final static String TAG = "BannerSystem";
	private final static String VELRIVIO_DIR = ".velrivio";
	private final static String BANNER_PREF = "banner_pref";
	/**
	 * Cached external storage path; it stays null until getRootDir first runs and is never reset
	 * afterwards.
	 */
	private static String rootDir;
	
	/**
	 * Each density gets the largest bucket at or below it, so 1.33 is "mdpi" and 4.0 "xxhdpi";
	 * below 1.0 is "ldpi".
	 */
	public static String getDPIString(Context context) {
		String dpiString = "ldpi";
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (metrics.density >= 1.0f && metrics.density < 1.5f) {
			dpiString = "mdpi";
		}
		else if (metrics.density >= 1.5f && metrics.density < 2.0f) {
			dpiString = "hdpi";
		}
		else if (metrics.density >= 2.0f && metrics.density < 3.0f) {
			dpiString = "xhdpi";
		}
		else if (metrics.density >= 3.0f) {
			dpiString = "xxhdpi";
		}
		return dpiString; 
	}
	
	// Check Banners.json exists in assets
	public static boolean isLocalBannerListExist(Context context) {
		boolean isExist = false;
        InputStream is = null;
        try {
        	is = context.getAssets().open("banners/Banners.json");
        	if (is != null) {
        		isExist = true;
        		is.close();
        	}
		} catch(IOException e) {
			Log.e(TAG, "isLocalBannerListExist - IOException: " + e.getMessage());
		}
        return isExist;
	}
	
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	// 0 for not exist, 1 for exists
	public static int getParseStatusFromPref(Context context, int slot) {
		SharedPreferences sh = context.getSharedPreferences(BANNER_PREF, Context.MODE_PRIVATE);
		// The key is "ParseStatus_" plus the slot, so slot 1 reads "ParseStatus_1"; a slot never
		// written reads as 0.
		String ParseStatus = "ParseStatus_" + slot;
		return sh.getInt(ParseStatus, 0);
	}
	
	/**
	 * Marks slot as the last one that parsed and clears the partner slot, taken as 1-slot. For
	 * slot 1 it stores BannerSlot=1, ParseStatus_1=1, ParseStatus_0=0 and BannerList_0="". Only
	 * slots 0 and 1 pair up this way.
	 */
	public static void setParseStatusToPref(Context context, int slot) {
		String ParseStatus = "ParseStatus_" + slot;
		String oldParseStatus = "ParseStatus_" + (1-slot);
		String oldBannerList = "BannerList_" + (1-slot);
		SharedPreferences sh = context.getSharedPreferences(BANNER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();
		editor.putInt("BannerSlot", slot);  // store the last success slot
		editor.putInt(ParseStatus, 1);
		editor.putInt(oldParseStatus, 0);
		editor.putString(oldBannerList, "");
		// commit writes synchronously, so a read right after this sees the new slot.
		editor.commit();
	}
	
	public static String getBannerListFromPref(Context context, int slot) {
		String BannerList = "BannerList_" + slot;
		SharedPreferences sh = context.getSharedPreferences(BANNER_PREF, Context.MODE_PRIVATE);
		// An empty string comes back both for a slot that was never written and for one cleared by
		// setParseStatusToPref.
		return sh.getString(BannerList, "");
	}
	
	public static int getLastSuccessBannerSlotFromPref(Context context) {
		SharedPreferences sh = context.getSharedPreferences(BANNER_PREF, Context.MODE_PRIVATE);
		// -1 means setParseStatusToPref has not marked any slot yet.
		return sh.getInt("BannerSlot", -1);
	}
	
	public static void setBannerListToPref(Context context, int slot, String bannerStr) {
		String BannerList = "BannerList_" + slot;
		SharedPreferences sh = context.getSharedPreferences(BANNER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();
		editor.putString(BannerList, bannerStr);
		editor.commit();
	}
	
	public static void deleteBannerListFromPref(Context context, int slot) {
		String BannerList = "BannerList_" + slot;
		SharedPreferences sh = context.getSharedPreferences(BANNER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();
		editor.remove(BannerList);
		editor.commit();
	}
	
	/**
	 * Creates the folder and any missing parents; an existing folder is left as is, and the mkdirs
	 * result is only logged.
	 */
	public static void makeHomeDir() {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		File path = new File(homeDir);
		if (!path.exists()) {
			boolean result = path.mkdirs();
			Log.d(TAG, "makeHomeDir - result: " + result);
		}
	}
	
	public static void deleteHomeDir() {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		File path = new File(homeDir);
		deleteRecursive(path);
	}
	
	/**
	 * Deletes every file in the home folder that BitmapFactory cannot decode, including partly
	 * downloaded ones. Nothing is done when the folder does not exist or can't be listed.
	 */
	public static void removeInvalidImages() {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		File path = new File(homeDir);
		File[] fileList = path.listFiles();
		if (fileList == null) return;
		for (File f : fileList) {
			// Each entry is fully decoded just to test it, and a good bitmap is recycled at once
			// so its pixels are freed.
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bitmap == null) {
				f.delete();
			}
			else {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * The file name is the text after the last "/" in url. split drops trailing empty pieces, so
	 * "a/b/c.png" gives "c.png" and "a/b/" gives "b".
	 */
	public static File genTargetLocalFile(String url) {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		String[] bits = url.split("/");
        String fileName = bits[bits.length - 1];
		return new File(homeDir + fileName);
	}
	
	/**
	 * Adds a "tmp_" prefix to the same name, so a partial download never takes the final name
	 * until normalizeFileName strips it.
	 */
	public static File genTargetLocalTempFile(String url) {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		String[] bits = url.split("/");
        String tmpFileName = "tmp_" + bits[bits.length - 1];
		return new File(homeDir + tmpFileName);
	}
	
	/**
	 * Takes a bare file name in the home folder and ignores names without "tmp_". If the final
	 * file already exists, the temp file is deleted rather than renamed over it. The rename and
	 * delete results are not read.
	 */
	public static void normalizeFileName(String tmpFilename) {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		if (tmpFilename.startsWith("tmp_")) {
			String filename = tmpFilename.substring(4);
			File fromFile = new File(homeDir + tmpFilename);
			File toFile = new File(homeDir + filename);
			if (!toFile.exists()) {
				fromFile.renameTo(toFile);
			}
			else {
				fromFile.delete();
			}
		}
	}
	
	/**
	 * Uses the same name rule as genTargetLocalFile, so it checks the spot where a download of url
	 * would land.
	 */
	public static boolean isLocalFileExist(String url) {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		String[] bits = url.split("/");
        String filename = bits[bits.length - 1];
        File file = new File(homeDir+filename);
        return file.exists();
	}
	
	/**
	 * Takes a bare file name, not a URL.
	 */
	public static boolean isRemoteBannerInLocal(String filename) {
        String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
        File file = new File(homeDir+filename);
        return file.exists();
	}
	
	/**
	 * context must be an Activity, because it is cast to reach the window manager for the display
	 * size.
	 */
	public static Bitmap getBitmapFromLocal(Context context, String filename) {
		String homeDir = getRootDir() + File.separator + VELRIVIO_DIR + File.separator;
		String path = homeDir + filename;
		
		Bitmap bitmap = null;
		float destWidth, destHeight;
		float srcWidth, srcHeight;
		int inSampleSize = 1;
		
		// Decide the suitable sample size to scale down bitmap
	    Display dp = ((Activity) context).getWindowManager().getDefaultDisplay();
		destWidth = dp.getWidth();
		destHeight = dp.getHeight();
	    Log.d(TAG, "getBitmapFromLocal - destWidth: " + destWidth + ", destHeight: " + destHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
	    // no pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	    srcWidth = options.outWidth;
	    srcHeight = options.outHeight;
	    Log.d(TAG, "getBitmapFromLocal - srcWidth: " + srcWidth + ", srcHeight: " + srcHeight);
	    // Scales by the shorter source side. For a 2000x1000 image on an 800x480 display, the
	    // width is larger, so Math.round(1000/480) = 2 and the image decodes at 1000x500.
	    if (srcHeight > destHeight || srcWidth > destWidth) {
	    	if (srcWidth > srcHeight) {
	    	    inSampleSize = Math.round(srcHeight / destHeight);
	    	} else {
	    	    inSampleSize = Math.round(srcWidth / destWidth);
	    	}
	    }
		// Fresh Options, so the second decode reads pixels instead of only the bounds.
		options = new BitmapFactory.Options();
	    options.inSampleSize = inSampleSize;
	    Log.d(TAG, "getBitmapFromLocal - inSampleSize: " + inSampleSize);
		bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}
	
	// Check whether file is good bitmap
	public static boolean isValidBitmap(File f) {
		// The file is fully decoded to test it, and the bitmap is recycled right away.
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		boolean isOk = (bitmap != null);
		if (bitmap != null) {
			bitmap.recycle();
		}
		return isOk;
	}
	
	private static void deleteRecursive(File fileOrDirectory) {
	    // Children are deleted first, because File.delete removes only empty directories.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    fileOrDirectory.delete();
	}
	
	private static String getRootDir() {
		if (rootDir == null) {
			// Read once on first use, so every path built in this class shares the same root.
			rootDir = Environment.getExternalStorageDirectory().toString();
		}
		return rootDir;
	}
}
