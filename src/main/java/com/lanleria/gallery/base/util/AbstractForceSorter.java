package com.lanleria.gallery.base.util;

import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;

import java.util.List;

/**
 * Keeps, in place, the pictures of a whole album that belong to one catalog,
 * when the tag query of that catalog returned nothing.
 */
public abstract class AbstractForceSorter {
	public abstract void forceSort(String catalogName, List<PhotoEntry> photos,
			String separator, String fieldSeparator, GallerySettings settings);
}
