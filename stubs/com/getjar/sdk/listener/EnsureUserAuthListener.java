/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 */
package com.getjar.sdk.listener;

import com.getjar.sdk.User;

public interface EnsureUserAuthListener {
	void userAuthCompleted(User user);
}
