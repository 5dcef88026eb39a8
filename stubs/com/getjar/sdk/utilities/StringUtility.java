/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 */
package com.getjar.sdk.utilities;

public class StringUtility {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
