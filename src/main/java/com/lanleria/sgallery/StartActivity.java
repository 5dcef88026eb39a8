/*
 * Runs the gallery's start screen on top of the base gallery start activity: it sets the screen's
 * picture, catalog icon and texts, and routes the upload action to a chooser of four apps. Picking
 * an entry checks the pro package first, then the free one, through isStartIntentAvailable. That
 * method leaves the launch intent it found in the static startIntent field, and the click handler
 * then starts that intent. When neither package is installed, downloadFromMarket opens the market
 * details page for the free package. Each check and its startActivity call must stay next to each
 * other, because every check replaces the shared startIntent.
 */
package com.lanleria.sgallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.android.common.catalog.LocalCatalogDataSource;
import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.gallery.base.constants.GallerySettings;

public class StartActivity extends com.lanleria.gallery.base.gui.StartActivity {

    private static final String MARKET_PREFIX = "market://details?id=";

    private static final String I_MAGIC_FREE_PACAGE = "com.lanleria.imagic.free";
    private static final String I_MAGIC_PRO_PACAGE = "com.lanleria.imagic.pro";

    private static final String I_MONTAGE_FREE_PACAGE = "com.lanleria.android.imontage.free";
    private static final String I_MONTAGE_PRO_PACAGE = "com.lanleria.android.imontage.pro";

    private static final String FACE_IN_CARD_FREE_PACAGE = "com.lanleria.faceincard.free";
    private static final String FACE_IN_CARD_PRO_PACAGE = "com.lanleria.faceincard.pro";

    private static final String I_COLLAGE_FREE_PACAGE = "com.lanleria.icollage.free";
    private static final String I_COLLAGE_PRO_PACAGE = "com.lanleria.icollage.pro";

    /**
     * Shared holder for the launch intent found by the latest isStartIntentAvailable call. Its
     * initial ACTION_MAIN intent is replaced, possibly with null, by the first lookup that does
     * not throw.
     */
    static Intent startIntent = new Intent().setAction(Intent.ACTION_MAIN);

    protected void onCreate(Bundle savedInstanceState) {
        LocalCatalogDataSource.clearAllCache(this);
        // settings is an inherited field. It is assigned before super.onCreate, so it is already
        // set when the base onCreate runs.
        settings = new GallerySettings(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The view lookups come after super.onCreate. findViewById returns null unless a content
        // view containing these ids has been set by then.
        ImageView mainPicture = (ImageView) findViewById(R.id.main_picture);
        mainPicture.setImageResource(R.drawable.main_picture);
        // Only a top padding of 30 dp is applied, converted to pixels for the device's density;
        // the other sides stay 0.
        mainPicture.setPadding(DpHelper.convertToPx(this, 0), DpHelper.convertToPx(this, 30),
                DpHelper.convertToPx(this, 0), DpHelper.convertToPx(this, 0));
        ImageView ivContactsCatalog = (ImageView) findViewById(R.id.caralog_icon);
        ivContactsCatalog.setImageResource(R.drawable.icon_catalog);
        TextView tvDownload = (TextView) findViewById(R.id.uploadTextView);
        tvDownload.setText(getString(R.string.uploadText));
        TextView tvGallery = (TextView) findViewById(R.id.galleryTextView);
        tvGallery.setText(getString(R.string.galleryText));
    }

    /**
     * Routes the upload action to the app chooser dialog.
     */
    @Override
    public void Upload(View v) {
        ShowUploadDialog();
    }

    /**
     * Returns true only when the package manager gives a non-null launch intent for pack, and as a
     * side effect stores that intent or null in startIntent. Any exception is caught and yields
     * false, which leaves startIntent unchanged.
     */
    public static boolean isStartIntentAvailable(Context ctx, String pack) {
        boolean isRunn = false;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            startIntent = packageManager.getLaunchIntentForPackage(pack);
            isRunn = startIntent != null;
        } catch (Exception e1) {
        }
        return isRunn;
    }

    public void ShowUploadDialog() {

        // The positions of these items are the switch cases below (0 to 3), so reordering this
        // array needs the same change in the switch.
        CharSequence[] items = new CharSequence[4];
        items[0] = getString(R.string.Catalag_name_iMagic);
        items[1] = getString(R.string.Catalag_name_iMontage);
        items[2] = getString(R.string.Catalag_name_Face_in_card);
        items[3] = getString(R.string.Catalog_name_iCollage);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Source");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Worked case: with only the free package installed, the pro check sets
                        // startIntent to null and returns false. The free check then stores the
                        // free app's intent, which is started. With neither package installed, the
                        // market page for the free package opens.
                        if (isStartIntentAvailable(StartActivity.this, I_MAGIC_PRO_PACAGE)) {
                            startActivity(startIntent);
                        } else {
                            if (isStartIntentAvailable(StartActivity.this,
                                    I_MAGIC_FREE_PACAGE)) {
                                startActivity(startIntent);
                            } else
                                downloadFromMarket(I_MAGIC_FREE_PACAGE);
                        }
                        break;
                    case 1:
                        if (isStartIntentAvailable(StartActivity.this,
                                I_MONTAGE_PRO_PACAGE)) {
                            startActivity(startIntent);
                        } else {
                            if (isStartIntentAvailable(StartActivity.this,
                                    I_MONTAGE_FREE_PACAGE)) {
                                startActivity(startIntent);
                            } else
                                downloadFromMarket(I_MONTAGE_FREE_PACAGE);
                        }
                        break;
                    case 2:
                        if (isStartIntentAvailable(StartActivity.this,
                                FACE_IN_CARD_PRO_PACAGE)) {
                            startActivity(startIntent);
                        } else {
                            if (isStartIntentAvailable(StartActivity.this,
                                    FACE_IN_CARD_FREE_PACAGE)) {
                                startActivity(startIntent);
                            } else
                                downloadFromMarket(FACE_IN_CARD_FREE_PACAGE);
                        }
                        break;
                    case 3:
                        if (isStartIntentAvailable(StartActivity.this,
                                I_COLLAGE_PRO_PACAGE)) {
                            startActivity(startIntent);
                        } else {
                            if (isStartIntentAvailable(StartActivity.this,
                                    I_COLLAGE_FREE_PACAGE)) {
                                startActivity(startIntent);
                            } else
                                downloadFromMarket(I_COLLAGE_FREE_PACAGE);
                        }
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Builds an ACTION_VIEW intent whose data URI is MARKET_PREFIX followed by the package name,
     * and starts it, so the market app shows that package's details page.
     */
    public void downloadFromMarket(String PacageName) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(MARKET_PREFIX + PacageName));
        startActivity(intent);
    }

}
