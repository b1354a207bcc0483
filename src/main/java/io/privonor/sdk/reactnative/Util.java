package io.privonor.sdk.reactnative;

import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import io.privonor.sdk.PlaytimeCampaignsState;
import io.privonor.sdk.PlaytimeExtensions;
import io.privonor.sdk.PlaytimeGender;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.PlaytimeParams;
import io.privonor.sdk.PlaytimeStatus;
import io.privonor.sdk.PlaytimeStatusDetails;
import io.privonor.sdk.PlaytimeUserProfile;
import io.privonor.sdk.studio.PlaytimeCampaign;
import io.privonor.sdk.studio.PlaytimePermissionsResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts Playtime SDK objects to React Native bridge maps and arrays, and bridge maps to SDK
 * option objects. The string keys become the field names seen in JavaScript, so renaming one
 * changes what the JavaScript side receives.
 */
public class Util {

    /**
     * Only BLOCKED, VPN_DETECTED and GEO_MISMATCH get their own names. READY and any other
     * constant fall through to "READY". A null state throws NullPointerException, because
     * switching on a null enum does.
     */
    private static String campaignStateToString(PlaytimeCampaignsState state) {
        switch (state) {
            case BLOCKED:
                return "BLOCKED";
            case VPN_DETECTED:
                return "VPN_DETECTED";
            case GEO_MISMATCH:
                return "GEO_MISMATCH";
            default:
                return "READY";
        }
    }

    /**
     * The campaign must be non-null. Nullable numbers go through putIntOrNull or putFloatOrNull,
     * so the key is always present, holding null rather than a made-up 0. Nested objects come from
     * converters that return null when the SDK object is absent.
     */
    public static ReadableMap campaignToReadableMap(PlaytimeCampaign campaign) {
        WritableMap ret = Arguments.
                createMap();

        ret.
                putString("campaignUUID",
                        campaign.
                                getCampaignUUID());

        ret.
                putString("appName",
                        campaign.
                                getAppName());

        ret.
                putString("appDescription",
                        campaign.
                                getAppDescription());

        ret.
                putString("appID",
                        campaign.
                                getAppID());

        ret.
                putString("installedAt",
                        campaign.
                                getInstalledAt());

        ret.
                putString("uninstalledAt",
                        campaign.
                                getUninstalledAt());

        putIntOrNull(ret,
                campaign.
                        getRewardingExpiresAfter(),
                "rewardingExpiresAfter");

        ret.
                putString("rewardingExpiresAt",
                        campaign.
                                getRewardingExpiresAt());

        ret.
                putMap("eventConfig",
                        eventConfigToReadableMap(campaign.
                                getEventConfig()));

        ret.
                putString("appCategory",
                        campaign.
                                getAppCategory());

        ret.
                putString("campaignExpiresAt",
                        campaign.
                                getCampaignExpiresAt());

        ret.
                putString("campaignType",
                        campaign.
                                getCampaignType());

        putIntOrNull(ret,
                campaign.
                        getFeaturedPosition(),
                "featuredPosition");

        // The float score is widened to double. For example, 0.1f arrives as 0.10000000149011612,
        // not 0.1.
        putFloatOrNull(ret,
                campaign.
                        getScore(),
                "score");

        ret.
                putMap("image",
                        mediaToReadableMap(campaign.
                                getImage()));

        ret.
                putMap("video",
                        mediaToReadableMap(campaign.
                                getVideo()));

        ret.
                putString("iconImage",
                        campaign.
                                getIconImage());

        ret.
                putMap("promotion",
                        promotionToReadableMap(campaign.
                                getPromotion()));

        // Written with putBoolean directly, so it gets no null handling, unlike the nullable
        // fields above.
        ret.
                putBoolean("isCompleted",
                        campaign.isCompleted());

        return ret;
    }

    /**
     * A null list gives an empty array, never null. The order of states is kept.
     */
    private static WritableArray campaignsStateToArray(List<PlaytimeCampaignsState> campaigns) {
        WritableArray ret = Arguments.
                createArray();
        if (campaigns != null)
            for (PlaytimeCampaignsState s : campaigns)
                ret.
                        pushString(campaignStateToString(s));

        return ret;
    }

