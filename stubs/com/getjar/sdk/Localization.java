/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 * It recommends the price it is given.
 */
package com.getjar.sdk;

public class Localization {

	public Localization(GetJarContext getJarContext) {
	}

	public long getRecommendedPrice(long price) {
		return price;
	}
}
