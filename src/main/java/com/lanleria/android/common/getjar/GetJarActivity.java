/*
 * Lets a non-pro user unlock the pro version through GetJar, as an alternative to buying the paid
 * app or an activation-key app. For non-pro versions, onCreate starts GetJar user authentication
 * and builds a reward page. Both use one lazily created GetJarContext, which carries a
 * RewardsReceiver. Choosing the GetJar option in availableInProVersionOnlyDialog sets a consumable
 * product on that page and shows it. When a purchase-success response reaches the receiver, the
 * pro version is activated and subclasses can refresh their views.
 */
package com.lanleria.android.common.getjar;

import java.util.Iterator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Localization;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.utilities.StringUtility;
import com.lanleria.android.common.R;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.common.settings.ApplicationSettings;
import com.lanleria.android.common.ui.AdapterRefreshAware;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;

public class GetJarActivity extends Activity {
	private static final String TAG = GetJarActivity.class.getSimpleName();
	private GetJarContext getJarContext;
	private UserAuth userAuth;
	protected GetJarPage rewardPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory
				.createVersionAnalizer(this);
		// Pro versions skip GetJar entirely, so userAuth, getJarContext and rewardPage stay unset.
		if (!versionAnalyzer.isProVersion()) {
			// The completion listener does nothing. The call starts authentication and, through
			// getGetJarContext, creates the shared context with its RewardsReceiver.
			ensureUserAuth(getString(R.string.upgrade_user_auth_title),
					new EnsureUserAuthListener() {
						@Override
						public void userAuthCompleted(User arg0) {
						}
					});

			try {
				// If context creation is interrupted, the error is only logged and rewardPage
				// stays null.
				rewardPage = new GetJarPage(getGetJarContext());
			} catch (InterruptedException e) {
				Log.e(TAG, String.valueOf(e));
			}
		}
	}

	// here we can initialize some features which depends on isProVersion() flag
	private void paidDone() {
		AbstractVersionAnalyzer analyzer = VersionAnalyzerFactory
				.createVersionAnalizer(this);
		analyzer.activateProVersion();
		onPaidDone();
	}

	protected void onPaidDone() {
		// Only subclasses that also implement AdapterRefreshAware get their adapter refreshed.
		if (this instanceof AdapterRefreshAware) {
			((AdapterRefreshAware) this).refreshAdapter();
		}
	}

	/**
	 * The product name and description come from resource ids stored in ApplicationSettings, and
	 * the price comes from GETJAR_price. This method reads the getJarContext field and rewardPage
	 * directly, so it relies on onCreate having set them up for a non-pro version.
	 */
	protected void earnFullVersionByGetJar() {
		ApplicationSettings applicationSettings = ApplicationSettings
				.getInstance(GetJarActivity.this);
		String theProductId = "1";

		String theProductName = getResources()
				.getString(
						applicationSettings
								.getInt(ApplicationParams.GETJAR_productNameResourceId));

		String theProductDescription = getResources()
				.getString(
						applicationSettings
								.getInt(ApplicationParams.GETJAR_productDescriptionResourceId));

		int theProductCost = applicationSettings
				.getInt(ApplicationParams.GETJAR_price);

		
		// Create a new Localization object, using the current GetJarContext
		Localization localization = new Localization(this.getJarContext);

		long myProductRecommendedPrice = theProductCost;

		long productPrice = theProductCost;

		// Obtain the recommended product price from GetJar
		try {
			// If the lookup throws, the configured cost is kept. With a GETJAR_price of 100, the
			// product is offered at 100.
			myProductRecommendedPrice = localization
					.getRecommendedPrice(productPrice);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		ConsumableProduct product = new ConsumableProduct(theProductId,
				theProductName, theProductDescription,
				myProductRecommendedPrice);

		rewardPage.setProduct(product);
		rewardPage.showPage();

	}


	public void availableInProVersionOnlyDialog() {
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory
				.createVersionAnalizer(this);
		AlertDialog.Builder builder = DialogHelper
				.createBuilder(this, versionAnalyzer.getPaidObjectTitle(),
						versionAnalyzer.getPaidObjectMessage())
				.setPositiveButton(R.string.dialogBuyOnMarket,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								versionAnalyzer.openPaidVersion();
							}
						})
				.setNegativeButton(R.string.dialogEarnByGetjar,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								earnFullVersionByGetJar();
							}
						}).setCancelable(true);
		// The third button, for the activation-key application, appears only when the analyzer
		// reports an activation key.
		if (versionAnalyzer.hasActivationKey()) {
			builder.setNeutralButton(R.string.dialogBuyActivationKeyApp,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							versionAnalyzer.openActivationKeyApplication();
						}
					});
		}
		builder.show();
	}

	private void ensureUserAuth(String theTitle,
			EnsureUserAuthListener listener) {
		// Both arguments are required. A null or empty title, or a null listener, throws
		// IllegalArgumentException before any GetJar work starts.
		if (StringUtility.isNullOrEmpty(theTitle)) {
			throw new IllegalArgumentException("theTitle cannot be null");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		try {
			userAuth = new UserAuth(this.getGetJarContext());
			userAuth.ensureUserAsync(theTitle, listener);
		} catch (InterruptedException e) {
			Log.e(TAG, "getGetJarContext() failed");
		}
	}

	protected GetJarContext getGetJarContext() throws InterruptedException {
		// The context is created once and cached, so every later caller shares the same token and
		// RewardsReceiver.
		if (getJarContext == null) {
			ApplicationSettings applicationSettings = ApplicationSettings
					.getInstance(GetJarActivity.this);
			getJarContext = GetJarManager
					.createContext(
							applicationSettings
									.getString(ApplicationParams.GETJAR_mToken),
							this, new RewardsReceiver());
		}
		return getJarContext;
	}

	@SuppressWarnings("rawtypes")
	public class RewardsReceiver extends ResultReceiver {
		public RewardsReceiver() {
			// With a null Handler, results are delivered directly on the thread that sends them.
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Every value in the result bundle is checked. Each PurchaseSucceededResponse found
			// calls paidDone, so two such values activate the pro version twice.
			Iterator iterator = resultData.keySet().iterator();
			while (iterator.hasNext()) {
				Object currentObject = resultData.get((String) iterator.next());
				if (currentObject instanceof PurchaseSucceededResponse) {
					paidDone();
				}
			}
		}
	}
}
