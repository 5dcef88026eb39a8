/*
 * Stand-in for the Facebook Android SDK (sign-in and the Graph API), which can't be had here.
 * Sign-in is refused unless a test's own call opens a session for a user; with one, "me"
 * answers that user and "me/photos" takes the posted picture.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {
	private static String accessToken;
	private static JSONObject user;
	private static final List<Bundle> postedPhotos = new ArrayList<Bundle>();

	public Facebook(String appId) {
	}

	/** A test's own call: the user is signed in with this token from now on. */
	public static void openSession(String token, String id, String firstName, String lastName) {
		try {
			user = new JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		accessToken = token;
		postedPhotos.clear();
	}

	public static void closeSession() {
		accessToken = null;
		user = null;
		postedPhotos.clear();
	}

	/** The parameters of each picture posted to "me/photos". */
	public static List<Bundle> getPostedPhotos() {
		return postedPhotos;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (isSessionValid()) {
			listener.onComplete(new Bundle());
		} else {
			listener.onError("Facebook sign-in is not available");
		}
	}

	public String request(String graphPath) throws IOException {
		Bundle parameters = new Bundle();
		parameters.putString("access_token", accessToken);
		return request(graphPath, parameters, "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		if (accessToken == null || !accessToken.equals(parameters.getString("access_token"))) {
			throw new IOException("No valid Facebook session");
		}
		if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
			return user.toString();
		}
		if ("me/photos".equals(graphPath) && "POST".equals(httpMethod)) {
			postedPhotos.add(parameters);
			return "{\"id\":\"" + postedPhotos.size() + "\"}";
		}
		throw new FileNotFoundException(graphPath);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(String error);
	}
}
