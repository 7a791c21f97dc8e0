package com.braletec.wallet.gui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows or hides the numbers / characters when the eye is clicked
 * 
 */
final class OnusEyeToggleListener implements View.OnClickListener {

	/** Eye icon showing the current visibility state */
	private ImageView eyeIcon;
	/** Label next to the eye icon */
	private TextView toggleText;
	/** Reference to the launching activity */
	private OnusNewActivity activity;
	/** Index of the field */
	private int index;
	
	/**
	 * Constructs the listener using reference to the launching activity object, field index and other details
	 * 
	 * @param activity The launching activity
	 * @param idx Index of the field
	 * @param img Eye icon which is clickable
	 * @param text Text next to the eye which toggles the field
	 */
	OnusEyeToggleListener(OnusNewActivity activity, int idx, ImageView img, TextView text) {
		this.activity = activity;
		this.index = idx;
		this.eyeIcon = img;
		this.toggleText = text;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		OnusField section = activity.sections.get(index);
        // masked starts false, so the first click reveals the characters and sets it true, and the
        // second click hides them and sets it false.
        if (section.masked) {
            eyeIcon.setImageResource(R.drawable.eye);
            toggleText.setText("SHOW");

            // Mask each position
            LinearLayout container = section.container;
            // The container must hold at least maxLength TextView children, one per character
            // position, or the cast or the null child fails.
            for (int i = 0; i < section.maxLength; i++) {
                TextView tv = (TextView) container.getChildAt(i);
                tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else {
            eyeIcon.setImageResource(R.drawable.eyehide);
            toggleText.setText("HIDE");

            // Unmask each position
            LinearLayout container = section.container;
            for (int i = 0; i < section.maxLength; i++) {
                TextView tv = (TextView) container.getChildAt(i);
                // A null transformation shows the raw characters.
                tv.setTransformationMethod(null);
            }
        }
        // Flipped only after the views are updated, so the branch above always reads the state
        // from before the click.
        section.masked = !section.masked;


	}

}
