package com.lanleria.android.common.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a catalog tree: a folder with children or a leaf.
 */
public class CatalogItem {
	private final long id;
	private final String name;
	private final String tag;
	private final int imageId;
	private List<CatalogItem> children;

	public CatalogItem(long id, String name, String tag, int imageId) {
		this.id = id;
		this.name = name;
		this.tag = tag;
		this.imageId = imageId;
	}

	public void add(CatalogItem child) {
		if (children == null) {
			children = new ArrayList<CatalogItem>();
		}
		children.add(child);
	}

	/** The item with this id in the whole subtree, or null. */
	public CatalogItem getById(long id) {
		if (this.id == id) {
			return this;
		}
		if (children != null) {
			for (CatalogItem child : children) {
				CatalogItem found = child.getById(id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public int getImageId() {
		return imageId;
	}

	/** The children, or null for a leaf. */
	public List<CatalogItem> getChildren() {
		return children;
	}
}
