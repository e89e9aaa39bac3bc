/*
 * Keeps the balance string from the latest reward in preferences and reads it back either as text
 * or as a number.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The account balance, as the server last reported it.
 */
public class GameDataService {
    private static final String KEY_BALANCE = "USER_BALANCE";

    public void onReward(int source, String amount, String balance) {
        DataCenter.putString(KEY_BALANCE, balance);
    }

    public String getAmountString() {
        // Reads "0.00" until the first reward. getAmount turns a string that cannot be parsed into
        // 0.
        return DataCenter.getString(KEY_BALANCE, "0.00");
    }

    public float getAmount() {
        return Utils.getFloatValue(getAmountString());
    }
}
