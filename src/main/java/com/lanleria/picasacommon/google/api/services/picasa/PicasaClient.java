/*
 * Wraps the Picasa Web Albums Data API over a single HttpRequestFactory. The constructor's
 * initializer gives every request the application name, GData version 2, an Atom parser over
 * DICTIONARY, and an interceptor that adds the ClientLogin authorization and then applies the
 * method override. Each execute method builds a GET, a POST or a PATCH and parses the Atom reply
 * into the matching model class. The methods read an album feed, upload a photo with its metadata,
 * add a tag, and patch a photo.
 */
package com.lanleria.picasacommon.google.api.services.picasa;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.googleapis.auth.clientlogin.ClientLogin;
import com.google.api.client.googleapis.xml.atom.AtomPatchRelativeToOriginalContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.MultipartRelatedContent;
import com.google.api.client.http.xml.atom.AtomContent;
import com.google.api.client.http.xml.atom.AtomParser;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.lanleria.picasacommon.google.api.services.picasa.model.AlbumFeed;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;
import com.lanleria.picasacommon.google.api.services.picasa.model.TagEntry;

import java.io.IOException;

/**
 * The calls of the Picasa Web Albums Data API (GData Atom, version 2) that the gallery makes.
 */
public class PicasaClient {
	static final String APPLICATION_NAME = "Lanleria-sGallery/1.0";
	/**
	 * The prefix map is shared by the parser and by every Atom body written here, so element names
	 * match on both sides; "" is the default namespace.
	 */
	static final XmlNamespaceDictionary DICTIONARY = new XmlNamespaceDictionary()
			.set("", "http://www.w3.org/2005/Atom")
			.set("gd", "http://schemas.google.com/g/2005")
			.set("gphoto", "http://schemas.google.com/photos/2007")
			.set("media", "http://search.yahoo.com/mrss/")
			.set("openSearch", "http://a9.com/-/spec/opensearch/1.1/");

	private final HttpRequestFactory requestFactory;

	PicasaClient(HttpTransport transport, final ClientLogin.Response authorization) {
		// One override object serves every request the factory builds.
		final MethodOverride methodOverride = new MethodOverride();
		requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {
			public void initialize(HttpRequest request) {
				GoogleHeaders headers = new GoogleHeaders();
				headers.setApplicationName(APPLICATION_NAME);
				headers.gdataVersion = "2";
				request.setHeaders(headers);
				request.addParser(new AtomParser(DICTIONARY));
				request.setInterceptor(new HttpExecuteInterceptor() {
					public void intercept(HttpRequest request) throws IOException {
						authorization.intercept(request);
						// PATCH goes as POST with X-HTTP-Method-Override
						methodOverride.intercept(request);
					}
				});
			}
		});
	}

	public AlbumFeed executeGetAlbumFeed(PicasaUrl url) throws IOException {
		return requestFactory.buildGetRequest(url).execute().parseAs(AlbumFeed.class);
	}

	public PhotoEntry executeInsertPhotoEntryWithMetadata(PhotoEntry photo, PicasaUrl albumFeedUrl,
			InputStreamContent content) throws IOException {
		// The upload goes as multipart/related: the Atom entry with the metadata first, then the
		// image bytes.
		MultipartRelatedContent multipart = new MultipartRelatedContent(
				AtomContent.forEntry(DICTIONARY, photo), content);
		HttpRequest request = requestFactory.buildPostRequest(albumFeedUrl, multipart);
		// The multipart request is sent with a MIME-Version header of 1.0.
		request.getHeaders().setMimeVersion("1.0");
		return request.execute().parseAs(PhotoEntry.class);
	}

	public TagEntry executeInsertTagEntry(TagEntry tag, PicasaUrl photoFeedUrl) throws IOException {
		return requestFactory.buildPostRequest(photoFeedUrl, AtomContent.forEntry(DICTIONARY, tag))
				.execute().parseAs(TagEntry.class);
	}

	public PhotoEntry executePatchRelativeToOriginal(PhotoEntry original, PhotoEntry patched)
			throws IOException {
		// The body holds only the fields that differ between original and patched, and it goes to
		// the patched entry's edit link.
		AtomPatchRelativeToOriginalContent content = new AtomPatchRelativeToOriginalContent(DICTIONARY,
				original, patched);
		return requestFactory.buildPatchRequest(new GenericUrl(patched.getEditLink()), content)
				.execute().parseAs(PhotoEntry.class);
	}
}
