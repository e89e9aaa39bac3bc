/*
 * Static facade that the SDK's views read from. Account figures come from GameDataService and
 * RedPacketServiceV3, and messages to the game go over the bridge. Each switch call goes through
 * ServiceManager, so it may start a new init config load, and it reads false until that config has
 * arrived.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import java.util.List;

/**
 * The account and the init config's switches, as the SDK's parts read them.
 */
public class XSBusiSdk {
    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getSUCCount();
    }

    //余额变动后通知游戏刷新
    public static void refreshAccount() {
        // The body carries the stored balance string, which is "0.00" before any reward.
        // BridgeHelper must already hold a bridge when this runs.
        BridgeHelper.getBridge().XSSdkCallback("refresh_account", "{\"amount\":\"" + getUserAmount() + "\"}");
    }

    //请游戏打开提现页
    public static void openWithdraw() {
        BridgeHelper.getBridge().XSSdkCallback("open_withdraw", "{}");
    }

    /**
     * Never null: while the config has not loaded, InitConfigService returns an empty Data whose
     * switches are all false.
     */
    private static InitConfigService.Config.Data initConfig() {
        return ServiceManager.getService(InitConfigService.class).getData();
    }

    public static boolean getRealWd() {
        return initConfig().realWd;
    }

    public static boolean getMoreWd() {
        return initConfig().moreWd;
    }

    public static boolean getInsertion() {
        return initConfig().insertion;
    }

    public static boolean getOptimizePop() {
        return initConfig().optimizePop;
    }

    public static boolean getPopTip() {
        return initConfig().popTip;
    }

    public static boolean isCoopChannel() {
        List<String> channels = initConfig().coopChannels;
        // Also false while the config lists no channels.
        return channels != null && channels.contains(ChannelTools.getChannel());
    }

    public static boolean hasAttr() {
        return initConfig().attr;
    }
}
