/*
 * Checks the SDK's views and dialogs: the countdown red-packet view, the lucky-draw tip dialog and
 * the withdraw-chance dialog. Each test turns on a flag in the stub server's init config before
 * the services load, then steps the main looper clock with idleFor to drive timers and delays.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.dialog.WithdrawChanceDialog;
import com.valrera.android.sdk.view.CDRedPacketView;
import com.valrera.android.sdk.view.LuckyDrawTipView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewsTest extends SdkTestBase {
    @Test
    public void cdRedPacketCountsDownAndToastsWhileCounting() throws Exception {
        server.initConfig.put("cdOpen", true);
        RedPacketServiceV3 service = redPacket();
        nextConfig(service, 1);
        // The countdown view is expected only after this second config, as the content frame's
        // single child.
        nextConfig(service, 1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        CDRedPacketView cd = (CDRedPacketView) content.getChildAt(0);
        TextView text = cd.findViewById(R.id.cdText);
        assertEquals("00:10", text.getText().toString());
        idleFor(1000);
        assertEquals("00:09", text.getText().toString());
        cd.performClick();
        idleFor(0);
        assertEquals("红包CD中", ShadowToast.getTextOfLatestToast());
        // A second click while counting adds no toast, so the count stays at 1.
        cd.performClick();
        idleFor(0);
        assertEquals(1, ShadowToast.shownToastCount());
        // 1000 + 9000 ms use up the whole 00:10 countdown.
        idleFor(9000);
        assertEquals("可领取", text.getText().toString());
    }

    private Dialog showTip(boolean isFirst, String tip, String op) {
        LuckyDrawTipView.showLuckyDrawTipView(isFirst);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = ((TextView) dialog.findViewById(R.id.drawTip)).getText().toString();
        // Nothing is claimed in these tests, so the balance shown is 0.00.
        assertTrue(shown, shown.contains(tip) && shown.contains("当前账户余额:0.00元"));
        assertEquals(op, ((TextView) dialog.findViewById(R.id.drawOp)).getText().toString());
        return dialog;
    }

    @Test
    public void luckyDrawTipOpensWithdraw() throws Exception {
        showTip(false, "获得抽奖机会", "立即抽奖");
        Dialog dialog = showTip(true, "获得新手提现机会", "立即提现");
        // Clicking the button both dismisses the dialog and sends the open_withdraw callback
        // awaited below.
        dialog.findViewById(R.id.drawOp).performClick();
        assertFalse(dialog.isShowing());
        callback("open_withdraw");

        ShadowDialog.reset();
        // Once the Activity is finishing, asking for the tip again shows no dialog, and the reset
        // makes any new one visible.
        activity.finish();
        LuckyDrawTipView.showLuckyDrawTipView(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withdrawChanceAfterFirstRedPacket() throws Exception {
        server.initConfig.put("popTip", true);
        RedPacketServiceV3 service = redPacket();
        service.getRedPacketReward(nextConfig(service, 1).getString("configId"), false);
        callback("redpacket_got");
        assertNull(ShadowDialog.getLatestDialog());
        // The dialog comes not with redpacket_got but 500 ms of looper time later.
        idleFor(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WithdrawChanceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
