package com.lanleria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.api.client.http.InputStreamContent;
import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.common.settings.ApplicationSettingsFactory;
import com.lanleria.gallery.base.imageloader.InternetImagesLoader;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaClient;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaLogin;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaUrl;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;
import com.lanleria.picasacommon.google.api.services.picasa.model.TagEntry;
import com.lanleria.stubs.picasa.PicasaServer;

import org.junit.rules.ExternalResource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the Picasa replacement server for a test and puts pictures into it the way
 * FacebookMenu writes them.
 */
public class GalleryTesting {
	public static final String ALBUM = "5821781714512022529";
	/**
	 * A single separator splits a field's parts, and a doubled one splits fields.
	 */
	public static final String SEPARATOR = "#63#";
	private static PicasaServer server;

	/** The rule of a test that runs against the server: a new one for each test, and a loader that signs in to it anew. */
	public static class Server extends ExternalResource {
		@Override
		protected void before() throws Exception {
			// The server starts first so the property names it before the loader signs in again.
			startServer();
			resetLoader();
		}

		@Override
		protected void after() {
			stopServer();
		}
	}

	/** A new, empty server on loopback; picasa.server names it from now on. */
	public static void startServer() throws Exception {
		server = PicasaServer.start();
		// Set on every start, as each new server may have another address.
		System.setProperty(PicasaUrl.SERVER_PROPERTY, server.getUrl());
	}

	/** The loader signs in anew at its next use. */
	public static void resetLoader() throws Exception {
		Field instance = Class.forName(InternetImagesLoader.class.getName() + "$SingletonHolder")
				.getField("instance");
		instance.setAccessible(true);
		// Clears the singleton, so the next getInstance builds a loader that signs in to the
		// current server.
		instance.set(null, null);
	}

	/** Stops the server; picasa.server still names its address, where nothing answers now. */
	public static void stopServer() {
		// Needs startServer first; the field is null before that.
		server.stop();
	}

	/** sGallery's own settings map, for a test that changes one setting. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> settings(android.content.Context context) {
		return (Map<String, Object>) ApplicationSettingsFactory.createApplicationSettings(context)
				.getSettings().get(ApplicationParams.EXTRA_PARAMS);
	}

	public static PicasaClient client() throws IOException {
		// Every call signs in again with the fixed test account.
		return PicasaLogin.createClient("tester@mail.example", "secret");
	}

	/** Uploads a picture into the main album as FacebookMenu does, with the given tags. */
	public static PhotoEntry upload(String title, String petName, int typeId, int themeId, long timestamp,
			String... tags) throws IOException {
		PhotoEntry photo = new PhotoEntry();
		photo.title = title;
		// Example: upload("t", "Rex", 0, 4, 7) gives
		// n#63##63#Rex#63#tester#63##63#0#63#4#63##63#n#63##63#none#63##63#7.
		photo.summary = "n" + SEPARATOR + SEPARATOR + petName + SEPARATOR + "tester" + SEPARATOR + SEPARATOR
				+ typeId + SEPARATOR + themeId + SEPARATOR + SEPARATOR + "n" + SEPARATOR + SEPARATOR + "none"
				+ SEPARATOR + SEPARATOR + timestamp;
		PicasaClient client = client();
		photo = client.executeInsertPhotoEntryWithMetadata(photo,
				PicasaUrl.relativeToRoot("feed/api/user/default/albumid/" + ALBUM),
				new InputStreamContent("image/png", new ByteArrayInputStream(png(Color.RED))));
		for (String tag : tags) {
			TagEntry entry = new TagEntry();
			entry.title = tag;
			// Tags go to the feed of the inserted photo, so the insert must come first.
			client.executeInsertTagEntry(entry, new PicasaUrl(photo.getFeedLink()));
		}
		return photo;
	}

	public static byte[] png(Color color) throws IOException {
		// A solid 40 by 30 image, so pictures of different colours give different bytes.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 40, 30);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Runs the main looper and waits for the background tasks until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits at most 15 s, then fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			// Advances the main looper by 10 ms, then sleeps, so that background threads can
			// progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
