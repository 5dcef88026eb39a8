/*
 * Holds Atom entry fields filled through the client library's Key mapping, and finds the feed or
 * edit URL among the entry's links by its rel value.
 */
package com.lanleria.picasacommon.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * An Atom entry of Picasa.
 */
public class Entry implements Cloneable {
	private static final String FEED_REL = "http://schemas.google.com/g/2005#feed";
	private static final String EDIT_REL = "edit";

	@Key
	public String title;

	@Key
	public String summary;

	@Key
	public String updated;

	@Key("link")
	public List<Link> links;

	@Override
	protected Entry clone() {
		try {
			// Object.clone makes a shallow copy, so the links list is shared with the original.
			return (Entry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getFeedLink() {
		return Link.find(links, FEED_REL);
	}

	public String getEditLink() {
		return Link.find(links, EDIT_REL);
	}
}
