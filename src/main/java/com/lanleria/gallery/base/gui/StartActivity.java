/*
 * Launch screen that shows the app name in a custom font, runs application initialization, and
 * offers two actions through public methods taking a View: opening the catalog or picking an
 * image. A successful pick stores the image URI and opens a dialog whose two buttons both start
 * FacebookMenu with that URI and block set to false. The Facebook choice also adds an "Fb" extra,
 * and the anonymous choice omits it.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.util.ApplicationInitializer;

/**
 * Main activity
 *
 */
public class StartActivity extends Activity {

    /**
     * Request code sent with the pick intent and matched in onActivityResult, where any other code
     * is ignored.
     */
    protected static final int SELECT_IMAGE = 1;
    /**
     * URI of the most recently picked image, set in uploadDialog and read only when a dialog
     * button is pressed.
     */
    protected Uri data;
    protected GallerySettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are built before super.onCreate and supply the title text set below.
        settings = new GallerySettings(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        TextView title = (TextView)findViewById(R.id.applicationTitle);

        // Application Title
        title.setText(settings.getAppName());
        // The font is read from the app assets on every creation of the activity.
        Typeface face=Typeface.createFromAsset(getAssets(), "fonts/pets.TTF");
	      title.setTypeface(face);

	      ApplicationInitializer.initApplication(this);
    }

    // Upload picture
    public void Upload(View v) {
        // The picker is pointed at the internal-storage image collection, so it does not browse
        // the external one.
        Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        Intent PickImageIntent = new Intent(Intent.ACTION_PICK, uri);
        PickImageIntent.setType("image/*");
        startActivityForResult(PickImageIntent, SELECT_IMAGE);

    }

    // Start catalog activity
    public void Catalog(View v) {
        Intent i = new Intent(this, CatalogActivity.class);
        startActivity(i);

    }


   // Picture selected from gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // There is no default case, and a pick that is not RESULT_OK, such as a cancelled one,
        // shows no dialog.
        switch (requestCode) {
        case SELECT_IMAGE:
            if (resultCode == RESULT_OK) {
                // Choose upload method
               uploadDialog(imageReturnedIntent);
            }
        }
    }

    /**
     * Create facebook or anonymous menu.
     *
     * @param fb
     * @param data
     */
    protected void initMenu(boolean fb, Uri data) {

        // The branches differ only in the "Fb" extra, which carries an empty string on the
        // Facebook path.
        if (fb) {
            Intent FacebookMenu1 = new Intent(this, FacebookMenu.class);
            FacebookMenu1.setData(data);
            FacebookMenu1.putExtra("block", false);
            FacebookMenu1.putExtra("Fb", "");
            startActivity(FacebookMenu1);
        } else {
            Intent FacebookMenu1 = new Intent(this, FacebookMenu.class);
            FacebookMenu1.setData(data);
            FacebookMenu1.putExtra("block", false);
            startActivity(FacebookMenu1);
        }
    }

    protected void uploadDialog(final Intent imageReturnedIntent) {
        // The URI goes into the field so that both button listeners can read it when clicked.
        data = imageReturnedIntent.getData();
        AlertDialog.Builder Alert = new AlertDialog.Builder(this);
        // A cancelable dialog can be dismissed with back, and then neither menu starts.
        Alert.setCancelable(true);
        Alert.setTitle(R.string.upload_type);
        Alert.setPositiveButton(getString(R.string.use_facebook),
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        initMenu(true, data);
                    }
                });
        Alert.setNegativeButton(getString(R.string.use_anonymous),
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        initMenu(false, data);

                    }
                });
        Alert.show();
    }
}
