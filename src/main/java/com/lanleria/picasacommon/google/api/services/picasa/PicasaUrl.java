package com.lanleria.picasacommon.google.api.services.picasa;

import com.google.api.client.googleapis.GoogleUrl;

/**
 * A URL of the Picasa Web Albums Data API.
 */
public class PicasaUrl extends GoogleUrl {
	/** The system property that names another Picasa server than Google's. */
	public static final String SERVER_PROPERTY = "picasa.server";
	private static final String DEFAULT_SERVER = "https://picasaweb.google.com";

	public PicasaUrl(String url) {
		super(url);
	}

	/** The server: Google's unless the system property picasa.server names another. */
	static String server() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	public static PicasaUrl relativeToRoot(String relativePath) {
		return new PicasaUrl(server() + "/data/" + relativePath);
	}
}
