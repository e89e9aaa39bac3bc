/*
 * Shows a ten-second countdown that starts as soon as the view is built and turns the label into a
 * claim prompt when it reaches zero. startCountDown reschedules itself once a second on the main
 * thread and sets getEnable. The click listener reads getEnable to decide whether to show the
 * cooldown toast.
 */
package com.valrera.android.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.utils.Utils;

public class CDRedPacketView extends FrameLayout {
    private boolean getEnable;
    private TextView tvCDText;
    /**
     * Bound to the main looper, so each tick runs on the UI thread and may update tvCDText.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CDRedPacketView(Context context) {
        super(context);

        initView();
    }

    public CDRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CDRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_cd_repacket, this);

        tvCDText = rootView.findViewById(R.id.cdText);
        tvCDText.setText("00:00");

        setOnClickListener(v -> {
            try {
                // When Utils.isFastClick reports true, the tap is ignored before any state check.
                if (Utils.isFastClick()) {
                    return;
                }
                // Once the countdown has finished, a tap does nothing in this view.
                if (!getEnable) {
                    SafeToast.show(getContext(), "红包CD中", Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
            }
        });

        startCountDown(10);
    }

    /**
     * Counts down by posting itself with one second less. Starting at 10, it shows the strings for
     * 10, 9, … 1 about a second apart, then at 0 enables claiming and posts no further tick.
     */
    private void startCountDown(long countSeconds) {
        if (countSeconds == 0) {
            getEnable = true;
            tvCDText.setText("可领取");
        } else {
            getEnable = false;
            tvCDText.setText(Utils.getCountDownStr(countSeconds));
            handler.postDelayed(() -> startCountDown(countSeconds - 1), 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears pending ticks so they stop updating a view that has been removed from the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