    /**
     * Returns null for a null config, so the caller's key holds null instead of an empty object.
     */
    public static ReadableMap cashBackRewardConfigToReadableMap(PlaytimeCampaign.PlaytimeCashbackConfig cashBackRewardConfig) {
        if (cashBackRewardConfig == null)
            return null;

        WritableMap ret = Arguments.
                createMap();

        putFloatOrNull(ret,
                cashBackRewardConfig.
                        getExchangeRate(),
                "exchangeRate");

        ret.
                putString("cashbackDescription",
                        cashBackRewardConfig.
                                getCashbackDescription());

        putFloatOrNull(ret,
                cashBackRewardConfig.
                        getMaxLimitPerCampaignUSD(),
                "maxLimitPerCampaignUSD");

        putFloatOrNull(ret,
                cashBackRewardConfig.
                        getMaxLimitPerCampaignCoins(),
                "maxLimitPerCampaignCoins");

        ret.
                putMap("completedRewards",
                        cashBackRewardToReadableMap(cashBackRewardConfig.
                                getCompletedRewards()));

        ret.
                putMap("pendingRewards",
                        cashBackRewardToReadableMap(cashBackRewardConfig.
                                getPendingRewards()));

        return ret;
    }


    /**
     * Returns null for a null reward. Otherwise "events" is always an array, empty when the SDK
     * list is null.
     */
    public static ReadableMap cashBackRewardToReadableMap(PlaytimeCampaign.PlaytimeCashbackReward cashBackReward) {
        if (cashBackReward == null)
            return null;

        WritableMap ret = Arguments.
                createMap();

        putIntOrNull(ret,
                cashBackReward.
                        getTotalCoins(),
                "totalCoins");

        ret.
                putArray("events",
                        cashbackRewardEventToArrayMap(cashBackReward.
                                getEvents()));

        return ret;
    }

    /**
     * A null list gives an empty array. Events keep their list order, one map per event.
     */
    public static ReadableArray cashbackRewardEventToArrayMap(List<PlaytimeCampaign.PlaytimeCashbackRewardEvent> cashbackRewardEvents) {
        WritableArray ret = Arguments.
                createArray();

        if (cashbackRewardEvents != null)
            for (int i = 0; i < cashbackRewardEvents.size(); i++) {
                WritableMap event = Arguments.
                        createMap();

                PlaytimeCampaign.PlaytimeCashbackRewardEvent e = cashbackRewardEvents.
                        get(i);

                putIntOrNull(event,
                        e.
                                getCoins(),
                        "coins");

                event.
                        putString("processAt",
                                e.
                                        getProcessAt());

                event.
                        putString("receivedAt",
                                e.
                                        getReceivedAt());

                ret.
                        pushMap(event);
            }

        return ret;
    }

    /**
     * A null map yields a PlaytimeOptions with defaults. Each field is set only when its key is
     * present, so absent keys leave the defaults untouched.
     */
    public static PlaytimeOptions constructOptionsFrom(ReadableMap options) {
        PlaytimeOptions ret = new PlaytimeOptions();

        if (options != null) {
            if (options.
                    hasKey("userId"))
                ret.
                        setUserId(options.
                                getString("userId"));

            if (options.
                    hasKey("params"))
                ret.
                        setParams(constructPlaytimeParams(options.
                                getMap("params")));

            if (options.
                    hasKey("extensions"))
                ret.
                        setExtensions(constructPlaytimeExtension(options.
                                getMap("extensions")));

            if (options.
                    hasKey("userProfile"))
                ret.
                        setUserProfile(constructPlaytimeUserProfile(options.
                                getMap("userProfile")));

            // Unlike the other keys, a present but null sdkHash is skipped rather than passed on.
            if (options.
                    hasKey("sdkHash")) {
                String sdkHash = options.
                        getString("sdkHash");

                if (sdkHash != null)
                    ret.
                            setSDKHash(sdkHash);
            }
        }
        // Runs on every path, including a null options map, and after all fields above are set.
        ret.setWrapper(
                "RN");
        return ret;
    }

    /**
     * A null map gives builder defaults. Otherwise all five subIds are read without hasKey checks.
     */
    public static PlaytimeExtensions constructPlaytimeExtension(ReadableMap extensionsMap) {
        PlaytimeExtensions.Builder builder = new PlaytimeExtensions.Builder();

        if (extensionsMap != null)
            return builder
                    .
                            setSubId1(extensionsMap.
                                    getString("subId1"))
                    .
                            setSubId2(extensionsMap.
                                    getString("subId2"))
                    .
                            setSubId3(extensionsMap.
                                    getString("subId3"))
                    .
                            setSubId4(extensionsMap.
                                    getString("subId4"))
                    .
                            setSubId5(extensionsMap.
                                    getString("subId5"))
                    .
                            build();

        return builder.
                build();
    }

