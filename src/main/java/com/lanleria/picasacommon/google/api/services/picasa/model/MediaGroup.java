/*
 * Maps the media:group element to its single media:content child.
 */
package com.lanleria.picasacommon.google.api.services.picasa.model;

import com.google.api.client.util.Key;

public class MediaGroup {

	@Key("media:content")
	public MediaContent content;
}
