/*
 * Sends the game a withdraw_300 message the first time a balance change leaves the balance at 300
 * or more.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;

public class WithdrawServiceV5 {
    //余额变动后置为 true
    public static boolean isExpired;
    private static final String KEY_300_TIP = "WITHDRAW_300_TIP";

    /**
     * After a balance change, tells the game once that the balance has reached 300.
     */
    public void check300Withdraw() {
        if (!isExpired) {
            return;
        }
        // Cleared before the balance check, so each balance change leads to at most one check.
        isExpired = false;
        if (ServiceManager.getService(GameDataService.class).getAmount() >= 300f && DataCenter.getInt(KEY_300_TIP, 0) == 0) {
            // The flag is stored before the callback, so the tip is sent only once for as long as
            // the preferences last.
            DataCenter.putInt(KEY_300_TIP, 1);
            BridgeHelper.getBridge().XSSdkCallback("withdraw_300", "{}");
        }
    }
}
