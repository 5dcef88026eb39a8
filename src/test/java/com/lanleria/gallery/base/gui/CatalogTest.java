/*
 * Walks the SGallery catalog built on Gallery. It goes from the start screen's catalog button into
 * CatalogActivity, then through the top-level and Applications slots. It checks that the blank
 * slot starts FakeActivity and that back moves up a level. A category leaf must start the batch
 * screen with loader and catName extras. The second test checks that built-in picture screens are
 * chosen only after BuiltInCatalogs.initialize.
 */
package com.lanleria.gallery.base.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.android.common.catalog.FakeActivity;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Test
	public void catalogOpensFoldersLeavesAndTheBlankSlot() {
		Activity start = Robolectric.buildActivity(com.lanleria.sgallery.StartActivity.class).setup().get();
		start.findViewById(com.lanleria.sgallery.R.id.CatalogButton).performClick();
		Intent catalogIntent = shadowOf(start).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), catalogIntent.getComponent().getClassName());
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, catalogIntent).setup().get();

		assertTrue(((ImageView) content(catalog).getChildAt(0)).getDrawable() != null);
		assertEquals(Arrays.asList("TOP", "iMagic", "Applications", "RECENT", "iMontage", "Themes"),
				slotNames(catalog));
		View thirdRow = slots(catalog).getChildAt(2);
		// The third slot must have a height and end within the slot frame.
		assertTrue(thirdRow.getHeight() > 0 && thirdRow.getY() + thirdRow.getHeight() <= slots(catalog).getHeight());

		slot(catalog, "Applications").performClick();
		// The "" entry is a blank slot: its item has no name, so the slot holds no views.
		assertEquals(Arrays.asList("Face in card", "iCollage", "", "iMontage", "iMagic"), slotNames(catalog));
		// Clicking the blank slot at index 2 starts FakeActivity.
		slots(catalog).getChildAt(2).performClick();
		assertEquals(FakeActivity.class.getName(),
				shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());

		// Back from Applications returns to the top level without finishing the screen.
		catalog.onBackPressed();
		assertEquals("TOP", slotNames(catalog).get(0));
		assertFalse(catalog.isFinishing());
		slot(catalog, "RECENT").performClick();
		Intent batch = shadowOf(catalog).getNextStartedActivity();
		assertEquals(BatchViewInternetActivity.class.getName(), batch.getComponent().getClassName());
		assertEquals("update", batch.getStringExtra("loader"));
		assertEquals("RECENT", batch.getStringExtra("catName"));

		// Back at the root finishes the screen.
		catalog.onBackPressed();
		assertTrue(catalog.isFinishing());
	}

	@Test
	public void builtInPicturesAreOffInSGalleryUntilInitialized() {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		// Before initialization there is no built-in catalog, so "top" maps to the Internet
		// screen; afterwards it maps to the built-in one.
		assertFalse(BuiltInCatalogs.existsCatalog(catalog));
		assertEquals(BatchViewInternetActivity.class, catalog.getClassForCategory("top"));

		BuiltInCatalogs.initialize(catalog);
		assertEquals(BatchViewBuiltInActivity.class, catalog.getClassForCategory("top"));
	}

	static ViewGroup content(Activity activity) {
		// The first child of the content view is Gallery's vertical layout; its child 0 is the top
		// panel and child 1 is the slot frame.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static ViewGroup slots(Activity activity) {
		return (ViewGroup) content(activity).getChildAt(1);
	}

	static List<String> slotNames(Activity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < slots(activity).getChildCount(); i++) {
			LinearLayout slot = (LinearLayout) slots(activity).getChildAt(i);
			// In a named slot, child 1 is the label TextView after the picture; a blank slot has
			// no children and reads as "".
			names.add(slot.getChildCount() == 0 ? "" : ((TextView) slot.getChildAt(1)).getText().toString());
		}
		return names;
	}

	static View slot(Activity activity, String name) {
		// When no slot has that name, indexOf gives -1.
		return slots(activity).getChildAt(slotNames(activity).indexOf(name));
	}
}
