/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 * No GetJar user ever signs in.
 */
package com.getjar.sdk;

import com.getjar.sdk.listener.EnsureUserAuthListener;

public class UserAuth {

	public UserAuth(GetJarContext getJarContext) {
	}

	public void ensureUserAsync(String title, EnsureUserAuthListener listener) {
	}
}
