/*
 * Callbacks for a request: the response values, or an error message.
 */
package com.lanleria.social;

import android.os.Bundle;

public interface GetListener {
	void onResponse(Bundle values);

	void onError(String error);
}
