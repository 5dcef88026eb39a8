/*
 * An Atom entry that also carries the photo's media:group element.
 */
package com.lanleria.picasacommon.google.api.services.picasa.model;

import com.google.api.client.util.Key;

public class PhotoEntry extends Entry {

	@Key("media:group")
	public MediaGroup mediaGroup;
}
