/*
 * Wraps a list of catalogs for a spinner, using each catalog's id as the item id and showing its
 * name from a string resource.
 */
package com.lanleria.gallery.base.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the names of catalogs in a spinner.
 */
public class GallerySpinnerAdapter extends BaseAdapter {
	private final Context context;
	private final List<? extends CatalogInterface> catalogs;

	public GallerySpinnerAdapter(Context context, List<? extends CatalogInterface> catalogs) {
		this.context = context;
		this.catalogs = catalogs;
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public Object getItem(int position) {
		return catalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// This is the catalog's own id, not the position, which DefaultForceSorter compares with
		// the ids in the photo summaries.
		return catalogs.get(position).getId();
	}

	public String getItemTag(int position) {
		return catalogs.get(position).getTag();
	}

	/**
	 * Returns 0 both for a match at the first position and for no match at all.
	 */
	public int getPositionOfItemWithId(int id) {
		for (int i = 0; i < catalogs.size(); i++) {
			if (catalogs.get(i).getId() == id) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused. A new one takes the parent's context when there is a
		// parent, and the stored context otherwise.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: new TextView(parent != null ? parent.getContext() : context);
		view.setText(context.getString(catalogs.get(position).getNameResId()));
		return view;
	}
}
