/*
 * Fetches the photos of a Picasa album feed for a named catalog, filters and orders them, and
 * serves them to a gallery screen one photo or one fixed-size batch at a time. The constructor
 * reads login, password and album number from GallerySettings and creates a PicasaClient.
 * setUpCatalog then authenticates, loads the feed into albumPhotos, drops entries whose summary is
 * "0", and orders the rest by rating or by a number carried in the summary. The inner
 * PhotoListIterator keeps the single cursor into albumPhotos that the navigation, image and batch
 * methods read and move. increaseCurrentPhotoRating rewrites a photo's title on the server and
 * records the user's mark in ApplicationStorage; setPhotoSizes fills the static sizes used by the
 * bitmap getters, which stay zero until it is called.
 */
package com.lanleria.gallery.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.api.client.googleapis.auth.clientlogin.ClientLogin;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.util.Data;
import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.util.AbstractForceSorter;
import com.lanleria.gallery.base.util.ApplicationStorage;
import com.lanleria.gallery.base.util.ForceSorterFactory;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaClient;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaLogin;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaUrl;
import com.lanleria.picasacommon.google.api.services.picasa.model.AlbumFeed;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InternetImagesLoader implements PicturesLoader {

	private static final String TAG = "MobGalleryBaseImagesLoader";

	public static final int REQUEST_AUTHENTICATE = 0;
	/**
	 * Set true by initializeAlbumPhotosList only when a non-empty photo list was fetched;
	 * setUpCatalog reports failure while it is false.
	 */
	private boolean initialized = false;
	/**
	 * Set once performAutentification creates a client and never cleared here, so later
	 * openInternetConnection calls skip the login.
	 */
	private boolean authentificated = false;
	GoogleAccountManager accountManager;
	/**
	 * True when the narrow feed request returned no photo list and the whole album was fetched
	 * instead; it makes generateRequestURL use the plain album URL and setUpCatalog filter through
	 * forceDelete.
	 */
	boolean force = false;
	ClientLogin.Response clientLogin = new ClientLogin.Response();

	/**
	 * The list that the iterator walks. It is replaced by each fetch and by reversal, and the
	 * iterator reads this field on every call, so replacing it is enough to retarget navigation.
	 */
	private List<PhotoEntry> albumPhotos = new ArrayList<PhotoEntry>();

	private PhotoListIterator iter = new PhotoListIterator();

	/**
	 * Summary fields are split on the doubled separator and sub-fields on the single one. For
	 * example, a setting of ";" gives ";;".
	 */
	private String separator;
	private String fieldSeparator;
	private Context parent;
	private String catalogName;

	PicasaClient client;
	private ApplicationStorage appData;

	private GallerySettings settings;

	/**
	 * These four sizes are static, so every holder of the singleton shares them.
	 */
	public static int singleWidth;
	public static int singleHeight;
	public static int batchWidth;
	public static int batchHeight;

	private String Login;
	private String Pass;
	private String PicasaAlbumNumber;

	/**
	 * getInstance creates the instance on its first call with that call's context; later calls
	 * return the same object and ignore their context argument.
	 */
	private static class SingletonHolder {
		public static InternetImagesLoader instance;
	}

	/**
	 * initPicasaConstants must run before createClient because it fills Login and Pass. Any
	 * exception is only logged, so fields after the failing step keep their defaults.
	 */
	private InternetImagesLoader(Context context) {
		settings = new GallerySettings(context);
		this.initPicasaConstants();
		try {
			separator = settings.getSeparateSymbol();
			fieldSeparator = separator + separator;
			catalogName = UtilConsts.DEFAULT_ALBUM_NAME;
			parent = context;
			client = PicasaLogin.createClient(Login, Pass);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() == null ? e.getClass().getName() : e.getMessage());
		}
	}

	public static InternetImagesLoader getInstance(Context context) {
		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new InternetImagesLoader(context);
		}
		return SingletonHolder.instance;
	}

	public void setPhotoSizes(int SW, int SH, int BW, int BH) {
		InternetImagesLoader.singleWidth = SW;
		InternetImagesLoader.singleHeight = SH;
		InternetImagesLoader.batchWidth = BW;
		InternetImagesLoader.batchHeight = BH;
	}

	/**
	 * Each call swaps in the given context and a new ApplicationStorage. The vote methods use
	 * appData, so this must run before them.
	 */
	public boolean openInternetConnection(Context context) {
		this.parent = context;
		appData = new ApplicationStorage(parent);
		if (!isAuthentificated()) {
			performAutentification();
		}
		return authentificated;
	}

	/**
	 * Returns false when login fails, the fetch yields nothing, or any step throws. A new catalog
	 * name resets the cursor to 0. For the recent catalog only the last 1000 entries are kept and
	 * their order is reversed. The top catalog is always sorted by rating, whatever Rating says.
	 */
	@Override
	public boolean setUpCatalog(String AccName,
			Context context, boolean Rating) {
		boolean result = true;
		if (!openInternetConnection(context)) {
			result = false;
		} else {
			try {
				if ((getCatalogName() == null)
						|| (!getCatalogName().equals(AccName))) {
					setCatalogName(AccName);
					setCurrentImageNumber(0);
				}
				initializeAlbumPhotosList();
				if (!isInitialized()) {
					result = false;
				} else if (!force) {
					if (catalogName.equals(UtilConsts.RECENT_CATALOG)) {
						int size = albumPhotos.size();
						// Example: with 1500 photos, subList(500, 1500) keeps the last 1000.
						if (size > 1000) {
							albumPhotos = albumPhotos.subList(size - 1000,
									size);
							size = albumPhotos.size();
						}
						deleteOriginals();
						albumPhotos = sortReverse(albumPhotos, size);
					} else {
						deleteOriginals();
						if (catalogName.equals(UtilConsts.TOP_CATALOG)) {
							sortIt(albumPhotos, true);
						} else {
							sortIt(albumPhotos, Rating);
						}
					}
				} else {
					int size = albumPhotos.size();
					if (size > 1000) {
						albumPhotos = albumPhotos.subList(size - 1000,
								size);
						size = albumPhotos.size();
					}
					forceDelete();
					sortIt(albumPhotos, Rating);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() == null ? e.getClass().getName() : e
						.getMessage());
				result = false;
			}
		}
		return result;
	}

	/**
	 * Bubble sort in place, highest key first, with quadratic cost. With Rating the key is the
	 * average mark from the title. Otherwise it is the last summary field when there are five or
	 * more fields, the second when there are exactly two, and 0 otherwise. Example: summary
	 * "a;;b;;c;;d;;42" with ";;" gives key 42. A non-numeric key throws NumberFormatException,
	 * which setUpCatalog catches and reports as false.
	 */
	private void sortIt(List<PhotoEntry> album, boolean Rating) {
		if (Rating) {
			for (int i = album.size() - 1; i >= 0; i--) {
				for (int j = 0; j < i; j++) {
					float left = parseRatings(album.get(j).title)[1]
							.floatValue();
					float right = parseRatings(album.get(j + 1).title)[1]
							.floatValue();
					if (left < right) {
						PhotoEntry mem = album.get(j + 1);
						album.set(j + 1, album.get(j));
						album.set(j, mem);
					}
				}
			}
		} else {
			for (int i = album.size() - 1; i >= 0; i--) {
				for (int j = 0; j < i; j++) {
					Long left = 0L;
					Long right = 0L;
					String[] splitted;
					splitted = album.get(j).summary.split(fieldSeparator);
					if (splitted.length >= 5) {
						left = Long.valueOf(splitted[splitted.length - 1]);
					}
					if (splitted.length == 2) {
						left = Long.valueOf(splitted[1]);
					}
					splitted = album.get(j + 1).summary.split(fieldSeparator);
					if (splitted.length >= 5) {
						right = Long.valueOf(splitted[splitted.length - 1]);
					}
					if (splitted.length == 2) {
						right = Long.valueOf(splitted[1]);
					}
					if (left < right) {
						PhotoEntry mem = album.get(j + 1);
						album.set(j + 1, album.get(j));
						album.set(j, mem);
					}
				}
			}
		}

	}

	/**
	 * Builds a fresh ArrayList in reverse order, so the result no longer depends on a subList view
	 * of the feed list.
	 */
	private List<PhotoEntry> sortReverse(List<PhotoEntry> album, int size) {
		List<PhotoEntry> reversedAlbum = new ArrayList<PhotoEntry>();
		for (int i = album.size() - 1; i >= 0; i--) {
			reversedAlbum.add(album.get(i));
		}
		return reversedAlbum;
	}

	public boolean isAuthentificated() {
		return authentificated;
	}

	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public String getCatalogName() {
		return catalogName;
	}

	@Override
	public boolean setCatalogName(String name) {
		catalogName = name;
		return true;
	}

	/**
	 * Accepts only an existing index. With 10 photos, 10 returns false and leaves the cursor where
	 * it was.
	 */
	@Override
	public boolean setCurrentImageNumber(int newImageNumber) {
		boolean result;
		if (newImageNumber < albumPhotos.size() && newImageNumber >= 0) {
			iter.setPhotoListPos(newImageNumber);
			result = true;
		} else
			result = false;
		return result;
	}

	@Override
	public int getCurrentImageNumber() {
		return iter.getPhotoListPos();
	}

	/**
	 * Opens and closes the storage around a single lookup keyed by the numeric photo id.
	 */
	public boolean isVotedPhoto(PhotoEntry photo) {
		appData.open();
		boolean res = appData.isAlreadyVotedPhoto(getPhotoEntryId(photo));
		appData.close();
		return res;
	}

	/**
	 * An index outside the list counts as already voted, so callers treat it as not votable.
	 */
	public boolean isVotedPhoto(int photoNum) {
		return photoNum < 0 || photoNum >= albumPhotos.size() ? true
				: isVotedPhoto(albumPhotos.get(photoNum));
	}

	/**
	 * Returns 0 for an index outside the list without touching the storage.
	 */
	public int getUserMark(int photoNum) {
		if (photoNum < 0 || photoNum >= albumPhotos.size()) {
			return 0;
		}
		appData.open();
		int userMark = appData.getUserMark(getPhotoEntryId(albumPhotos
				.get(photoNum)));
		appData.close();
		return userMark;
	}

	/**
	 * Searches the first link's href for "photoid/" followed by digits and drops the 8-character
	 * prefix. For example, ".../photoid/12345?x" gives "12345". Returns null when there is no
	 * match.
	 */
	public String getPhotoEntryId(PhotoEntry photo) {
		String feed = photo.links.get(0).href;
		String res = null;
		Pattern photoIdPattern = Pattern.compile("photoid/[0-9]+");
		Matcher m = photoIdPattern.matcher(feed);
		if (m.find()) {
			String temp = m.group();
			Log.d(TAG, temp);
			res = temp.substring(8);
		}
		return res;
	}

	@Override
	public int getCurrentBatchBeginning() {
		return iter.getCurrentBatchBeginning();
	}

	@Override
	public void jumpToCurrentBatchBeginning() {
		iter.jumpToCurrentBatchBeginning();
	}

	@Override
	public void jumpToNextBatchBeginning() {
		iter.jumpToNextBatchBeginning();
	}

	@Override
	public void jumpToPreviousBatchBeginning() {
		iter.jumpToPreviousBatchBeginning();
	}

	@Override
	public void jumpToBegining() {
		iter.setPhotoListPos(0);
	}

	@Override
	public boolean hasEmptyPhotoSet() {
		return albumPhotos.isEmpty();
	}

	/**
	 * Builds a model without a bitmap for the entry under the cursor and returns null when the
	 * cursor is off the list; the cursor does not move.
	 */
	@Override
	public PetImageElementModel getCurrentImage() {
		PetImageElementModel result;
		if (iter.getCurrentPhotoEntry() != null) {
			PhotoEntry entry =iter.getCurrentPhotoEntry();
			result = getInfoFromPhotoentry(entry);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public PetImageElementModel getCurrentImageInfo() {
		PetImageElementModel result;
		if (iter.hasCurrentPhotoEntry()) {
			PhotoEntry entry = iter.getCurrentPhotoEntry();
			result = getInfoFromPhotoentry(entry);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Resizes the URL to singleHeight before downloading, so the server returns a smaller image
	 * that is then compressed to the single-photo size.
	 */
	@Override
	public Bitmap getCurrentImageBitmap() {
		Bitmap result = null;
		String photoURL = iter.getCurrentPhotoEntryURL();
		if (photoURL != null) {
			photoURL = generateLinkURLwithFixSize(photoURL, singleHeight);
			result = BitmapManager.getCompressedBmpFromInternet(photoURL,
					singleWidth, singleHeight);
		}
		return result;
	}

	// Title has the form "votes::sumOfMarks"; returns {votes, average mark capped at 5}
	private Number[] parseRatings(String photoTitle) {
		Number[] result;

		if (photoTitle != null) {
			String[] ratingsStrs = photoTitle.split(UtilConsts.RATING_PARSE_TEMPLATE);
			result = new Number[] { 0, 0 };
			if (ratingsStrs.length > 0) {
				try {
					result[0] = Integer.parseInt(ratingsStrs[0]);
				} catch (Exception e) {
					result[0] = 0;
				}
			}
			if (ratingsStrs.length > 1) {
				try {
					// A vote count of "0" yields an average of 0 instead of dividing by zero; any
					// parse failure also yields 0.
					if (!ratingsStrs[0].equals("0")) {
						result[1] = Float.parseFloat(ratingsStrs[1])
								/ result[0].floatValue();
					} else {
						result[1] = 0;
					}
				} catch (Exception e) {
					result[1] = 0;
				}
				// Example: 4 votes with a sum of 18 give {4, 4.5}; 2 votes with a sum of 14 give
				// 7, which is stored as 5.
				if (result[1].floatValue() > 5)
					result[1] = 5;
			}
		} else {
			result = new Number[] { 0, 0 };
		}

		return result;
	}

	/**
	 * Reads the entry after the cursor without moving it; getNextImageInfo behaves the same way.
	 */
	@Override
	public PetImageElementModel getNextImage() {
		PetImageElementModel result;
		if (iter.hasNextPhotoEntry()) {
			PhotoEntry entry = iter.getNextPhotoEntry();
			result = getInfoFromPhotoentry(entry);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public PetImageElementModel getNextImageInfo() {
		PetImageElementModel result;
		if (iter.hasNextPhotoEntry()) {
			PhotoEntry entry = iter.getNextPhotoEntry();
			result = getInfoFromPhotoentry(entry);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public Bitmap getNextImageBitmap() {
		Bitmap result;
		if (iter.hasNextPhotoEntry()) {
			String photoURL = iter.getNextPhotoEntryURL();
			photoURL =generateLinkURLwithFixSize(photoURL, singleHeight);
			result = BitmapManager.getCompressedBmpFromInternet(photoURL,
					singleWidth, singleHeight);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Reads the entry before the cursor without moving it, or returns null at position 0.
	 */
	@Override
	public PetImageElementModel getPreviousImage() {
		PetImageElementModel result;
		if (iter.hasPreviousPhotoEntry()) {
			PhotoEntry entry = iter.getPreviousPhotoEntry();
			result = getInfoFromPhotoentry(entry);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public PetImageElementModel getPreviousImageInfo() {
		PetImageElementModel result;
		if (iter.hasPreviousPhotoEntry()) {
			PhotoEntry entry = iter.getPreviousPhotoEntry();
			result = getInfoFromPhotoentry(entry);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public Bitmap getPreviousImageBitmap() {
		Bitmap result;
		if (iter.hasPreviousPhotoEntry()) {
			String photoURL = iter.getPreviousPhotoEntryURL();
			photoURL =generateLinkURLwithFixSize(photoURL, singleHeight);
			result = BitmapManager.getCompressedBmpFromInternet(photoURL,
					singleWidth, singleHeight);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public void stepLeft() {
		iter.stepLeft();
	}

	@Override
	public void stepRight() {
		iter.stepRight();
	}

	@Override
	public boolean canJumpToPreviousBatchBeginning() {
		return iter.canJumpToPreviousBatchBeginning();
	}

	@Override
	public boolean canJumpToNextBatchBeginning() {
		return iter.canJumpToNextBatchBeginning();
	}

	/**
	 * Fills an array of BATCH_SIZE from the start of the next batch, downloading 100-pixel
	 * thumbnails one by one, and leaves the cursor where it is. Slots past the last photo stay
	 * null. The title is passed as the author name. For example, with a batch size of 9, position
	 * 4 and 12 photos, slots 0 to 2 hold photos 9 to 11 and the rest stay null.
	 */
	public PetImageElementModel[] getNextImagesBatch() {
		PetImageElementModel[] result;
		if (canJumpToNextBatchBeginning()) {
			result = new PetImageElementModel[UtilConsts.BATCH_SIZE];
			for (int i = 0; i < UtilConsts.BATCH_SIZE; i++) {
				String photoURL = iter.getPhotoEntryURL(iter
						.getNextBatchBeginning() + i);
				if (photoURL != null) {
					Number[] temp = parseRatings(albumPhotos.get(
							iter.getNextBatchBeginning() + i).title);
					String AuthorName = albumPhotos
							.get(iter.getNextBatchBeginning() + i).title;
					result[i] = new PetImageElementModel(
							BitmapManager.getBmpFromPicasa(generateThumbnailURL(photoURL)),
							temp[0].intValue(), temp[1].floatValue(),
							AuthorName, null, null);
					if (iter.getNextBatchBeginning() + i == albumPhotos.size() - 1)
						break;
				} else {
					break;
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Every index here lies below the current batch start, so the loop normally fills all slots.
	 * It returns null while the cursor is still in the first batch.
	 */
	public PetImageElementModel[] getPreviousImagesBatch() {
		PetImageElementModel[] result;
		if (canJumpToPreviousBatchBeginning()) {
			result = new PetImageElementModel[UtilConsts.BATCH_SIZE];
			for (int i = 0; i < UtilConsts.BATCH_SIZE; i++) {
				String photoURL = iter.getPhotoEntryURL(iter
						.getPreviousBatchBeginning() + i);
				if (photoURL != null) {
					Number[] temp = parseRatings(albumPhotos.get(
							iter.getPreviousBatchBeginning() + i).title);
					String AuthorName = albumPhotos
							.get(iter.getPreviousBatchBeginning() + i).title;
					result[i] = new PetImageElementModel(
							BitmapManager.getBmpFromPicasa(generateThumbnailURL(photoURL)),
							temp[0].intValue(), temp[1].floatValue(),
							AuthorName, null, null);
				} else {
					break;
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Unlike the other batch getters, this moves the cursor. It starts at the batch beginning and
	 * steps right after each filled slot, so it ends on the batch's last photo or on the album's
	 * last photo. The array is never null, but its trailing slots can be.
	 */
	@Override
	public PetImageElementModel[] popCurrentImagesBatch() {
		iter.jumpToCurrentBatchBeginning();
		Log.d(TAG, "AlbumFeed size: " + albumPhotos.size());
		PetImageElementModel[] tempList = new PetImageElementModel[UtilConsts.BATCH_SIZE];
		for (int i = 0; i < UtilConsts.BATCH_SIZE; i++) {
			String photoURL = iter.getCurrentPhotoEntryURL();
			if (photoURL != null) {
				Number[] temp = parseRatings(iter.getCurrentPhotoEntry().title);
				String AuthorName = iter.getCurrentPhotoEntry().title;
				tempList[i] = new PetImageElementModel(BitmapManager.getBmpFromPicasa(generateThumbnailURL(photoURL)),temp[0].intValue(), temp[1].floatValue(),
								AuthorName,
								null, null);
			} else {
				break;
			}
			if (iter.hasNextPhotoEntry() && i < UtilConsts.BATCH_SIZE - 1) {
				iter.stepRight();
			} else {
				break;
			}
		}
		return tempList;
	}

	/**
	 * Same behavior as stepRight; StepLeft mirrors stepLeft.
	 */
	public void StepRight() {
		iter.stepRight();
	}

	public void StepLeft() {
		iter.stepLeft();
	}

	/**
	 * A first vote adds the mark and one vote; a repeat vote adds only the change of mark.
	 * Example: a title holding 3 votes and a sum of 12, with an old mark of 2 and a new mark of 5,
	 * becomes 3 votes and 15. The server is patched first, and the local mark is saved only after
	 * that succeeds. Each failure path closes the storage and returns null; success returns the
	 * parsed rating of the title the server sent back.
	 */
	public Number[] increaseCurrentPhotoRating(int newMark) {
		boolean isAlreadyVoted;
		try {
			appData.open();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		PhotoEntry photo = iter.getCurrentPhotoEntry();
		String photoId = getPhotoEntryId(photo);
		isAlreadyVoted = appData.isAlreadyVotedPhoto(photoId);
		int ratingsAdditive = 0;
		int votesAdditive = 0;
		if (!isAlreadyVoted) {
			ratingsAdditive = newMark;
			votesAdditive = 1;
		} else {
			int oldMark = appData.getUserMark(photoId);
			ratingsAdditive = newMark - oldMark;
			votesAdditive = 0;
		}
		Log.d(TAG, photo.links.get(0).href);
		PhotoEntry patched;
		try {
			// Clone through the superclass's clone() so the patch can be computed against the original
			Class<?> superClass = photo.getClass().getSuperclass();
			Method cloneMethod = superClass.getDeclaredMethod("clone");
			cloneMethod.setAccessible(true);
			patched = (PhotoEntry) cloneMethod.invoke(photo);
			// After the deep copy, changing patched.title leaves photo untouched, so the patch
			// carries only the title difference.
			Data.deepCopy(photo, patched);
		} catch (Exception x) {
			StackTraceElement[] stackTrace = x.getStackTrace();
			for (StackTraceElement element : stackTrace) {
				Log.e(TAG, element.toString());
			}
			appData.close();
			return null;
		}
		// With limit 2, everything after the first separator goes into the sum part.
		String[] votesAndMarks = photo.title.split(UtilConsts.RATING_PARSE_TEMPLATE, 2);
		String[] newVotesAndMarks = { (votesAdditive + Integer.parseInt(votesAndMarks[0]))+ "", ratingsAdditive + Integer.parseInt(votesAndMarks[1])+ "" };
		patched.title = newVotesAndMarks[0] + UtilConsts.RATING_PARSE_TEMPLATE + newVotesAndMarks[1];
		try {
			photo = client.executePatchRelativeToOriginal(photo, patched);
			// Puts the server's copy into the list so later reads of this position see the new
			// title.
			albumPhotos.set(iter.getPhotoListPos(), photo);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			StackTraceElement[] stackTrace = e.getStackTrace();
			for (StackTraceElement element : stackTrace) {
				Log.e(TAG, element.toString());
			}
			appData.close();
			return null;
		}
		if (!isAlreadyVoted) {
			if (!appData.savePhotoData(photoId, newMark)) {
				appData.close();
				return null;
			}
		} else {
			if (!appData.updatePhotoData(photoId, newMark)) {
				appData.close();
				return null;
			}
		}
		try {
			appData.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return parseRatings(photo.title);
	}

	/**
	 * force is cleared first so the first request uses the catalog-specific URL. If the feed
	 * carries no photo list, the whole album is fetched with force set. initialized ends false
	 * when both requests give no list or the list is empty.
	 */
	public void initializeAlbumPhotosList() throws IOException {
		force = false;
		PicasaUrl url = generateRequestURL();
		AlbumFeed albFeed = client.executeGetAlbumFeed(url);
		albumPhotos = albFeed.photos;
		initialized = true;
		if (albumPhotos == null) {
			albumPhotos = new ArrayList<PhotoEntry>();
			force = true;
			url = generateRequestURL();
			albumPhotos = client.executeGetAlbumFeed(url).photos;
			if (albumPhotos == null) {
				initialized = false;
			}
		}
		if (hasEmptyPhotoSet())
			initialized = false;
	}

	/**
	 * Three cases. The recent catalog, or a forced load, asks for the whole album. The top catalog
	 * asks for all of the user's photos, capped at 1000. Any other name asks for the album
	 * filtered by a tag equal to catalogName, also capped at 1000.
	 */
	private PicasaUrl generateRequestURL() {
		String requestStr = "feed/api/user/default";
		if (force) {
			Log.e(TAG, "fast load failed. Froce load started");
		}
		if (catalogName.equals(UtilConsts.RECENT_CATALOG) || force) {
			requestStr += "/albumid/" + PicasaAlbumNumber;
		} else if (catalogName.equals(UtilConsts.TOP_CATALOG)) {
			requestStr += "?max-results=1000";
		} else {
			requestStr += "/albumid/" + PicasaAlbumNumber;
			requestStr += "?tag=" + catalogName + "&max-results=1000";
		}

		return PicasaUrl.relativeToRoot(requestStr);
	}

	private String generateThumbnailURL(String photoUrl) {
		return generateLinkURLwithFixSize(photoUrl, 100);
	}

	/**
	 * Inserts "/s<size>" before the last path segment. Example: ".../abc/photo.jpg" with 100
	 * becomes ".../abc/s100/photo.jpg". A URL without a slash makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private static String generateLinkURLwithFixSize(String photoUrl, int size) {
		int lastSlashIndex = photoUrl.lastIndexOf("/");
		return photoUrl.substring(0, lastSlashIndex) + "/s" + size
				+ photoUrl.substring(lastSlashIndex);
	}

	/**
	 * Only IOException is caught; it leaves the flag false so openInternetConnection returns
	 * false.
	 */
	public void performAutentification() {
		try {
			client = PicasaLogin.createClient(Login, Pass);
			authentificated = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean atBeginning() {
		return iter.getPhotoListPos() <= 0;
	}

	/**
	 * On an empty list, size minus one is -1, so this returns true.
	 */
	@Override
	public boolean atEnd() {
		return iter.getPhotoListPos() >= albumPhotos.size() - 1;
	}
	
	/**
	 * The value "n" means no stored link and yields null; getInfoFromPhotoentry then falls back to
	 * the entry's media URL.
	 */
	public String genPicasaBitmapLink(String ziplink)
	{
		String baselink = "https://lh5.googleusercontent.com/";
		if(!ziplink.equals("n"))
			return baselink+ziplink+".jpg";
		else
			return null;		
	}

	/**
	 * Expects at least four summary fields: a link key, then pet name and author joined by the
	 * separator, then pet id and theme id joined the same way. Example: "k;;Rex;Ann;;3;7;;x" with
	 * ";" gives pet Rex, author Ann, ids 3 and 7. Both separators reach String.split as regular
	 * expressions. The model carries no bitmap.
	 */
	public PetImageElementModel getInfoFromPhotoentry(PhotoEntry object) {
		PetImageElementModel result;
		String photoURL = object.mediaGroup.content.url;
		String origPhotoURL = null;
		String  AuthorName = null;
		String  PetName = null;
		Number[] temp = null;
		int PetId = 0;
		int ThemeId = 0;
		if(object!=null&&object.summary!="0"){
			temp = parseRatings(object.title);
			String[] splited = object.summary.split(fieldSeparator);
			if (splited.length>=4) {
				origPhotoURL = genPicasaBitmapLink(splited[0]);
				if(origPhotoURL==null)
					origPhotoURL = object.mediaGroup.content.url;
				String[] Info = splited[1].split(separator);
				if(Info.length == 2){
					PetName = Info[0];
					AuthorName = Info[1];
				}
				Info = splited[2].split(separator);
				if(Info.length == 2){
					PetId = Integer.valueOf(Info[0]);
					ThemeId = Integer.valueOf(Info[1]);
				}
			}
		}
		photoURL = generateLinkURLwithFixSize(photoURL, singleHeight);
		if (photoURL != null) {
			result = new PetImageElementModel(null,
					temp[0].intValue(), temp[1].floatValue(),
					AuthorName, PetName, origPhotoURL, PetId, ThemeId);
		} else {
			result = null;
		}
		return result;
		
	}
	
	/**
	 * place counts from the current batch start. The item holds only a 100-pixel thumbnail, with
	 * zero ratings and no names.
	 */
	@Override
	public PetImageElementModel getBatchItem(int place) {
		PetImageElementModel item;
		if(albumPhotos.size()>iter.getCurrentBatchBeginning()+place){
			PhotoEntry entry = albumPhotos.get(iter.getCurrentBatchBeginning()+place);
			String photoURL = entry.mediaGroup.content.url;
			if (photoURL != null) {
				item = new PetImageElementModel(BitmapManager.getBmpFromPicasa(generateThumbnailURL(photoURL)),0, 0,null, null, null);
			} else {
				item = null;
			}
		}
		else
		{
			item = null;
		}
		return item;
	}
	@Override
	public boolean hasNextPhotoEntry(){		
		return iter.hasNextPhotoEntry();
	}
	
	/**
	 * Holds the only cursor into the outer albumPhotos. The setter clamps negative values to 0 but
	 * does not check the upper bound.
	 */
	private class PhotoListIterator {

		private int photoListPos = 0;

		public PhotoListIterator() {
		}

		public int getPhotoListPos() {
			return photoListPos;
		}

		public void setPhotoListPos(int photoListPos) {
			this.photoListPos = (photoListPos < 0) ? 0 : photoListPos;
		}

		public boolean hasNextPhotoEntry() {
			return photoListPos < albumPhotos.size() - 1;
		}

		public String getNextPhotoEntryURL() {
			return hasNextPhotoEntry() ? albumPhotos.get(photoListPos + 1).mediaGroup.content.url
					: null;
		}

		public boolean hasPreviousPhotoEntry() {
			return photoListPos > 0;
		}

		public String getPreviousPhotoEntryURL() {
			return hasPreviousPhotoEntry() ? albumPhotos.get(photoListPos - 1).mediaGroup.content.url
					: null;
		}

		public boolean hasCurrentPhotoEntry() {
			return photoListPos < albumPhotos.size() && photoListPos >= 0;
		}

		public PhotoEntry getCurrentPhotoEntry() {
			return hasCurrentPhotoEntry() ? albumPhotos.get(photoListPos)
					: null;
		}

		public PhotoEntry getPreviousPhotoEntry() {
			return hasPreviousPhotoEntry() ? albumPhotos.get(photoListPos - 1)
					: null;
		}

		public PhotoEntry getNextPhotoEntry() {
			return hasNextPhotoEntry() ? albumPhotos.get(photoListPos + 1)
					: null;
		}

		public String getCurrentPhotoEntryURL() {
			return hasCurrentPhotoEntry() ? albumPhotos.get(photoListPos).mediaGroup.content.url
					: null;
		}

		public void stepLeft() {
			if (hasPreviousPhotoEntry()) {
				photoListPos--;
			}
		}

		public void stepRight() {
			if (hasNextPhotoEntry()) {
				photoListPos++;
			}
		}

		/**
		 * Example: with a batch size of 9, position 13 gives 9.
		 */
		public int getCurrentBatchBeginning() {
			return (photoListPos / UtilConsts.BATCH_SIZE) * UtilConsts.BATCH_SIZE;
		}

		public void jumpToCurrentBatchBeginning() {
			photoListPos = (photoListPos / UtilConsts.BATCH_SIZE) * UtilConsts.BATCH_SIZE;
		}

		/**
		 * True once the position is at least one batch size.
		 */
		public boolean canJumpToPreviousBatchBeginning() {
			return (((photoListPos / UtilConsts.BATCH_SIZE) - 1) * UtilConsts.BATCH_SIZE >= 0);
		}

		/**
		 * Example: batch size 9, 20 photos, position 13: the next start, 18, is below 20, so this
		 * is true.
		 */
		public boolean canJumpToNextBatchBeginning() {
			return (((photoListPos / UtilConsts.BATCH_SIZE) + 1) * UtilConsts.BATCH_SIZE < albumPhotos.size());
		}

		/**
		 * In the first batch the computed start is negative and is clamped to 0. For example,
		 * position 4 with a batch size of 9 gives -9, then 0.
		 */
		public void jumpToPreviousBatchBeginning() {
			if (hasPreviousPhotoEntry()) {
				photoListPos = ((photoListPos / UtilConsts.BATCH_SIZE) - 1) * UtilConsts.BATCH_SIZE;
			}
			photoListPos = Math.max(0, photoListPos);
		}

		/**
		 * Same calculation as jumpToPreviousBatchBeginning, but without moving the cursor.
		 */
		public int getPreviousBatchBeginning() {
			int prevBatchBegin = photoListPos;
			if (hasPreviousPhotoEntry()) {
				prevBatchBegin = ((photoListPos / UtilConsts.BATCH_SIZE) - 1) * UtilConsts.BATCH_SIZE;
			}
			prevBatchBegin = Math.max(0, prevBatchBegin);
			return prevBatchBegin;
		}

		/**
		 * The result is clamped to the last index. On an empty list that sets the position to -1.
		 */
		public void jumpToNextBatchBeginning() {
			if (hasNextPhotoEntry()) {
				photoListPos = ((photoListPos / UtilConsts.BATCH_SIZE) + 1) * UtilConsts.BATCH_SIZE;
			}
			photoListPos = Math.min(albumPhotos.size() - 1, photoListPos);
		}

		/**
		 * Same calculation as jumpToNextBatchBeginning, without moving the cursor; the batch
		 * getters read it for each slot.
		 */
		public int getNextBatchBeginning() {
			int nextBatchBegin = photoListPos;
			if (hasNextPhotoEntry()) {
				nextBatchBegin = ((photoListPos / UtilConsts.BATCH_SIZE) + 1) * UtilConsts.BATCH_SIZE;
			}
			nextBatchBegin = Math.min(albumPhotos.size() - 1, nextBatchBegin);
			return nextBatchBegin;
		}

		/**
		 * Returns null for any index outside the list, which ends the batch loops.
		 */
		public String getPhotoEntryURL(int pos) {
			return (pos >= 0 && pos < albumPhotos.size()) ? albumPhotos.get(pos).mediaGroup.content.url
					: null;
		}
	}

	void initPicasaConstants(){
		Login = settings.getLogin();
		Pass = settings.getPass();
		PicasaAlbumNumber = settings.getAlbum();
	}

	/**
	 * The i-- step re-reads the index that the removal shifted the next entry into, so adjacent
	 * matches are not skipped.
	 */
	void deleteOriginals() {
		for (int i = 0; i < albumPhotos.size(); i++) {
			if (albumPhotos.get(i).summary.equals("0")) {
				albumPhotos.remove(i);
				i--;
			}
		}
	}

	/**
	 * Requests the 2000-pixel variant with caching off and decodes only when the content is an
	 * InputStream. I/O and URL errors are printed and give null.
	 */
	@Override
	public Bitmap getCurrentFullBitmap() {
		PhotoEntry pe = iter.getCurrentPhotoEntry();
		Bitmap bitmap = null;
		try {
			URL img_value = new URL(generateOriginalURL(pe.mediaGroup.content.url));
			URLConnection connection = img_value.openConnection();
			connection.setUseCaches(false);
			Object response = connection.getContent();
			if (response instanceof InputStream) {
				InputStream data = (InputStream) response;
				bitmap = BitmapFactory.decodeStream(data);
				data.close();
			}
		} catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return bitmap;
	}
	
	/**
	 * For catalogs other than top, filtering is delegated to the sorter from ForceSorterFactory,
	 * which receives both separators and the settings. The top catalog only drops the "0" entries.
	 */
	void forceDelete() {
		if (!catalogName.equals(UtilConsts.TOP_CATALOG)) {
			AbstractForceSorter forceSorter = ForceSorterFactory.createForceSorter(parent,settings);
			forceSorter.forceSort(catalogName, albumPhotos, separator, fieldSeparator, settings);
		} else deleteOriginals();
	}
	
	public static String generateOriginalURL(String photoUrl){
		return generateLinkURLwithFixSize(photoUrl, 2000);
	}
	
	@Override
	public String getAppName()
	{
		settings.getAppName();
		return null;
	}

}
