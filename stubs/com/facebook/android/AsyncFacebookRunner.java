/*
 * Stand-in for the Facebook Android SDK's asynchronous Graph API runner: runs the stand-in's
 * requests on a thread of their own.
 */
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(facebook.request(graphPath));
				} catch (IOException e) {
					listener.onError(e.getMessage());
				}
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response);

		void onError(String error);
	}
}