    /**
     * A null map gives builder defaults. Each setter runs only when its key exists.
     */
    public static PlaytimeParams constructPlaytimeParams(ReadableMap paramsMap) {
        PlaytimeParams.Builder builder = new PlaytimeParams.Builder();

        if (paramsMap != null) {
            if (paramsMap.
                    hasKey("placement"))
                builder.
                        setPlacement(paramsMap.
                                getString("placement"));


            if (paramsMap.
                    hasKey("uaNetwork"))
                builder.
                        setUaNetwork(paramsMap.
                                getString("uaNetwork"));

            if (paramsMap.
                    hasKey("uaChannel"))
                builder.
                        setUaChannel(paramsMap.
                                getString("uaChannel"));

            if (paramsMap.
                    hasKey("uaSubPublisherCleartext"))
                builder.
                        setUaSubPublisherCleartext(paramsMap.
                                getString("uaSubPublisherCleartext"));

            if (paramsMap.
                    hasKey("uaSubPublisherEncrypted"))
                builder.
                        setUaSubPublisherEncrypted(paramsMap.
                                getString("uaSubPublisherEncrypted"));

            if (paramsMap.
                    hasKey("promotionTag"))
                builder.
                        setPromotionTag(paramsMap.
                                getString("promotionTag"));
        }

        return builder.
                build();
    }

    /**
     * Returns null for a null map, so no user profile is set.
     */
    public static PlaytimeUserProfile constructPlaytimeUserProfile(ReadableMap userProfile) {
        if (userProfile == null)
            return null;

        PlaytimeGender gender;
        String userGender = userProfile.
                getString("gender");

        // Matching ignores case, so "Male" and "MALE" both give MALE. A null, missing or
        // unrecognised value gives UNKNOWN.
        if ("male".equalsIgnoreCase(userGender))
            gender = PlaytimeGender.MALE;
        else if ("female".equalsIgnoreCase(userGender))
            gender = PlaytimeGender.FEMALE;
        else
            gender = PlaytimeGender.UNKNOWN;

        Date birthDay = null;
        String birthDayStr = userProfile.
                getString("birthday");

        // A null or empty string leaves birthDay null. TextUtils.isEmpty already covers null.
        if (null != birthDayStr && !TextUtils.
                isEmpty(birthDayStr)) {
            // On API 26 and up, Instant.parse needs ISO-8601 with a trailing Z, for example
            // "1990-05-01T00:00:00.000Z". A malformed string throws DateTimeParseException out of
            // this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                birthDay = Date.from(Instant.
                        parse(birthDayStr));
            } else {
                // Below API 26 the string needs milliseconds and a trailing Z (pattern letter X
                // needs API 24). The same "1990-05-01T00:00:00.000Z" parses on both paths. The
                // format is a local instance, so no SimpleDateFormat is shared between threads.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        Locale.
                                US);

                dateFormat.
                        setTimeZone(TimeZone.
                                getTimeZone(
                                        "UTC"));

