/*
 * Exposes typed accessors over the application's extra-parameters map. The constructor fetches
 * that map once from the settings factory, and each getter then reads one key from it and casts
 * the value. Most getters unbox without a null check, so a missing key throws
 * NullPointerException. The minimum-version getters instead fall back to 1. The login, password
 * and album getters switch between test and normal keys on the TestMode flag.
 */
package com.lanleria.gallery.base.constants;

import android.content.Context;

import com.lanleria.android.common.catalog.CatalogItem;
import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.common.settings.ApplicationSettings;
import com.lanleria.android.common.settings.ApplicationSettingsFactory;
import com.lanleria.gallery.base.util.GallerySpinnerAdapter;

import java.util.Map;

public class GallerySettings {
	private static final String KEY_FACEINCARD_MIN_VERSION = "FACEINCARD_MIN_VERSION";
	public static final String KEY_iMAGIC_MIN_VERSION = "iMAGIC_MIN_VERSION";
	private static final String KEY_iMONTAGE_MIN_VERSION = "iMONTAGE_MIN_VERSION";
	private static final String KEY_iCOLLAGE_MIN_VERSION = "iCOLLAGE_MIN_VERSION";

	
	public static final String KEY_NOT_PRO = "NotPro";
	public static final String KEY_START_ACTIVITY_CLASS = "start_activity";
	public static final String KEY_BLOCK_TYPES = "type_block";
	
	public static final String KEY_iMAGIC_HELPER_CONST = "imag_const";
	public static final String KEY_SEPARATE_SYMBOL = "SeparateSymbol";
	public static final String KEY_LOGIN = "Login";
	public static final String KEY_APP_NAME = "AppName";
	public static final String KEY_FB_APP_NUMBER = "FbAppNumber";
	public static final String KEY_PASS = "Pass";
	public static final String KEY_PICASA_ALBUM_NUM = "PicasaAlbumNumber";
	public static final String KEY_PICASA_ORIG_ALBUM_NUM = "PicasaOrigAlbumNumber";
	public static final String KEY_BUILTIN_PICTURES_ENABLED = "BuiltIn";
	public static final String KEY_BUILT_IN_PICURES = "BuiltInPictures";
	public static final String KEY_CATALOGS = "Catalogs";
	public static final String KEY_FORCE_SORTER_CLASS = "force_sorter";
	public static final String KEY_TITLE_IMAGE_DESCRIPTION = "image_description";

	public static final String KEY_TEST_MODE = "TestMode";
	public static final String KEY_TEST_LOGIN = "TestLogin";
	public static final String KEY_TEST_PASS = "TestPass";
	public static final String KEY_TEST_PICASA_ALBUM_NUM = "TestPicasaAlbumNumber";
	public static final String KEY_TEST_PICASA_ORIG_ALBUM_NUM = "TestPicasaOrigAlbumNumber";
	
	public static final String KEY_TYPE_SPINNER_ADAPTER="TypeSpinnerAdapter";
	public static final String KEY_THEME_SPINNER_ADAPTER="ThemeSpinnerAdapter";
	
	public static final String KEY_GALLERY_MAX_GRID_RAWS = "max_grid_raws";
	
	public static final String KEY_TYPE_TAGS="TypeTags";
	public static final String KEY_THEME_TAGS="ThemeTags";
	public static final String KEY_TOP_PANEL_RESOURCE_ID = "top_panel_res_id";

	
	/**
	 * Set once in the constructor and never replaced; every getter reads through map, and
	 * getTitleImageDescription also uses context.
	 */
	ApplicationSettings settings;
	Map map;
	Context context;
	
	/**
	 * The EXTRA_PARAMS entry must hold a Map, or the cast throws ClassCastException; if it is
	 * absent, map stays null and every getter throws NullPointerException.
	 */
	public GallerySettings(Context context) {
		settings = ApplicationSettingsFactory
		.createApplicationSettings(context);
		map = (Map) settings.getSettings().get(
				ApplicationParams.EXTRA_PARAMS);
		this.context = context;
	}
	
	/**
	 * The stored value must be an Integer: a missing key fails when null is unboxed to int.
	 */
	public int getTopPanelResId(){
		return (Integer)map.get(KEY_TOP_PANEL_RESOURCE_ID) ;
	}
	public String getAppName() {
		String AppName = (String) map.get(KEY_APP_NAME);
		return AppName;
	}
	
	public String getFbAppNumber() {
		String FbAppNumber = (String) map.get(KEY_FB_APP_NUMBER);
		return FbAppNumber;
	}
	
	
	/**
	 * An absent key yields 1, and a non-Integer value throws ClassCastException; the three getters
	 * below follow the same pattern with their own keys.
	 */
	public int getMinVersionImagic(){
		Object number = map.get(KEY_iMAGIC_MIN_VERSION);
		if(number!=null)
			return (Integer)number;
		else
			return 1;
	}
	
	public int getMinVersionImontage(){
		Object number = map.get(KEY_iMONTAGE_MIN_VERSION);
		if(number!=null)
			return (Integer)number;
		else
			return 1;
	}
	
