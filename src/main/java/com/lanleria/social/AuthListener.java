/*
 * Callbacks for a sign-in: success, or failure with an error message.
 */
package com.lanleria.social;

public interface AuthListener {
	void onAuthSucceed();

	void onAuthFail(String error);
}
