package com.lanleria.android.common.apps;

/**
 * The constants an image is sent to the maker's image applications with.
 */
public class SendImageToIMagicHelper {
	/** The extra that tells the image application who sent the image. */
	public static final String SENDER_KEY = "sender";
	private static final int I_GALLERY_CONST = 3;
	private static final int RUN_APP_CONST = 1001;

	/** The id this gallery sends with an image. */
	public static int getIGalleryConst() {
		return I_GALLERY_CONST;
	}

	/** The request code of "run an image application for result". */
	public static int getRunAppConst() {
		return RUN_APP_CONST;
	}
}
