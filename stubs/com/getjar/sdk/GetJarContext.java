/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 * The application and the receiver of its rewards.
 */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarContext {
	final Context context;
	final ResultReceiver receiver;

	GetJarContext(Context context, ResultReceiver receiver) {
		this.context = context;
		this.receiver = receiver;
	}
}
