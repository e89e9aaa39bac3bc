package com.valrera.android.sdk.dialog;

import android.app.Activity;

import com.valrera.android.sdk.view.LuckyDrawTipView;

/**
 * The newcomer withdraw-chance tip: the lucky-draw tip in its withdraw form.
 */
public class WithdrawChanceDialog extends LuckyDrawTipView {
    public WithdrawChanceDialog(Activity context) {
        // The true flag is what gives the withdraw form; this class adds nothing else.
        super(context, true);
    }
}
