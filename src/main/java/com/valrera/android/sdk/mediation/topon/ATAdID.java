/*
 * Resolves ad placement ids by ad type, letting a per-channel entry take priority over a built-in
 * id. getAdID reads the current channel from ChannelTools and picks the map that matches the type
 * key. It returns that map's entry for the channel or, when there is none, the built-in id for
 * that type. The maps are public static and shared by every caller, so entries put into them
 * change what later getAdID calls return. The plain getters return built-in ids without reading
 * any map.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class ATAdID {
    public static final String APPID = "YOUR_TOPON_APP_ID";
    public static final String APP_SECRET = "YOUR_TOPON_APP_SECRET";

    /**
     * Public, unlike the other ids, and it has no type key, so getAdID never returns it.
     */
    public static final String SPLASH_PLACEMENTID = "b1er3iodvhapoj";
    private static final String FULL_PLACEMENTID = "b1er3iodvhb1f5";
    private static final String REWARD_PLACEMENTID = "b1er3iodvhas84";
    private static final String REWARD_PLACEMENTID2 = "b1er3iodvhav99";
    private static final String INTERSTITIAL_PLACEMENTID = "b1er3iodvhakfo";
    private static final String NATIVE_PLACEMENTID = "b6221b270ef682";
    private static final String BANNER_PLACEMENTID = "b6221b271eda6d";

    public static void init() {}

    /**
     * getAdID matches these keys with equals. FULL_VIDEO and INTERSTITIAL carry the same label but
     * lead to different maps and ids.
     */
    public static final String FULL_VIDEO = "full_video";//插屏广告
    public static final String REWARD_VIDEO = "reward_video";//激励视频广告
    public static final String INTERSTITIAL = "interstitial";//插屏广告
    public static final String NATIVE_AD = "native";//原生自渲染广告
    public static final String BANNER_AD = "banner";//Banner广告

    /**
     * One map per ad type, keyed by channel name. They start empty; init() adds nothing, so the
     * built-in ids are used until a caller fills them.
     */
    public static HashMap<String,String> hashMapFull = new HashMap<String,String>();//插屏广告
    public static HashMap<String,String> hashMapReward = new HashMap<String,String>();//激励视频广告
    public static HashMap<String,String> hashMapInterstitial = new HashMap<String,String>();//插屏广告
    public static HashMap<String,String> hashMapNative = new HashMap<String,String>();//原生自渲染广告
    public static HashMap<String,String> hashMapBanner = new HashMap<String,String>();//Banner广告


    //按广告类型获取广告位id，渠道有配置时优先使用渠道配置
    public static String getAdID(String type) {
        // HashMap accepts a null key, so a null channel finds an override only if an entry was
        // stored under null.
        String appChannel = ChannelTools.getChannel();
        // A null type throws here. A type that matches none of the five keys falls through and
        // returns null. Example: type "reward_video" on a channel with no hashMapReward entry
        // returns REWARD_PLACEMENTID.
        if(type.equals(FULL_VIDEO)){
            if(hashMapFull.get(appChannel)==null){
                return FULL_PLACEMENTID;
            }else {
                return hashMapFull.get(appChannel);
            }
        }else if(type.equals(REWARD_VIDEO)){
            if(hashMapReward.get(appChannel)==null){
                return REWARD_PLACEMENTID;
            }else {
                return hashMapReward.get(appChannel);
            }
        }else if(type.equals(INTERSTITIAL)){
            if(hashMapInterstitial.get(appChannel)==null){
                return INTERSTITIAL_PLACEMENTID;
            }else {
                return hashMapInterstitial.get(appChannel);
            }
        }else if(type.equals(NATIVE_AD)){
            if(hashMapNative.get(appChannel)==null){
                return NATIVE_PLACEMENTID;
            }else {
                return hashMapNative.get(appChannel);
            }
        }else if(type.equals(BANNER_AD)){
            if(hashMapBanner.get(appChannel)==null){
                return BANNER_PLACEMENTID;
            }else {
                return hashMapBanner.get(appChannel);
            }
        }
        return null;
    }


    /**
     * Returns the built-in id directly, so a hashMapReward entry for the channel has no effect
     * here, unlike getAdID(REWARD_VIDEO).
     */
    public static String getRewardAdId(){
        return REWARD_PLACEMENTID;
    }

    /**
     * No type key leads to this second reward id, so only this getter returns it.
     */
    public static String getReward2AdId(){
        return REWARD_PLACEMENTID2;

    }
    /**
     * Like getRewardAdId, this ignores hashMapInterstitial.
     */
    public static String getInterAdId(){
        return INTERSTITIAL_PLACEMENTID;

    }

}
