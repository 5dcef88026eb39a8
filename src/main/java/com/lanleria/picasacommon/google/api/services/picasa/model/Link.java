/*
 * Maps an Atom link's href and rel attributes; find returns the href of the first link whose rel
 * matches, or null.
 */
package com.lanleria.picasacommon.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class Link {

	@Key("@href")
	public String href;

	@Key("@rel")
	public String rel;

	static String find(List<Link> links, String rel) {
		if (links != null) {
			for (Link link : links) {
				if (rel.equals(link.rel)) {
					return link.href;
				}
			}
		}
		return null;
	}
}
