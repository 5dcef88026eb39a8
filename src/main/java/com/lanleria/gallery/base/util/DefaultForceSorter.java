/*
 * Removes, in place, every photo whose summary carries neither the catalog's type id nor its theme
 * id. The ids are found by matching the catalog name against the tags of the settings' type and
 * theme adapters.
 */
package com.lanleria.gallery.base.util;

import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps the pictures whose summary names the catalog's type or theme id, as
 * FacebookMenu writes it: origLink, petname and username, typeId and themeId, ...
 */
public class DefaultForceSorter extends AbstractForceSorter {
	private static final int IDS_FIELD = 2;

	@Override
	public void forceSort(String catalogName, List<PhotoEntry> photos, String separator,
			String fieldSeparator, GallerySettings settings) {
		String typeId = findId(settings.getTypeAdapter(), catalogName);
		String themeId = findId(settings.getThemeAdapter(), catalogName);
		for (Iterator<PhotoEntry> it = photos.iterator(); it.hasNext();) {
			// split treats both separators as regular expressions. With ";" and ",", a summary
			// "link;name;4,7" gives ids ["4", "7"].
			String[] fields = it.next().summary.split(fieldSeparator);
			String[] ids = fields.length > IDS_FIELD ? fields[IDS_FIELD].split(separator) : new String[0];
			// An id that was not found is null, and equals(null) is false, so that test never
			// keeps a photo.
			boolean ofType = ids.length > 0 && ids[0].equals(typeId);
			boolean ofTheme = ids.length > 1 && ids[1].equals(themeId);
			if (!ofType && !ofTheme) {
				it.remove();
			}
		}
	}

	private static String findId(GallerySpinnerAdapter adapter, String tag) {
		// Position 0 is skipped, so the first adapter entry never matches.
		for (int i = 1; i < adapter.getCount(); i++) {
			if (tag.equals(adapter.getItemTag(i))) {
				return String.valueOf(adapter.getItemId(i));
			}
		}
		return null;
	}
}
