/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseSucceededResponse implements Serializable {
	private static final long serialVersionUID = 1L;
}
