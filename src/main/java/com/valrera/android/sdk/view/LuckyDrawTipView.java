/*
 * Shows a dialog telling the user they earned a draw or a first withdrawal, with their current
 * balance, plus a button that closes it and opens the withdraw screen. showLuckyDrawTipView checks
 * the activity held by AdVideoHelper and builds the dialog on that activity's UI thread. The
 * constructor sets the layout before initView looks up its views.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.XSBusiSdk;

public class LuckyDrawTipView extends BaseInterView {
    private boolean isWithdrawTip;
    private TextView tvDrawTip;
    private TextView tvDrawOp;
    private ViewGroup luckyDrawTipSpan;

    public static void showLuckyDrawTipView(final boolean isFirst) {
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LuckyDrawTipView(AdVideoHelper.mainActivity.get(), isFirst).show();
                }
            });
        }
    }

    /**
     * The value is unboxed into a primitive field, so a null isWithdrawTip throws.
     */
    public LuckyDrawTipView(final Activity context, Boolean isWithdrawTip) {
        super(context);

        this.isWithdrawTip = isWithdrawTip;

        // Must come before initView, whose findViewById calls look up views in this layout.
        setContentView(R.layout.qdp_dialog_luckydrawtip_layout);

        initView();
    }

    @Override
    public View getContentView() {
        return luckyDrawTipSpan;
    }

    private void initView() {
        luckyDrawTipSpan = findViewById(R.id.drawTipSpan);

        tvDrawTip = findViewById(R.id.drawTip);
        tvDrawTip.getPaint().setFakeBoldText(true);

        tvDrawOp = findViewById(R.id.drawOp);
        tvDrawOp.getPaint().setFakeBoldText(true);

        // The balance is read once here, so the text does not follow later changes to the amount.
        if (isWithdrawTip) {
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>新手提现</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getUserAmount() + "</font>元"));
            tvDrawOp.setText("立即提现");
        } else {
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>抽奖</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getUserAmount() + "</font>元"));
            tvDrawOp.setText("立即抽奖");
        }

        tvDrawOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes open the withdraw screen, whatever label the button shows. The dialog
                // is dismissed first.
                dismiss();
                XSBusiSdk.openWithdraw();
            }
        });
    }

}
