/*
 * Shows a rating as five star images inflated from a layout, choosing for each star a full,
 * quarter, half, three-quarter or disabled drawable. The constructor fixes the drawable ids once,
 * using the small set when the bar is an indicator, and setRating only swaps the images.
 */
package com.lanleria.gallery.base.gui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanleria.gallery.base.R;

public class PetsRatingBar extends LinearLayout {

	/**
	 * In non-indicator mode every partial id equals the full star, so any fraction shows as a full
	 * star.
	 */
	private final int starResource;
	private final int starQuarterResource;
	private final int starHalfResource;
	private final int star3QuarterResource;
	private final int starDisabledResource;
	private final boolean isIndicator;
	private ImageView[] ratings = new ImageView[5];

	public PetsRatingBar(Context context, boolean isIndicator) {
		super(context);
		this.isIndicator = isIndicator;

		inflate(context, R.layout.pets_rating_layout, this);

		ratings[0] = (ImageView) findViewById(R.id.rating1);
		ratings[1] = (ImageView) findViewById(R.id.rating2);
		ratings[2] = (ImageView) findViewById(R.id.rating3);
		ratings[3] = (ImageView) findViewById(R.id.rating4);
		ratings[4] = (ImageView) findViewById(R.id.rating5);

		// Indicator bars show five disabled stars until setRating runs.
		if (isIndicator) {
			starResource = R.drawable.star_sm;
			starQuarterResource = R.drawable.star_quarter_sm;
			starHalfResource = R.drawable.star_half_sm;
			star3QuarterResource = R.drawable.star_3quarter_sm;
			starDisabledResource = R.drawable.star_disable_sm;
			for (ImageView img : ratings) {
				img.setImageResource(starDisabledResource);
			}
		} else {
			starResource = R.drawable.star;
			starQuarterResource = R.drawable.star;
			starHalfResource = R.drawable.star;
			star3QuarterResource = R.drawable.star;
			starDisabledResource = R.drawable.star_disable;
		}

	}

	public void setRating(float rating) {
		int current;
		// The first star's image comes from the whole rating: 0.6 lies in [0.5, 0.75), so that
		// star is half filled.
		if (rating == 0)
			current = starDisabledResource;
		else if (rating < 0.5)
			current = starQuarterResource;
		else if (rating < 0.75)
			current = starHalfResource;
		else if (rating < 1)
			current = star3QuarterResource;
		else
			current = starResource;

		// Each star shows the fraction of the rating that falls into its slot
		for (int i = 0; i < ratings.length; i++) {
			ratings[i].setImageResource(current);
			// Picks the next star's image from the rating minus i+1 with the same thresholds; 2.6
			// gives full, full, half, disabled, disabled.
			if (rating <= i + 1)
				current = starDisabledResource;
			else if (rating < i + 1.5)
				current = starQuarterResource;
			else if (rating < i + 1.75)
				current = starHalfResource;
			else if (rating < i + 2)
				current = star3QuarterResource;
			else
				current = starResource;
		}
	}
}
