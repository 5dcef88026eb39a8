/*
 * Keeps catalog flags as booleans in the ".prefs" SharedPreferences file, plus a static map from
 * catalog name to a table of picture rows that the loader reads. initialize and uninitialize set
 * the loader key and the recent and top flags together, while deleteCatalog and restoreCatalog
 * toggle one catalog by name. Every writer uses commit, which saves synchronously.
 */
package com.lanleria.gallery.base.imageloader;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanleria.gallery.base.constants.UtilConsts;

import java.util.HashMap;
import java.util.Map;

public class BuiltInCatalogs {

	/**
	 * In each row, index 0 is a drawable resource id, and the loader uses index 2 divided by index
	 * 1 as the rating.
	 */
	public static Map<String,Number[][]> catalogPictures=new HashMap<String,Number[][]>();

	public static void initialize(Context parent){
		SharedPreferences settings = parent.getSharedPreferences(".prefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(UtilConsts.BUILT_IN_LOADER_KEY, true);
		editor.putBoolean(UtilConsts.RECENT_CATALOG, false);
		editor.putBoolean(UtilConsts.TOP_CATALOG, true);
		editor.commit();
	}
	public static void uninitialize(Context parent){
		SharedPreferences settings = parent.getSharedPreferences(".prefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(UtilConsts.BUILT_IN_LOADER_KEY, false);
		editor.putBoolean(UtilConsts.RECENT_CATALOG, false);
		editor.putBoolean(UtilConsts.TOP_CATALOG, false);
		editor.commit();
	}

	public static void initRecentTodownload(Context parent){
		SharedPreferences settings = parent.getSharedPreferences(".prefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(UtilConsts.RECENT_CATALOG, false);
		editor.commit();
	}

	/**
	 * A missing key and a stored false both give false.
	 */
	public static boolean existsCatalog(Context parent){
		SharedPreferences settings = parent.getSharedPreferences(".prefs", 0);
		return settings.contains(UtilConsts.BUILT_IN_LOADER_KEY) && settings.getBoolean(UtilConsts.BUILT_IN_LOADER_KEY, false);

	}


	/**
	 * Writes false only for a key that already exists, so an unknown name leaves the file
	 * untouched. restoreCatalog writes true unconditionally and creates the key if it is absent.
	 */
	public static void deleteCatalog(Context parent,String catName) {
		SharedPreferences settings = parent.getSharedPreferences(".prefs", 0);
		if(settings.contains(catName)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(catName, false);
			editor.commit();
		}
	}


	public static void restoreCatalog(Context parent,String catName) {
		SharedPreferences settings = parent.getSharedPreferences(".prefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(catName, true);
		editor.commit();
	}

}
