package com.lanleria.gallery.base.util;

/**
 * A catalog that a picture can be uploaded to: its name, tag and id.
 */
public interface CatalogInterface {
	int getNameResId();

	String getTag();

	int getId();

	CatalogInterface findById(int id);
}
