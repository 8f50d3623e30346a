package com.nsoftware.ipworks3ds.sdk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The challenge screen's toolbar, with its cancel button. The toolbar last inflated is kept in current
 * until its screen is destroyed.
 */
public class SDKToolbarLayout extends LinearLayout {
    public static SDKToolbarLayout current;
    private final Button cancelButton;

    public SDKToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        addView(cancelButton);
        // Each new toolbar replaces current, so getCancelButton reaches the toolbar inflated last.
        current = this;
    }

    public static Button getCancelButton() {
        // Throws NullPointerException when no toolbar has been inflated yet.
        return current.cancelButton;
    }
}
