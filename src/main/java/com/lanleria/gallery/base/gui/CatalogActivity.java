/*
 * Catalog browser built on the Gallery base. It supplies a data source built from the settings'
 * catalog tree and the package version, plus layout tweaks, and chooses which activity a tapped
 * item opens. Leaf items open the built-in or internet batch view, with the item's tag and name
 * passed in the intent.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.lanleria.android.common.app.App;
import com.lanleria.android.common.catalog.CatalogItem;
import com.lanleria.android.common.catalog.DataSource;
import com.lanleria.android.common.catalog.FakeActivity;
import com.lanleria.android.common.catalog.Gallery;
import com.lanleria.android.common.catalog.LocalCatalogDataSource;
import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;
import com.lanleria.gallery.base.util.ApplicationInitializer;

public class CatalogActivity extends Gallery {
	/**
	 * Static, so the tree loaded on first use is shared by later instances.
	 */
	static CatalogItem root = null;
	GallerySettings settings;
	
	@Override
	protected DataSource createDataSource() {
		int versionCode = 0;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			// Left at 0 if the package lookup fails.
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// ignore
		}
		DataSource ds = new LocalCatalogDataSource(this, versionCode, this.getApplicationContext().getPackageName(),
				getCatalogItems());
		return ds;
	}

	private CatalogItem getCatalogItems() {

		if (root == null) {

			root = settings.GetCatalogs();
		}
		return root;
	}

	@Override
	protected int getTopPanelImage() {
		return settings.getTopPanelResId();
	}

	/**
	 * Both click handlers read root directly, so getCatalogItems must have run first; unknown ids
	 * add nothing or return null.
	 */
	@Override
	protected void fillIntent(Intent intent, long id) {
		CatalogItem item = root.getById(id);
		if (item != null) {

			intent.putExtra(UtilConsts.LOADER_KEY, item.getTag());
			intent.putExtra(UtilConsts.CATALOG_NAME_KEY, item.getName());
		}
	}

	@Override
	protected Class<? extends Activity> getActivityOnClick(long id) {
		CatalogItem item = root.getById(id);
		if (item != null) {
			// An image id of -1 opens FakeActivity. Items with children return null.
			if (item.getImageId() == -1)
				return FakeActivity.class;
			else {
				if (item.getChildren() == null)
					return getClassForCategory(item.getTag());
				else
					return null;
			}

		}
		return null;
	}

	/**
	 * The tag is ignored; any built-in catalog on the device selects the built-in view for every
	 * category.
	 */
	protected Class<? extends Activity> getClassForCategory(String tag) {
		if (BuiltInCatalogs
				.existsCatalog(this.getApplicationContext()) == true) {
	// if there is at least 1 category in catalogs directory that means that builtin images available		
			return BatchViewBuiltInActivity.class;
		} else
			return BatchViewInternetActivity.class;
	}
	
	@Override
	public int getMaxRowsInGrid(int position){
		return settings.getMaxGridRaws();
	}	

	/**
	 * Shifts slot 5 right by 10 and slot 2 left by 50, scaled by density; at density 2 these are
	 * 20 and -100.
	 */
	@Override
	public float getDeltaXForSlot(int position) {
		if (position == 5)
			return 10 * App.PIXEL_DENSITY;
		if (position == 2)
			return -50 * App.PIXEL_DENSITY;
		return 0;
	}	

	@Override
	public float getGridSpacingY() {
		return 40;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// settings is assigned before super.onCreate because several overrides read it and would
		// fail on null.
		settings = new GallerySettings(this);
		super.onCreate(savedInstanceState);
		ApplicationInitializer.initApplication(this);	
	}

}
