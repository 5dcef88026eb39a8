/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 * The reward page shows the product and never reports a purchase, unless a test's own
 * call to reportPurchase makes it.
 */
package com.getjar.sdk;

import android.app.AlertDialog;
import android.os.Bundle;

import com.getjar.sdk.response.PurchaseSucceededResponse;

public class GetJarPage {
	private final GetJarContext getJarContext;
	private ConsumableProduct product;

	public GetJarPage(GetJarContext getJarContext) {
		this.getJarContext = getJarContext;
	}

	public void setProduct(ConsumableProduct product) {
		this.product = product;
	}

	public void showPage() {
		new AlertDialog.Builder(getJarContext.context).setTitle(product.name)
				.setMessage(product.description + " (" + product.price + " gold)").show();
	}

	/** A test's own call: GetJar reports that the product was bought. */
	public void reportPurchase() {
		Bundle result = new Bundle();
		result.putSerializable(product.id, new PurchaseSucceededResponse());
		getJarContext.receiver.send(0, result);
	}
}
