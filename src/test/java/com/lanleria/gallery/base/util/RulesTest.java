/*
 * Unit tests of the gallery's ordering and lookup rules: SortByRating's quicksort, the default
 * force sorter's filtering of an album by the type and theme in each summary, and CatalogsEnum
 * lookup by id.
 */
package com.lanleria.gallery.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;
import com.lanleria.sgallery.constants.CatalogsEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void sortByRatingOrdersAscending() {
		// Includes a duplicate 2.5 and a 0; each item keeps its original index in i, so the sorted
		// ratings are read back through it.
		float[] ratings = { 3, 1, 2.5f, 1.5f, 2.5f, 0 };
		SortByRating[] items = new SortByRating[ratings.length];
		for (int i = 0; i < ratings.length; i++) {
			items[i] = new SortByRating(i, ratings[i]);
		}
		// Both bounds are inclusive, so the last index is length - 1.
		SortByRating.quicksort(items, 0, items.length - 1);
		float[] sorted = new float[items.length];
		for (int i = 0; i < items.length; i++) {
			sorted[i] = ratings[items[i].i];
		}
		assertArrayEquals(new float[] { 0, 1, 1.5f, 2.5f, 2.5f, 3 }, sorted, 0);
	}

	@Test
	public void theDefaultForceSorterKeepsOneCatalogsPicturesByTypeOrTheme() {
		GallerySettings settings = new GallerySettings(RuntimeEnvironment.getApplication());
		assertEquals(titles("iMagic type"), sorted("imag", settings));
		// In these summaries the third double-separated field holds type and theme: imag keeps
		// only the entry with type 0, and hld keeps both entries with theme 4; original, whose
		// summary is just 0, and other drop out.
		assertEquals(titles("iMagic type", "holidays theme"), sorted("hld", settings));
	}

	@Test
	public void aCatalogIsFoundByItsId() {
		// findById is called on DEFAULT and must return the catalog whose id it is given.
		assertEquals(CatalogsEnum.HUMOR, CatalogsEnum.DEFAULT.findById(CatalogsEnum.HUMOR.getId()));
	}

	private static List<String> sorted(String catalog, GallerySettings settings) {
		List<PhotoEntry> album = new ArrayList<PhotoEntry>();
		album.add(photo("original", "0"));
		album.add(photo("iMagic type", "n#63##63#pet#63#user#63##63#0#63#4#63##63#n#63##63#none#63##63#1"));
		album.add(photo("holidays theme", "n#63##63#pet#63#user#63##63#1#63#4#63##63#n#63##63#none#63##63#2"));
		album.add(photo("other", "n#63##63#pet#63#user#63##63#2#63#5#63##63#n#63##63#none#63##63#3"));
		// forceSort changes the list in place, so the titles are read from it afterwards.
		ForceSorterFactory.createForceSorter(RuntimeEnvironment.getApplication(), settings)
				.forceSort(catalog, album, "#63#", "#63##63#", settings);
		List<String> titles = new ArrayList<String>();
		for (PhotoEntry photo : album) {
			titles.add(photo.title);
		}
		return titles;
	}

	private static List<String> titles(String... titles) {
		return java.util.Arrays.asList(titles);
	}

	private static PhotoEntry photo(String title, String summary) {
		PhotoEntry photo = new PhotoEntry();
		photo.title = title;
		photo.summary = summary;
		return photo;
	}
}
