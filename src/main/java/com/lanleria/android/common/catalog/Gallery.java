/*
 * An abstract catalog screen that lays out the children of the current CatalogItem as fixed-size
 * slots under a top panel image. The subclass supplies the data source, the panel image and, per
 * item id, the activity to start and its intent extras. levels works as a stack: onCreate pushes
 * the root, open pushes a folder that has no activity of its own, and onBackPressed pops until
 * only the root remains. Each change calls showLevel to rebuild every slot.
 */
package com.lanleria.android.common.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.android.common.helper.DpHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * A catalog screen: the top panel and the slots of the current level, laid out
 * in columns of at most getMaxRowsInGrid rows.
 */
public abstract class Gallery extends Activity {
	private static final int SLOT_SIZE_DP = 100;

	/**
	 * Set in onCreate before any slot is built, because createSlot reads each picture from it.
	 */
	private DataSource dataSource;
	private FrameLayout slots;
	/** The opened levels, the current one first. */
	private final LinkedList<CatalogItem> levels = new LinkedList<CatalogItem>();

	protected abstract DataSource createDataSource();

	protected abstract int getTopPanelImage();

	protected abstract void fillIntent(Intent intent, long id);

	/**
	 * Returning null means the item has no screen of its own; open then enters it as a folder if
	 * it has children.
	 */
	protected abstract Class<? extends Activity> getActivityOnClick(long id);

	/**
	 * The row limit of the column that position would fall in; showLevel starts a new column once
	 * the current row reaches it.
	 */
	public int getMaxRowsInGrid(int position) {
		return 3;
	}

	/**
	 * A horizontal shift in pixels added to the column offset of the slot at position.
	 */
	public float getDeltaXForSlot(int position) {
		return 0;
	}

	/**
	 * An extra vertical gap in pixels added per row.
	 */
	public float getGridSpacingY() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataSource = createDataSource();
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		ImageView topPanel = new ImageView(this);
		topPanel.setImageResource(getTopPanelImage());
		content.addView(topPanel);
		slots = new FrameLayout(this);
		content.addView(slots);
		setContentView(content);
		// The root must be pushed before showLevel, which peeks the top of levels, and it must
		// have children.
		levels.push(dataSource.getRoot());
		showLevel();
	}

	private void showLevel() {
		slots.removeAllViews();
		// getChildren is null for a leaf, so only items with children may be on top; open pushes
		// nothing else.
		List<CatalogItem> items = levels.peek().getChildren();
		int slotSize = DpHelper.convertToPx(this, SLOT_SIZE_DP);
		int column = 0;
		int row = 0;
		// Fills each column top to bottom. With the default limit of 3 and six items, positions
		// 0–2 take rows 0–2 of column 0, and positions 3–5 take column 1.
		for (int position = 0; position < items.size(); position++) {
			if (row >= getMaxRowsInGrid(position)) {
				column++;
				row = 0;
			}
			View slot = createSlot(items.get(position));
			// x comes from the translation and y from the top margin; for example, position 4 with
			// defaults gets x = slotSize and topMargin = slotSize.
			slot.setTranslationX(column * slotSize + getDeltaXForSlot(position));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(slotSize, slotSize);
			params.topMargin = (int) (row * (slotSize + getGridSpacingY()));
			slots.addView(slot, params);
			row++;
		}
	}

	private View createSlot(final CatalogItem item) {
		LinearLayout slot = new LinearLayout(this);
		slot.setOrientation(LinearLayout.VERTICAL);
		// An item with a null name becomes a blank slot with no views, which still responds to
		// clicks.
		if (item.getName() != null) {
			ImageView picture = new ImageView(this);
			picture.setImageBitmap(dataSource.getPicture(item));
			slot.addView(picture);
			TextView name = new TextView(this);
			name.setText(item.getName());
			slot.addView(name);
		}
		slot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(item);
			}
		});
		return slot;
	}

	private void open(CatalogItem item) {
		// The activity is checked first, so an item that has both an activity and children starts
		// the activity.
		Class<? extends Activity> activityClass = getActivityOnClick(item.getId());
		if (activityClass != null) {
			Intent intent = new Intent(this, activityClass);
			fillIntent(intent, item.getId());
			startActivity(intent);
		} else if (item.getChildren() != null) {
			levels.push(item);
			showLevel();
		}
	}

	@Override
	public void onBackPressed() {
		// The root is never popped; pressing back at the root leaves the screen.
		if (levels.size() > 1) {
			levels.pop();
			showLevel();
		} else {
			super.onBackPressed();
		}
	}
}
