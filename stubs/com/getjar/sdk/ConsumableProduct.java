/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 */
package com.getjar.sdk;

public class ConsumableProduct {
	final String id;
	final String name;
	final String description;
	final long price;

	public ConsumableProduct(String id, String name, String description, long price) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.price = price;
	}
}
