/*
 * Base for dialogs that cover the whole screen of an Activity with a translucent, title-less
 * fullscreen theme; each subclass supplies its own content view.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * A full-screen dialog over an Activity.
 */
public abstract class BaseInterView extends Dialog {
    public BaseInterView(Activity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public abstract View getContentView();
}
