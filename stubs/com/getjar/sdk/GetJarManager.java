/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

	public static GetJarContext createContext(String token, Context context, ResultReceiver receiver) {
		return new GetJarContext(context, receiver);
	}
}
