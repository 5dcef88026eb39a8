/*
 * Maps an album feed's Atom entry elements to a list of photos.
 */
package com.lanleria.picasacommon.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class AlbumFeed {

	@Key("entry")
	public List<PhotoEntry> photos;
}
