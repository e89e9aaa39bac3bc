/*
 * Runs the red packet flow between the game bridge and the server. reportSynthetic counts merges
 * down in DataCenter until the combine rate is used up. getWinRewardConfig then posts the next
 * gate number, builds a RedPacketRewardConfig keyed by configId and sends it to the game as
 * "redpacket_config". The game claims it through getRedPacketReward, which may first play a
 * reward, full-screen or interstitial video, then posts the claim and answers with
 * "redpacket_got". The fields doingRewardIndex, isRequestReward and rewardDoingMap block duplicate
 * requests and are cleared along the result paths. Daily counts, level data and the 2048 count are
 * kept in DataCenter, with yy-MM-dd day stamps taken from TimeService.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.dialog.WithdrawChanceDialog;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    /**
     * Starts true, so the config counts as stale until onUpdateConfigSuccess sets it false; no
     * code here sets it back to true.
     */
    private boolean expired = true;
    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        // From here on isExpired reports the loaded config as current.
        expired = false;
    }

    //按configId保存红包配置
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    //存储正在领取红包的id
    private Set<String> rewardDoingMap = new HashSet<>();
    //当前正在请求的红包
    private int doingRewardIndex = -1;

    public String getConfig() {
        return JSON.toJSONString(config);
    }

    public void reportLevel(int count) {
        ServiceManager.getService(DeepService.class).onKeyLevel(count);
    }

    /**
     * getWinRewardConfig writes the claimed gate index here, so the success count is also the last
     * gate reached.
     */
    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCount() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }

    /**
     * checkDailyData runs first, so a count stored on an earlier day is dropped before it is read.
     */
    public int getDailySUCCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    /**
     * Adds one to today's count and stamps today's date. The stamp key is shared with setAntiMode.
     */
    public void addDailySUCCount() {
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Formats TimeService's current time as yy-MM-dd and compares it with the stored stamp. A
     * different day, or no stamp, removes the daily count and the daily task index. The stamp
     * itself is only rewritten by addDailySUCCount or setAntiMode.
     */
    private synchronized void checkDailyData() {
        String date = DataCenter.getString(KEY_DAILY_DATE, null);
        String currentDate = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        if (!currentDate.equals(date)) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    /**
     * Anti mode is on only when the stored value is exactly 1; a missing value, such as after a
     * day change, reads as off.
     */
    public boolean getAntiMode() {
        checkDailyAntiMode();
        return DataCenter.getInt(KEY_ANTI_MODE, 0) == 1;
    }

    public void setAntiMode(int antiMode) {
        DataCenter.putInt(KEY_ANTI_MODE, antiMode);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Uses the same KEY_DAILY_DATE stamp as checkDailyData, so a stamp written by either setter
     * marks both kinds of daily data as current.
     */
    private synchronized void checkDailyAntiMode() {
        String date = DataCenter.getString(KEY_DAILY_DATE, null);
        String currentDate = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        if (!currentDate.equals(date)) {
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    /**
     * Resets doingRewardIndex so the same level can be requested again after any result.
     */
    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result) {
        doingRewardIndex = -1;
        // Success (code 0 with a config) and every failure (code -1 with a null config) reach the
        // game through this one bridge event.
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(result));
    }

    /**
     * Counts one merge. A missing count (-1) starts at the combine rate minus this merge. With
     * rate 5: the first call stores 4, later calls store 3, 2 and 1, and the fifth call reaches 0
     * and requests a packet. In that case the count is not stored; initCombineRate restores it
     * once a result arrives. While a request is pending, the call returns before storing, so those
     * merges are not counted.
     */
    public void reportSynthetic() {
        int combine = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if (combine == -1) {
            combine = getCombineRate() - 1;
        } else {
            combine -= 1;
        }
        if (isRequestReward) {
            return;
        }
        // Source 7 is used while there is no success yet, otherwise source 1. The success handler
        // treats both sources the same way when deciding on extra rewards.
        if (combine <= 0) {
            isRequestReward = true;
            // 不管任何规则，只要getSUCCount()<=0就属于新用户
            getWinRewardConfig(getSUCCount()<=0?7:1);
        } else {
            DataCenter.putInt(KEY_REMAINING_COUNT, combine);
        }
    }

    /**
     * Clears the pending flag and restarts the countdown at the full rate for the current success
     * count.
     */
    private void initCombineRate() {
        isRequestReward = false;
        DataCenter.putInt(KEY_REMAINING_COUNT, getCombineRate());
    }

    public void getWinRewardConfig(int source) {
        if (!isConfigReady()) {
            isRequestReward = false;
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败", null));
            return;
        }

        Map<String, Object> hashMap = new HashMap<>();

        // The requested gate is one past the success count. For example, after 3 successes this
        // asks for gate 4.
        int index = getSUCCount();
        index++;

        // doingRewardIndex holds the gate of a request still in flight. Both callback senders
        // reset it to -1, so the same gate can be asked for again after a result.
        if (index == doingRewardIndex) {
            isRequestReward = false;
            //防止连续点击请求多次
            return;
        }
        // The event is logged before the new-user check, so a refused source 7 call is still
        // recorded.
        onRedPacketEvent("RP_CONFIG", source);
        doingRewardIndex = index;

        //新用户一次填写机会
        if (source == 7 && index > 1) {
            //领取过新人红包
            isRequestReward = false;
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "您已领取过新人奖励", null));
            return;
        }

        int finalIndex = index;
        // Both gateNumber and questionId carry the gate index.
        hashMap.put("gateNumber", index);
        hashMap.put("questionId", index);
        postRequest("xigua/gate/reportV1", hashMap, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String url, RedPacketValue data, String dataJson) {
                // The success count advances to finalIndex only here, so after a failed request
                // the same gate is asked for again.
                if (data.data != null) {
                    setSUCCCount(finalIndex);
                    addDailySUCCount();
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.realSource = source;
                    // 1001 is the only source the claim path in getRedPacketReward(config, ...)
                    // handles.
                    config.source = 1001;
                    // Checks LuckDrawServiceV4 when getRealWd is true, otherwise
                    // LuckDrawServiceV3. If that service reports a warning, the value is fixed at
                    // 0.01 instead of the server's amount.
                    if (XSBusiSdk.getRealWd() ? ServiceManager.getService(LuckDrawServiceV4.class).isWarning(): ServiceManager.getService(LuckDrawServiceV3.class).isWarning()) {
                        config.value = 0.01f;
                    } else {
                        config.value = Utils.getFloatValue(data.data.amount);
                    }
                    config.type = 3;
                    config.antiMode = data.data.antiTag == 1;
                    setAntiMode(data.data.antiTag);
                    // For sources 1 and 7, the extra reward comes from the server's
                    // videoMultipleTag when isQtsOpen is true, otherwise from the local force
                    // rules in hasExtraReward. Other sources always get the extra reward, never as
                    // a full-screen video.
                    if(source == 7||source == 1){
                        if(ServiceManager.getService(InitConfigService.class).isQtsOpen()){
                            config.hasExtraRewardv2 = data.data.videoMultipleTag == 1;
                        } else {
                            config.hasExtraRewardv2 = hasExtraReward(finalIndex);
                        }
                        if (config.hasExtraRewardv2) {
                            // Full-screen video is only considered when an extra reward is
                            // granted.
                            config.isFullVideo = isFullVideoMode(finalIndex);
                        }
                        config.times = finalIndex;
                        config.index = finalIndex;
                    }else {
                        config.hasExtraRewardv2 = true;
                        config.isFullVideo = false;
                    }
                    if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                        // EE渠道强制关闭额外奖励
                        config.hasExtraRewardv2 = false;
                        config.isFullVideo = false;
                    }
                    if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        //合作渠道未归因时不提供额外奖励
                        config.hasExtraRewardv2 = false;
                    }

                    if (XSBusiSdk.getOptimizePop() && !data.data.huanChongStatus) {
                        //控制不弹领取红包弹窗
                        config.showRedUI = false;
                    } else {
                        config.showRedUI = true;
                    }

                    config.nextLevelTitleCount = data.data.nextLevelTitleCount;
                    setLevelTitleCount(data.data.nextLevelTitleCount);
                    config.level = data.data.level;
                    setUserLevel(data.data.level);
                    config.huanChongStatus = data.data.huanChongStatus;
                    // Kept by configId so the later claim from the game can find this config. The
                    // entry is removed only after a claim returns a valid amount and balance.
                    rewardConfigMap.put(config.configId, config);
                    //回调红包配置
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", config));
                    // Runs after the config callback has already been sent. Adds a CD red packet
                    // on the current main activity when cdOpen is enabled.
                    if(ServiceManager.getService(InitConfigService.class).cdOpen()) {
                        XSBusi.addCDRedPacket(AdVideoHelper.mainActivity.get());
                    }
                } else {
                    // An empty reply restarts the merge countdown, and initCombineRate also clears
                    // the pending flag, so a full round of merges is needed before the next
                    // attempt.
                    initCombineRate();
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
                }

            }

            @Override
            public void onPostRequestFail(String url, int errorType, String error) {
                if (source == 1 || source == 7) {
                    isRequestReward = false;
                }
                // Restarts the countdown for any source and also clears isRequestReward, so
                // sources other than 1 and 7 are unblocked here as well.
                initCombineRate();
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String msg) {
                if (source == 1 || source == 7) {
                    isRequestReward = false;
                }
                initCombineRate();
                // The server's own message is passed on to the game unchanged.
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }

    private static final String KEY_REMAINING_COUNT = "remaining_count";
    private static final String KEY_ANTI_MODE = "anti_mode";
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    /**
     * Stored as "ruleStart_rateIndex_gate"; written by saveLastForce and parsed by hasExtraReward.
     */
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";
    /**
     * Day key format. Two times on the same calendar day in the default time zone give the same
     * string.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    private void setUserLevel(int count) {
        DataCenter.putInt(KEY_USER_LEVEL, count);
    }

    public String KEY_USER_LEVEL = "USER_LEVEL";
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    public int getUserLevel() {
        return DataCenter.getInt(KEY_USER_LEVEL, 0);
    }

    private void setLevelTitleCount(int count) {
        DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, count);
    }

    public int getLevelTitleCount() {
        // Defaults to 10 when the server has never sent a value.
        return DataCenter.getInt(KEY_NEXT_LEVEL_COUNT, 10);
    }

    /**
     * Returns the rate of the first rule whose times range [from, to] contains the success count;
     * -1 at either end leaves that end open. Returns 5 when there are no rules or no rule matches.
     * Example: rules {[-1,2] rate 3} and {[3,-1] rate 6} with count 4: the first fails because 4 >
     * 2, the second matches, so the result is 6.
     */
    private int getCombineRate() {
        List<CombineRule> combineRules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (combineRules == null || combineRules.isEmpty()) {
            return 5;
        }
        int index = getSUCCount();
        for (CombineRule rule : combineRules) {
            if ((rule.times[0] == -1
                    || rule.times[0] <= index)
                    &&
                    (rule.times[1] == -1
                            || rule.times[1] >= index)) {
                return rule.rate;
            }
        }
        return 5;
    }

    /**
     * Only rules whose range contains gateIndex are tried, and a rule that doesn't fire lets later
     * rules be tried. When LAST_FORCE_INFO already names this rule's start, the next rate index is
     * chosen cyclically and the gate must be at least the last rewarded gate plus that rate.
     * Otherwise the first reward falls at times[0] + rate[0] - 1. Example: times [1,-1], rate
     * [3,5]. Gate 3 fires (1+3-1) and saves "1_0_3". Gate 8 fires next (3+5) and saves "1_1_8".
     * The index then wraps to 0, so gate 11 (8+3) fires after that.
     */
    private boolean hasExtraReward(int gateIndex) {
        List<AdRule> cfgs = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (cfgs == null || cfgs.isEmpty()) {
            return false;
        }
        for (AdRule rule : cfgs) {
            if ((rule.times[0] != -1 && gateIndex < rule.times[0]) ||
                    (rule.times[1] != -1 && gateIndex > rule.times[1])) {
                continue;
            }
            String lastInfo = getLastForce();
            int lastTimes = -1;
            int lastIndex = -1;
            int lastTimesRate = 0;
            if (!TextUtils.isEmpty(lastInfo)) {
                String[] arr = lastInfo.split("_");
                lastTimes = Utils.getIntValue(arr[0]);
                lastIndex = Utils.getIntValue(arr[1]);
                lastTimesRate = Utils.getIntValue(arr[2]);
            }

            if (lastTimes == rule.times[0]) {
                int newIndex = lastIndex + 1;
                if (newIndex > (rule.rate.length - 1)) {
                    newIndex = 0;
                }
                if (gateIndex >= lastTimesRate + rule.rate[newIndex]) {
                    saveLastForce(rule.times[0], newIndex, gateIndex);
                    return true;
                }
            } else {
                if (gateIndex >= rule.times[0] + rule.rate[0] - 1) {
                    saveLastForce(rule.times[0], 0, gateIndex);
                    return true;
                }
            }
        }
        return false;
    }

    private void saveLastForce(int times, int lastIndex, int lastTimesRate) {
        DataCenter.putString(LAST_FORCE_INFO, times + "_" + lastIndex + "_" + lastTimesRate);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    /**
     * Full-screen video applies to gates up to config.data.fullvideo inclusive, and never before
     * the config is loaded.
     */
    private boolean isFullVideoMode(int currentIndex) {
        if (!isConfigReady()) {
            return false;
        }
        return currentIndex <= config.data.fullvideo;
    }

    /**
     * Checks run in this order: unknown configId, claim already in progress, then a non-video
     * claim on a config with huanChongStatus set. The last case fails with an empty message and
     * does not mark anything in progress.
     */
    public void getRedPacketReward(String configId, boolean isVideo) {
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            isRequestReward = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "未找到红包配置", configId, 1, 0f, 0));
            return;
        }
        if (rewardDoingMap.contains(configId)) {
            isRequestReward = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "红包正在领取中", configId, 1, 0f, rewardConfig.realSource));
            return;
        }

        if (!isVideo && rewardConfig.huanChongStatus) {
            isRequestReward = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "", configId, 1, 0f, rewardConfig.realSource));
            return;
        }

        onRedPacketEvent("RP_START_" + (rewardConfig.hasExtraRewardv2 ? "1" : "0") + ":" + (isVideo ? "1" : "0"), rewardConfig.realSource);
        // Marks the claim as in progress. The claim callbacks and the ad error and CD callbacks
        // remove it again.
        rewardDoingMap.add(configId);
        // Source 7 claims skip any video and are sent as rewardType 0.
        if(rewardConfig.realSource == 7){
            getRedPacketReward(rewardConfig, false, false);
            return;
        }
        // A video plays when the game asked for one or the config carries an extra reward. The
        // toast is shown only for source 1 extra-reward claims while the user amount is below 300.
        if (isVideo || rewardConfig.hasExtraRewardv2) {
            if(rewardConfig.hasExtraRewardv2 &&rewardConfig.realSource == 1 && Utils.getFloatValue(XSBusiSdk.getUserAmount())<300f){
                RewardToast.showRewardToast(rewardConfig.isFullVideo);
            }
            AdData data = new AdData();
            data.setId(rewardConfig.realSource + "");
            data.setSource(rewardConfig.realSource + "");
            if (rewardConfig.isFullVideo) {
                data.setType(ATAdID.FULL_VIDEO);
                // Full-screen videos are marked to ignore the ad CD.
                data.setCdIgnor(true);
            } else {
                data.setType(ATAdID.REWARD_VIDEO);
            }
            data.setRedPacket(true);
            SafeToast.show(XSBusi.context, "看完视频，现金奖励即可翻倍", Toast.LENGTH_LONG);
            XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                private long playTime = 0L;
                @Override
                public void onAdPlay() {
                    playTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void onAdOver() {
                    // config here is the service's RedPacketConfigV2, not rewardConfig. A
                    // full-screen video closed before playTime seconds have passed claims without
                    // doubling. For example, with playTime 15, closing after 9 s sends rewardType
                    // 0.
                    if(rewardConfig.isFullVideo&&(SystemClock.elapsedRealtime()-playTime < config.data.playTime*1000)){
                        getRedPacketReward(rewardConfig, false, false);
                    }else {
                        getRedPacketReward(rewardConfig, true, false);
                    }
                }

                @Override
                public void onAdError() {
                    // Frees the claim and restarts the merge countdown, then reports code -2 so
                    // the game can offer a retry.
                    rewardDoingMap.remove(configId);
                    initCombineRate();
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-2, "视频播放失败，请重试领取", configId, 1, 0f, rewardConfig.realSource));
                }

                @Override
                public void onAdCD() {
                    // A CD refusal frees the claim but keeps the countdown, reporting code -3.
                    rewardDoingMap.remove(configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, 1, 0f, rewardConfig.realSource));
                }
            });
        } else {
            boolean insertionShown = false;
            // On a non-video claim, an interstitial plays before the claim when insertions are on
            // and either this gate matches hasInsertionAd or a deferred AdMeet is pending. The
            // pending AdMeet is cleared once it is used.
            if (XSBusiSdk.getInsertion() && rewardConfig.source == 1001 && (hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet())) {
                UnityNative.setAdMeet(false);
                showInsertionAd(rewardConfig.times);
                insertionShown = true;
            }
            getRedPacketReward(rewardConfig, false, insertionShown);
        }
    }

    //是否正在请求红包
    private volatile boolean isRequestReward;


    /**
     * new Handler() binds to the Looper of the thread that builds this service, so the delayed
     * tasks run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Fallback for a slow claim: if no result reaches sendRedPacketRewardCallback within 5 s, the
     * game receives code -4 with a random id. A real result removes this task before it can run.
     */
    private Runnable redPacketDoudiTask = new Runnable() {
        @Override
        public void run() {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-4, "红包正在路上", UUID.randomUUID().toString(), 1, 0f));
        }
    };

    /**
     * Only source 1001 is supported. isVideo selects rewardType 1 (doubled) or 0. insertionShown
     * means the interstitial already played before the claim, so success does not play it again.
     */
    private void getRedPacketReward(RedPacketRewardConfig rewardConfig, boolean isVideo, boolean insertionShown) {
        // Cleared as the claim request goes out, so merges count again while the claim is in
        // flight.
        isRequestReward = false;

        Map<String, Object> hashMap = new HashMap<>();
        if (rewardConfig.source == 1001) {
            hashMap.put("gateNumber", rewardConfig.times);
            hashMap.put("questionId", rewardConfig.index);
            // Scheduled before the request, so the fallback covers the whole round trip.
            mHandler.postDelayed(redPacketDoudiTask, 5000);
            hashMap.put("rewardType", isVideo ? 1 : 0);
            postRequest("xigua/gate/rewardV1", hashMap, new RequestHandler<RedPacketGetResult>() {
                @Override
                public void onPostRequestSuccess(String url, RedPacketGetResult data, String dataJson) {
                    // Freed before the data check, so the game can claim the same config again
                    // even when the reply below turns out to be empty.
                    rewardDoingMap.remove(rewardConfig.configId);
                    initCombineRate();
                    showWithdrawChanceDialog();

                    // After a video claim on an interstitial level, the interstitial is deferred
                    // through AdMeet to the next non-video claim instead of playing right after
                    // the video. A non-video claim that showed it before the claim does not show
                    // it again.
                    if (XSBusiSdk.getInsertion() && rewardConfig.source == 1001){
                        if (isVideo && hasInsertionAd(rewardConfig.times)){
                            UnityNative.setAdMeet(true);
                        } else if (!insertionShown && (hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet())) {
                            UnityNative.setAdMeet(false);
                            showInsertionAd(rewardConfig.times);
                        }
                    }

                    // A reply without data, amount or balance counts as a failure. The config stays
                    // in the map for a retry.
                    if (data.data == null || TextUtils.isEmpty(data.data.amount) || TextUtils.isEmpty(data.data.balance)) {
                        UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source);
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0f, rewardConfig.realSource));
                        return;
                    }
                    // The config is dropped only after a reply with both an amount and a balance.
                    rewardConfigMap.remove(rewardConfig.configId);
                    if(rewardConfig.realSource == 1 || rewardConfig.realSource == 7){
                        // Reuses the request's parameter map and adds the amount, so the event
                        // logs gate, question, rewardType and amount together.
                        hashMap.put("amount", data.data.amount);
                        XSSdk.onEvent("redpacket_combine_new",new Gson().toJson(hashMap));
                    }
                    // Marks the withdraw services stale so their data is loaded again after the
                    // balance has changed.
                    WithdrawServiceV5.isExpired = true;
                    if(XSBusiSdk.getMoreWd()) WithdrawServiceV6.isExpired = true;
                    if(XSBusiSdk.getRealWd()) WithdrawServiceV7.isExpired = true;
                    ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source, data.data.amount, data.data.balance);
                    XSBusiSdk.refreshAccount();
                    // The amount is parsed and then formatted before it is sent to the game;
                    // huanChongStatus and isVideo go along with it.
                    RedPacketRewardResult result = new RedPacketRewardResult(0, "", rewardConfig.configId, 1, Utils.formatFloatValue(Utils.getFloatValue(data.data.amount)), rewardConfig.realSource);
                    result.huanChongStatus = rewardConfig.huanChongStatus;
                    result.isVideo = isVideo;
                    sendRedPacketRewardCallback(result);

                    // Reports the level using the success count that getWinRewardConfig already
                    // advanced.
                    RedPacketServiceV3.this.onRedPacketRewardSuccess();
                    ServiceManager.getService(WithdrawServiceV5.class).check300Withdraw();
                }

                @Override
                public void onPostRequestFail(String url, int errorType, String error) {
                    rewardDoingMap.remove(rewardConfig.configId);
                    initCombineRate();
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0f, rewardConfig.realSource));
                }

                @Override
                public void onPostRequestServerError(String url, String errorCode, String msg) {
                    rewardDoingMap.remove(rewardConfig.configId);
                    initCombineRate();
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, msg, rewardConfig.configId, 1, 0f, rewardConfig.realSource));
                }
            });
        } else {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "不支持的红包类型", rewardConfig.configId, 1, 0f, rewardConfig.realSource));
        }
    }

    private void showWithdrawChanceDialog() {
        // Shows the withdraw-chance dialog only right after the first success, when getPopTip is
        // on. The 500 ms delay runs on mHandler, after the main activity is checked.
        if (getSUCCount() == 1&& XSBusiSdk.getPopTip()) {
            if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                mHandler.postDelayed(() -> new WithdrawChanceDialog(AdVideoHelper.mainActivity.get()).show(), 500);
            }
        }
    }

    /**
     * Every claim result, including the -4 fallback, passes through here. It resets
     * doingRewardIndex and cancels the pending fallback before sending "redpacket_got".
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        doingRewardIndex = -1;
        mHandler.removeCallbacks(redPacketDoudiTask);
        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    /**
     * Reads a list such as "10_2,30_5" of level_step pairs, and only when it contains a comma. The
     * first pair whose level is at least index decides: the first pair tests index % step, later
     * pairs test the distance from the previous level. Examples: index 6 gives 6 % 2 = 0, so true.
     * Index 20 gives (20 - 10) % 5 = 0, so true. Index 31 matches no pair, so false.
     */
    private boolean hasInsertionAd(int index) {
        String insertionConfig = ServiceManager.getService(InitConfigService.class).getInsertionConfig();
        if (insertionConfig.length() > 0 && insertionConfig.contains(",")) {
            String[] conf = insertionConfig.split(",");
            for (int i = 0; i < conf.length; i++) {
                String[] item = conf[i].split("_");
                int level = Integer.parseInt(item[0]);
                int step = Integer.parseInt(item[1]);
                if (index <= level) {
                    if (i == 0) {
                        return index % step == 0;
                    } else {
                        int preLevel = Integer.parseInt(conf[i - 1].split("_")[0]);
                        return (index - preLevel) % step == 0;
                    }
                }
            }
        }
        return false;
    }

    private void showInsertionAd(int index) {
        // The placement name carries the gate index.
        String pos = "insertion_1001_" + index;
        XSAdSdk.showInterVideo(pos);
    }

    public boolean isConfigReady() {
        return config != null && config.data != null;
    }

    private void onRedPacketRewardSuccess() {
        reportLevel(getSUCCount());
    }

    /**
     * Adds source, success count and balance to each event. The first time the balance exceeds
     * 300, it also adds FLAG300 and the video count, then stores a flag so this happens only once.
     * Any exception is swallowed so logging never interrupts the caller.
     */
    public void onRedPacketEvent(String event, int source) {
        try {
            JSONObject object = new JSONObject();
            object.put("source", source + "");
            object.put("redCount", getSUCCount() + "");
            object.put("balance", ServiceManager.getService(GameDataService.class).getAmountString());
            if (ServiceManager.getService(GameDataService.class).getAmount() > 300f && !hasReport300()) {
                object.put("FLAG300", "1");
                object.put("VIDEO", AdVideoHelper.getInstance().getVideoCount()+"");
                setReport300();
            }
            UnityNative.OnEventString(event, object.toString());
        } catch (Exception e) {
        }

    }

    private static final String KEY_300_REPORT = "REPORT_300";

    private boolean hasReport300() {
        return DataCenter.getInt(KEY_300_REPORT, 0) == 1;
    }

    public void setReport300() {
        DataCenter.putInt(KEY_300_REPORT, 1);
    }

    private static final String KEY_2048_COUNT = "2048_count";
    private static final String KEY_DAILY_2048_DATE = "daily_2048_date";
    private static final String KEY_DAILY_2048_COUNT = "daily_2048_count";

    /**
     * Does not raise the count here; report2048 raises it only when the server accepts the report.
     */
    public void add2048Count() {
        report2048();
    }

    public int get2048Count() {
        return DataCenter.getInt(KEY_2048_COUNT, 0);
    }

    public void sub2048Count(int count) {
        // Subtracts from the stored total and tells the game to refresh its count.
        DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) - count);
        BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
    }


    public void addDaily2048Count() {
        DataCenter.putInt(KEY_DAILY_2048_COUNT, getDaily2048Count() + 1);
        DataCenter.putString(KEY_DAILY_2048_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * On a new day, removes both the daily count and its stamp, so the count reads 0 until
     * addDaily2048Count writes a fresh stamp.
     */
    public int getDaily2048Count() {
        String date = DataCenter.getString(KEY_DAILY_2048_DATE, null);
        String currentDate = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        if (!currentDate.equals(date)) {
            DataCenter.remove(KEY_DAILY_2048_COUNT);
            DataCenter.remove(KEY_DAILY_2048_DATE);
        }
        return DataCenter.getInt(KEY_DAILY_2048_COUNT, 0);
    }

    /**
     * On success, raises the total and the daily count, logs info_2048 and marks the withdraw
     * services stale. Every outcome sends "synthetic_count", so the game refreshes its count
     * either way.
     */
    public void report2048() {
        Map<String, Object> map = new HashMap<>();
        postRequest("xigua/reportSpecialGateCount", map, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String url, BaseRespBean data, String dataJson) {
                DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) + 1);
                Map<String, Object> map = new HashMap<>();
                map.put("amount", XSBusiSdk.getUserAmount());
                map.put("red_count", XSBusiSdk.getSUCCCount());
                XSSdk.onEvent("info_2048",new Gson().toJson(map));
                WithdrawServiceV5.isExpired = true;
                if(XSBusiSdk.getMoreWd()) WithdrawServiceV6.isExpired = true;
                if(XSBusiSdk.getRealWd()) WithdrawServiceV7.isExpired = true;
                addDaily2048Count();
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }

            @Override
            public void onPostRequestFail(String url, int errorType, String error) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }

            @Override
            public void onPostRequestServerError(String url, String errorCode, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }
        });
    }

}