                // On this path a parse failure is swallowed and birthDay stays null, so the
                // profile is still built with gender only.
                try {
                    birthDay = dateFormat.
                            parse(birthDayStr);
                } catch (Exception ignored) {
                }
            }
        }

        return new PlaytimeUserProfile(gender, birthDay);
    }

    /**
     * Returns null for a null config. The three action arrays and multipliersActions are always
     * arrays, empty when the SDK list is null.
     */
    public static ReadableMap eventConfigToReadableMap(PlaytimeCampaign.EventConfig eventConfig) {
        if (eventConfig == null)
            return null;

        WritableMap ret = Arguments.
                createMap();

        ret.
                putArray("sequentialActions",
                        rewardActionsToArrayMap(eventConfig.
                                getSequentialActions()));

        ret.
                putArray("bonusActions",
                        rewardActionsToArrayMap(eventConfig.
                                getBonusActions()));

        ret.
                putArray("timeBasedActions",
                        rewardActionsToArrayMap(eventConfig.
                                getTimeBasedActions()));

        putIntOrNull(ret,
                eventConfig.
                        getTotalCoinsCollected(),
                "totalCoinsCollected");

        putIntOrNull(ret,
                eventConfig.
                        getTotalCoinsPossible(),
                "totalCoinsPossible");

        putIntOrNull(ret,
                eventConfig.
                        getSecondsToNextLevel(),
                "secondsToNextLevel");

        putIntOrNull(ret,
                eventConfig.
                        getTotalOriginalCoinsPossible(),
                "totalOriginalCoinsPossible");

        putIntOrNull(ret,
                eventConfig.
                        getTotalSequentialCoins(),
                "totalSequentialCoins");

        putIntOrNull(ret,
                eventConfig.
                        getTotalOriginalSequentialCoins(),
                "totalOriginalSequentialCoins");

        putIntOrNull(ret,
                eventConfig.
                        getTotalBonusCoins(),
                "totalBonusCoins");

        putIntOrNull(ret,
                eventConfig.
                        getTotalOriginalBonusCoins(),
                "totalOriginalBonusCoins");

        ret.
                putMap("cashbackReward",
                        cashBackRewardConfigToReadableMap(eventConfig.
                                getCashbackReward()));

        ret.
                putArray("multipliersActions",
                        multipliersActionsToArrayMap(eventConfig.
                                getMultipliersActions()));

        return ret;
    }

    /**
     * Never throws. A null extra, a missing "tokens" key or a bad element all end in the catch.
     * Tokens collected before the failure are kept: if element 2 fails, elements 0 and 1 are
     * returned.
     */
    public static List<String> extractTokens(ReadableMap extra) {
        List<String> tokens = new ArrayList<>();

        try {
            ReadableArray t = extra.
                    getArray("tokens");

            for (int i = 0; i < t.
                    size(); i++)
                tokens.
                        add(t.
                                getString(i));
        } catch (Exception ignored) {
        }

        return tokens;
    }

    /**
     * Returns null for null media. Both keys are always written, possibly with null strings.
     */
    public static ReadableMap mediaToReadableMap(PlaytimeCampaign.PlaytimeMedia media) {
        if (media == null)
            return null;

        WritableMap ret = Arguments.
                createMap();

        ret.
                putString("landscape",
                        media.
                                getLandscape());

        ret.putString("portrait",
                        media.
                                getPortrait());

        return ret;
    }

    /**
     * A null list gives an empty array. Each multiplier becomes one map, in list order.
     */
    public static ReadableArray multipliersActionsToArrayMap(List<PlaytimeCampaign.PlaytimeRewardActionMultiplier> actions) {
        WritableArray ret = Arguments.
                createArray();

        if (actions != null)
            for (int i = 0; i < actions.
                    size(); i++) {
                WritableMap action = Arguments.
                        createMap();

                PlaytimeCampaign.PlaytimeRewardActionMultiplier a = actions.
                        get(i);

                action.
                        putString("eventName",
                                a.
                                        getEventName());

                action.putString("eventDescription",
                        a.
                                getEventDescription());

                putIntOrNull(action,
                        a.
                                getMultiplierFactorPercentage(),
                        "multiplierFactorPercentage");

                putIntOrNull(action,
                        a.
                                getMultiplierLevels(),
                        "multiplierLevels");

                action.putString("status",
                        a.
                                getStatus());

                putIntOrNull(action,
                        a.
                                getUsedLevels(),
                        "usedLevels");

                ret.
                        pushMap(action);
            }

        return ret;
    }

    /**
     * Both permission and its getPermissions() result must be non-null. The result is nested as
     * {permissions: {isUsagePermissionAccepted, isTOSAccepted}}.
     */
    public static ReadableMap permissionToReadableMap(PlaytimePermissionsResponse permission) {

        WritableMap map = Arguments.
                createMap();

        WritableMap perm = Arguments.
                createMap();

        perm.
                putBoolean("isUsagePermissionAccepted",
                        permission.
                                getPermissions().
                                isUsagePermissionAccepted());

        perm.
                putBoolean("isTOSAccepted",
                        permission.
                                getPermissions().
                                isTOSAccepted());

        map.
                putMap("permissions",
                        perm);

        return map;
    }

    /**
     * Returns null for a null promotion. boostFactor is widened from float to double like the
     * other float fields.
     */
    public static ReadableMap promotionToReadableMap(PlaytimeCampaign.PlaytimePromotion promotion) {
        if (promotion == null)
            return null;

        WritableMap ret = Arguments.
                createMap();

        ret.
                putString("name",
                        promotion.
                                getName());

        ret.
                putString("promotionDescription",
                        promotion.
                                getPromotionDescription());

        putFloatOrNull(ret,
                promotion.
                        getBoostFactor(),
                "boostFactor");

        ret.
                putString("startTime",
                        promotion.
                                getStartTime());

        ret.
                putString("endTime",
                        promotion.
                                getEndTime());

        ret.
                putString("targetingType",
                        promotion.
                                getTargetingType());

        return ret;
    }

    /**
     * Writes an explicit null instead of omitting the key, so JavaScript always sees the field.
     */
    private static void putBooleanOrNull(WritableMap ret, Boolean value, String key) {
        if (value == null)
            ret.
                    putNull(key);
        else
            ret.
                    putBoolean(key,
                            value);
    }

    /**
     * The bridge maps have no float slot, so the value is widened to double. A null value becomes
     * an explicit null.
     */
    private static void putFloatOrNull(WritableMap ret, Float value, String key) {
        if (value == null)
            ret.
                    putNull(key);
        else
            ret.
                    putDouble(key,
                            value);
    }

    /**
     * A null value becomes an explicit null key rather than being left out or unboxed into a
     * NullPointerException.
     */
    private static void putIntOrNull(WritableMap ret, Integer value, String key) {
        if (value == null)
            ret.
                    putNull(key);
        else
            ret.
                    putInt(key,
                            value);
    }

    /**
     * A null list gives an empty array. Each action becomes one map, in list order. Every key is
     * written, with nullable fields holding null.
     */
    public static ReadableArray rewardActionsToArrayMap(List<PlaytimeCampaign.PlaytimeRewardAction> actions) {
        WritableArray ret = Arguments.
                createArray();

        if (actions != null)
            for (int i = 0; i < actions.
                    size(); i++) {
                WritableMap action = Arguments.
                        createMap();

                PlaytimeCampaign.PlaytimeRewardAction a = actions.
                        get(i);

                action.
                        putString("name",
                                a.
                                        getName());

                action.
                        putString("taskDescription",
                                a.
                                        getTaskDescription());

                action.
                        putString("taskType",
                                a.
                                        getTaskType());

                putIntOrNull(action,
                        a.
                                getPlayDuration(),
                        "playDuration");

                // amount is written with putInt directly, without the null mapping used for the
                // other counts.
                action.
                        putInt("amount",
                                a.
                                        getAmount());

                action.
                        putString("rewardedAt",
                                a.
                                        getRewardedAt());

                putIntOrNull(action,
                        a.
                                getLevel(),
                        "level");

                putIntOrNull(action,
                        a.
                                getRewardsCount(),
                        "rewardsCount");

                putIntOrNull(action,
                        a.
                                getCompletedRewards(),
                        "completedRewards");

                putIntOrNull(action,
                        a.
                                getTimedCoinsDuration(),
                        "timedCoinsDuration");

                putIntOrNull(action,
                        a.
                                getTimedCoins(),
                        "timedCoins");

                putIntOrNull(action,
                        a.
                                getOriginalCoins(),
                        "originalCoins");

                // isTimed and isRewardedForPromotion may be null. They then map to null, not
                // false.
                putBooleanOrNull(action,
                        a.
                                isTimed(),
                        "isTimed");

                putBooleanOrNull(action,
                        a.
                                isRewardedForPromotion(),
                        "isRewardedForPromotion");

                action.
                        putString("boosterExpiresAt",
                                a.
                                        getBoosterExpiresAt());

                ret.
                        pushMap(action);
            }

        return ret;

    }

    /**
     * details must be non-null. A null campaignsState list still yields an empty array.
     */
    public static ReadableMap statusDetailsToReadableMap(PlaytimeStatusDetails details) {
        WritableMap map = Arguments.
                createMap();

        map.
                putBoolean("isFraud",
                        details.
                                isFraud());

        map.
                putBoolean("campaignsAvailable",
                        details.
                                getCampaignsAvailable());

        map.
                putArray("campaignsState",
                        campaignsStateToArray(details.
                                getCampaignsState()));

        return map;
    }

    /**
     * status must be non-null. Its getDetails() must be non-null too, since
     * statusDetailsToReadableMap dereferences it.
     */
    public static ReadableMap statusToReadableMap(PlaytimeStatus status) {
        WritableMap map = Arguments.
                createMap();

        map.
                putBoolean("isInitialized",
                        status.
                                isInitialized());

        map.
                putMap("details",
                        Util.
                                statusDetailsToReadableMap(status.
                                        getDetails()));

        return map;
    }
}
