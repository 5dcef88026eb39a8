/*
 * Holds shared constants for the gallery: intent and bundle keys, catalog names, batch and length
 * sizes, time spans in milliseconds, a preferences suffix, and the delimiter and indexes for
 * rating strings.
 */
package com.lanleria.gallery.base.constants;

import java.io.File;
import java.util.Formatter;

public class UtilConsts {

	public static final String BROADCAST_KILL_BUILT_IN = "KillBuiltInActivities";
	public static final String DEFAULT_ALBUM_NAME = "no";
	public static final String BUILT_IN_LOADER_KEY = "BuiltLoad";
	public static final String SAVE_RECYCLE = "save_recycle";
	public static final String CALLED_FROM_BUILT_IN = "called_from_builtIn";
	public static final String TOP_CATALOG = "top";
	public static final String RECENT_CATALOG = "update";
	/**
	 * Builds the relative path "../tmp/" using the platform's separator.
	 */
	public static String TMP_FOLDER_PATH = ".." + File.separator + "tmp" + File.separator;
	public static final String LOADER_KEY = "loader";
	public static final String CATALOG_NAME_KEY = "catName";
	public static final String POSITION_KEY = "position";
	public static final int BATCH_SIZE = 12;
	public static final int DEFAULT_LENGTH = 1000;
	public static final int FINALIZATION_REQUIRED = 56;
	public static final String BITMAP_KEY = "bitmap";
	
	/**
	 * Day is 24×60×60×1000 ms; week is 7 days; month is a fixed 30 days (2592000000); year is 365
	 * days. The month and year values exceed the int range, so they need the long suffix.
	 */
	public static final long MILLIS_IN_DAY = 86400000;
	public static final long MILLIS_IN_WEEK = 604800000;
	public static final long MILLIS_IN_MONTH = 2592000000l;
	public static final long MILLIS_IN_YEAR = 31536000000l;
	public static final String INTENT_MESSAGE_KEY = "intentMessage";
	
	public static final String PREF_SUFFIX = ".prefs";
	public static final String RATING_PARSE_TEMPLATE = "::";
	public static final int VOTES_INDEX = 0;
	public static final int CAT_RATING_INDEX = 1;
	public static final int GEN_RATING_INDEX = 1;
	public static final Formatter formatter = new Formatter();
	
	
}