	public int getMinVersionFaceInCard(){
		Object number = map.get(KEY_FACEINCARD_MIN_VERSION);
		if(number!=null)
			return (Integer)number;
		else
			return 1;
	}
	
	public int getMinVersionIcollage(){
		Object number = map.get(KEY_iCOLLAGE_MIN_VERSION);
		if(number!=null)
			return (Integer)number;
		else
			return 1;
	}
	
	/**
	 * Requires a Boolean under NotPro; an absent key throws NullPointerException on unboxing.
	 */
	public boolean notPro(){
		return (Boolean)map.get(KEY_NOT_PRO);
	}
	
	
	

	public String getSeparateSymbol() {
		String SeparateSymbol = (String) map.get(KEY_SEPARATE_SYMBOL);
		return SeparateSymbol;
	}

	/**
	 * TestMode must be present; when it is true, TestLogin is returned, otherwise Login. getPass,
	 * getAlbum and getOrigAlbum follow the same branch rule.
	 */
	public String getLogin() {
		if ((Boolean)(map.get(KEY_TEST_MODE))){
			String Login = (String) map.get(KEY_TEST_LOGIN);
			return Login;
		}else{
			String Login = (String) map.get(KEY_LOGIN);
			return Login;
		}
	}

	public String getPass() {
		if ((Boolean)(map.get(KEY_TEST_MODE))){
			String Pass = (String) map.get(KEY_TEST_PASS);
			return Pass;
		}else{
			String Pass = (String) map.get(KEY_PASS);
			return Pass;
		}
	}

	public String getAlbum() {
		if ((Boolean)(map.get(KEY_TEST_MODE))){
			String Album = (String) map.get(KEY_TEST_PICASA_ALBUM_NUM);
			return Album;
		}else {
			String Album = (String) map.get(KEY_PICASA_ALBUM_NUM);
			return Album;
		}
	}

	public String getOrigAlbum() {
		if ((Boolean)(map.get(KEY_TEST_MODE))){
			String OrigAlbum = (String) map.get(KEY_TEST_PICASA_ORIG_ALBUM_NUM);
			return OrigAlbum;
		}else{
			String OrigAlbum = (String) map.get(KEY_PICASA_ORIG_ALBUM_NUM);
			return OrigAlbum;
		}
	}
	/**
	 * Returns null whenever BuiltIn is false, even if a pictures map is stored, so callers must
	 * check for null.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Number[][]> getBuiltInPictures(){
		if((Boolean)map.get(KEY_BUILTIN_PICTURES_ENABLED))
			return (Map<String, Number[][]>) map.get(KEY_BUILT_IN_PICURES);
		else
			return null;
	}
	
	/**
	 * Returns the boxed flag, so an absent key gives null here instead of an exception.
	 */
	public Boolean getIsBuiltinEnabled(){
			return (Boolean)map.get(KEY_BUILTIN_PICTURES_ENABLED);
	
	}
	
	public CatalogItem GetCatalogs(){
		CatalogItem root = (CatalogItem)map.get(KEY_CATALOGS);
		return root;
	}
	
	public GallerySpinnerAdapter getTypeAdapter(){
		GallerySpinnerAdapter adapter = (GallerySpinnerAdapter)map.get(KEY_TYPE_SPINNER_ADAPTER);
		return adapter;
	}
	public GallerySpinnerAdapter getThemeAdapter(){
		GallerySpinnerAdapter adapter = (GallerySpinnerAdapter)map.get(KEY_THEME_SPINNER_ADAPTER);
		return adapter;
	}
	
	public int getMaxGridRaws(){
		return (Integer)map.get(KEY_GALLERY_MAX_GRID_RAWS);
	}	
	
	public int getImagicSendConst(){
		return (Integer)map.get(KEY_iMAGIC_HELPER_CONST);
	}
	
	/**
	 * Loads the class by its fully qualified name; if it is not found, the trace is printed and
	 * null is returned. If the key is absent, Class.forName receives null and throws
	 * NullPointerException.
	 */
	public Class getStartAcitivityClass(){
		Class activityClass = null;
		String activityClassName = (String)map.get(KEY_START_ACTIVITY_CLASS);
		try {
			activityClass = Class.forName(activityClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return activityClass;
	}
	
	public boolean getTypeBlock(){
		return (Boolean)map.get(KEY_BLOCK_TYPES);
	}
	
	/**
	 * The map holds a string resource id, not the text; it is resolved through the Context saved
	 * by the constructor.
	 */
	public String getTitleImageDescription(){
		int resource = (Integer)map.get(KEY_TITLE_IMAGE_DESCRIPTION);
		return context.getString(resource);
	}
	/**
	 * Unlike the start activity, which is stored as a name, this entry is stored as a Class object
	 * and is cast directly.
	 */
	public Class getForceSorter(){
		return (Class)map.get(KEY_FORCE_SORTER_CLASS);
	}
}
