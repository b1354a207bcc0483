/*
 * Connects a React Native JavaScript layer to a native SDK instance. initialize builds the SDK and
 * stores it in a field, and every later call goes through that stored instance. SDK futures are
 * bridged to JS promises through registerFutureCallback. Converter methods copy SDK result objects
 * into React Native writable maps and arrays field by field. The class also registers itself as
 * the SDK's attribution and retargeting listener, and it passes each callback on to JavaScript as
 * a device event. Calls that go through getSdk reject while no instance is stored, but the
 * remote-config accessors return null or do nothing instead.
 */
package io.belriza.reactnative;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.belriza.AppEvent;
import io.belriza.AsyncFuture;
import io.belriza.AttributionListener;
import io.belriza.Callback;
import io.belriza.BelriZaSdk;
import io.belriza.BelriZaSdkBuilder;
import io.belriza.PlatformType;
import io.belriza.SdkBuilder;
import io.belriza.ads.AdImpression;
import io.belriza.ads.AdUnit;
import io.belriza.attribution.AdvertiserIdInfo;
import io.belriza.attribution.Attribution;
import io.belriza.attribution.Campaign;
import io.belriza.attribution.Channel;
import io.belriza.attribution.IdString;
import io.belriza.config.Assignment;
import io.belriza.config.BelrizaRemoteConfigSettings;
import io.belriza.events.Money;
import io.belriza.retargeting.PreliminaryRetargetingParameters;
import io.belriza.retargeting.PreliminaryRetargetingParametersListener;
import io.belriza.retargeting.RetargetingParameters;
import io.belriza.retargeting.RetargetingParametersListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The listener interfaces are implemented here so that initialize can register this same object
 * with the SDK. Each callback then reaches JS through reactContext's device event emitter.
 */
class BelriZaSdkInternalBridgeModuleImpl
        implements
        AttributionListener,
        RetargetingParametersListener,
        PreliminaryRetargetingParametersListener {
    /**
     * This is null until initialize succeeds and becomes null again after shutdownSdk. getSdk
     * turns the null state into a SdkNotInitialized rejection.
     */
    public BelriZaSdk sdk;
    public final ReactApplicationContext reactContext;
    /**
     * The counter is static, so ids are unique across every instance in the process. The first id
     * handed out is 1, because incrementAndGet runs before the value is used.
     */
    public static final AtomicInteger callbackIdCounter = new AtomicInteger(0);

    public BelriZaSdkInternalBridgeModuleImpl(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        this.sdk = null;
    }

    /**
     * A mapper applied to a future's resolved value before it reaches the promise.
     * registerFutureCallback takes it as a raw type, so the input is cast unchecked.
     */
    public interface Function<IN, OUT> { OUT apply(IN x); }

    /**
     * Every rejection uses the code "EUNSPECIFIED". The message is the class name plus the
     * message, for example "java.lang.IllegalStateException: not ready". The throwable itself is
     * passed along too, so JS can see the native stack.
     */
    public static void rejectPromise(Promise promise, Throwable e) {
        promise.reject("EUNSPECIFIED", e.getClass().getName() + ": " + e.getMessage(), e);
    }

    public static WritableMap advertiserIdInfoToMap(AdvertiserIdInfo in) {
        WritableMap out = new WritableNativeMap();
        out.putString("advertiserId", in.getAdvertiserId());
        out.putBoolean("isLimitedAdTracking", in.isLimitedAdTracking());
        return out;
    }

    public static WritableMap assignmentToMap(Assignment in) {
        WritableMap out = new WritableNativeMap();
        out.putString("experimentId", in.getExperimentId());
        out.putString("configKey", in.getConfigKey());
        out.putString("configValue", in.getConfigValue());
        out.putBoolean("isPending", in.isPending());
        return out;
    }

    /**
     * Campaign, channel and partner become nested maps. The optional source fields are written as
     * explicit nulls, so the JS object always has these keys.
     */
    public static WritableMap attributionToMap(Attribution in) {
        WritableMap out = new WritableNativeMap();
        out.putString("userType", in.getUserType());
        out.putString("type", in.getType());
        out.putMap("campaign", campaignToMap(in.getCampaign()));
        out.putMap("channel", channelToMap(in.getChannel()));
        out.putMap("partner", idStringToMap(in.getPartner()));

        if (in.getSourceId() != null)
            out.putString("sourceId", in.getSourceId());
        else
            out.putNull("sourceId");

        if (in.getSourceBundleId() != null)
            out.putString("sourceBundleId", in.getSourceBundleId());
        else
            out.putNull("sourceBundleId");

        if (in.getSourcePlacement() != null)
            out.putString("sourcePlacement", in.getSourcePlacement());
        else
            out.putNull("sourcePlacement");

        if (in.getAdsetId() != null)
            out.putString("adsetId", in.getAdsetId());
        else
            out.putNull("adsetId");
        // WritableMap has no long setter, so the creation time crosses as a double of epoch
        // milliseconds. Doubles hold whole numbers exactly up to 2^53, so real timestamps keep
        // their value.
        out.putDouble("createdAt", in.getCreatedAt().getTime());

        out.putBoolean("isRedownload", in.isRedownload());
        return out;
    }

    /**
     * This starts from idStringToMap, so the map carries id and name plus the campaign's type and
     * organic flag.
     */
    public static WritableMap campaignToMap(Campaign in) {
        WritableMap out = idStringToMap(in);
        out.putString("type", in.getType());
        out.putBoolean("isOrganic", in.isOrganic());
        return out;
    }

    /**
     * This likewise reuses the id and name map and adds only the incent flag.
     */
    public static WritableMap channelToMap(Channel in) {
        WritableMap out = idStringToMap(in);
        out.putBoolean("isIncent", in.isIncent());
        return out;
    }

    public static WritableMap idStringToMap(IdString in) {
        WritableMap out = new WritableNativeMap();
        out.putInt("id", in.getId());
        out.putString("name", in.getName());
        return out;
    }

    /**
     * Null input gives null, which callers pass straight to JS.
     * preliminaryRetargetingParametersToMap also builds its base map through this method.
     */
    public static WritableMap retargetingParametersToMap(RetargetingParameters in) {
        if (in == null)
            return null;

        WritableMap out = new WritableNativeMap();
        out.putBoolean("wasAlreadyInstalled", in.wasAlreadyInstalled());

        if (in.getUri() != null)
            out.putString("uri", in.getUri().toString());
        else
            out.putNull("uri");

        // Each parameter is copied into a nested map. An empty parameter map gives an empty nested
        // object, never null.
        WritableMap parameters = new WritableNativeMap();
        for (Map.Entry<String, String> kvp : in.getParameters().entrySet())
            parameters.putString(kvp.getKey(), kvp.getValue());
        out.putMap("parameters", parameters);

        if (in.getPromotionParameter() != null)
            out.putString("promotion", in.getPromotionParameter());
        else
            out.putNull("promotion");

        return out;
    }

    /**
     * There is no mapper here, so the future's value goes to JS exactly as the SDK produced it.
     */
    public void getTestGroupId(final Promise promise) {
        try {
            resolveFuture(promise, getSdk().getTestGroupId());
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void getAdvertiserIdInfo(final Promise promise) {
        try {
            // The lambda converts the resolved info object into a map before the promise resolves.
            registerFutureCallback(promise, getSdk().getAdvertiserIdInfo(),
                    (Function<AdvertiserIdInfo, WritableMap>) info -> advertiserIdInfoToMap(info));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void getInstallInstanceId(final Promise promise) {
        try {
            resolveFuture(promise, getSdk().getInstallInstanceId());
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void getAttribution(final Promise promise) {
        try {
            registerFutureCallback(promise, getSdk().getAttribution(),
                    (Function<Attribution, WritableMap>) attribution -> attributionToMap(attribution));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void getRetargetingParameters(final Promise promise) {
        try {
            registerFutureCallback(promise, getSdk().getRetargetingParameters(),
                    (Function<RetargetingParameters, WritableMap>) parameters -> retargetingParametersToMap(parameters));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    /**
     * This resolves at once with the converted map, or with null. Validation finishes later and
     * arrives as a separate event carrying the callbackId found in this map.
     */
    public void getPreliminaryRetargetingParameters(final Promise promise) {
        try {
            promise.resolve(preliminaryRetargetingParametersToMap(
                    getSdk().getPreliminaryRetargetingParameters()));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    /**
     * The map is built as for plain retargeting parameters, then tagged with a fresh callbackId,
     * and validation is started. Both outcome events repeat that id, so JS can match a result to
     * the map it got earlier. Null input returns null and starts no validation.
     */
    public final WritableMap preliminaryRetargetingParametersToMap(PreliminaryRetargetingParameters in) {
        WritableMap out = retargetingParametersToMap(in);
        if (in != null && out != null) {
            final int callbackId = callbackIdCounter.incrementAndGet();
            out.putInt("callbackId", callbackId);

            // The callback may fire later and on another thread. It captures only callbackId and
            // reactContext, and it reports through an event rather than a promise.
            in.validate().registerCallback(new Callback() {
                @Override
                public void reject(Throwable r) {
                    WritableMap payload = new WritableNativeMap();
                        StringBuilder sb = new StringBuilder();
                        // This walks the cause chain. For example, IOException "timeout" caused by
                        // SocketException "reset" gives "java.io.IOException: 'timeout'" followed
                        // by a newline and "caused by java.net.SocketException: 'reset'".
                        while (r != null) {
                            sb.append(r.getClass().getName());
                            sb.append(": '");
                            sb.append(r.getMessage());
                            sb.append('\'');
                            r = r.getCause();
                            if (r != null)
                                sb.append("\ncaused by ");
                        }
                        payload.putString("exception", sb.toString());
                    payload.putInt("callbackId", callbackId);
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("belriZaPreliminaryRetargetingParametersValidationFailed", payload);
                }

                @Override
                public void resolve(Object r) { PreliminaryRetargetingParameters.ValidateResult result = (PreliminaryRetargetingParameters.ValidateResult) r;
                    WritableMap payload = new WritableNativeMap();
                    payload.putMap("attribution", attributionToMap(result.getAttribution()));
                    payload.putBoolean("valid", result.isValid());
                    // There may be no valid parameters, in which case the converter returns null.
                    // That null is written as an explicit null key.
                    WritableMap validParameters = retargetingParametersToMap(result.validParameters());
                    if (validParameters != null)
                        payload.putMap("parameters", validParameters);
                    else
                        payload.putNull("parameters");
                    payload.putInt("callbackId", callbackId);
                    reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("belriZaPreliminaryRetargetingParametersValidated", payload);
                }
            });

            return out;

        } else {
            return null;
        }
    }

    /**
     * The future's value is thrown away, so the promise resolves with null whatever the SDK
     * returned.
     */
    public final void resolveFutureWithNull(final Promise promise, AsyncFuture future) {
        registerFutureCallback(promise, future, r -> null);
    }

    /**
     * A null mapper makes registerFutureCallback resolve with the raw value.
     */
    public final void resolveFuture(final Promise promise, AsyncFuture future) {
        registerFutureCallback(promise, future, null);
    }

    /**
     * Rejection goes through rejectPromise, and resolution goes through the mapper when one is
     * given. An exception thrown by the mapper is not caught here, so the promise would stay
     * pending.
     */
    public final void registerFutureCallback(
            final Promise promise,
            AsyncFuture future,
            final Function mapper) {
        future.registerCallback(new Callback() {
            @Override
            public void reject(Throwable r) {
                rejectPromise(promise, r);
            }

            @Override
            public void resolve(Object v) {
                promise.resolve(mapper != null ? mapper.apply(v) : v);
            }
        });
    }

    /**
     * The field is read once into a local, so the null check and the return see the same value
     * even if shutdownSdk runs in between.
     */
    public final BelriZaSdk getSdk() throws SdkNotInitialized {
        BelriZaSdk sdk = this.sdk;
        if (sdk == null)
            throw new SdkNotInitialized();
        return sdk;
    }

    public void setRemoteConfigMinimumFetchInterval(double seconds) {
        if (sdk == null) return;
        // The seconds value is truncated toward zero, so 90.7 becomes 90. The whole method is a
        // silent no-op before initialize.
        BelrizaRemoteConfigSettings settings = new BelrizaRemoteConfigSettings((long) seconds);
        sdk.getRemoteConfig().setConfig(settings);
    }

    /**
     * This is synchronous and returns null before initialize instead of rejecting.
     */
    public String getRemoteConfigString(String key) {
        if (sdk == null) return null;
        return sdk.getRemoteConfig().getString(key);
    }

    public Double getRemoteConfigDouble(String key) {
        if (sdk == null) return null;
        return sdk.getRemoteConfig().getDouble(key);
    }

    public Boolean getRemoteConfigBoolean(String key) {
        if (sdk == null) return null;
        return sdk.getRemoteConfig().getBoolean(key);
    }
    
    /**
     * This scans the list in order and returns the first assignment whose config key equals key.
     * It returns null when nothing matches, when the list is null, or when no SDK is stored.
     */
    public WritableMap getAssignment(String key) {
        if (sdk == null) return null;
    
        List<Assignment> assignments = sdk.getRemoteConfig().getAll();
        if (assignments == null) return null;
    
        for (Assignment assignment: assignments) {
            if (assignment.getConfigKey().equals(key)) {
                return assignmentToMap(assignment);
            }
        }
    
        return null;
    }
    
    /**
     * Assignments are converted in list order. An empty list gives an empty array, while a null
     * list gives null.
     */
    public WritableArray getAllAssignments() {
        if (sdk == null) return null;
    
        List<Assignment> assignments = sdk.getRemoteConfig().getAll();
        if (assignments == null) return null;
    
        WritableArray assignmentList = new WritableNativeArray();
    
        for (Assignment assignment: assignments) {
            assignmentList.pushMap(assignmentToMap(assignment));
        }
    
        return assignmentList;
    }

    public void fetchAndActivateRemoteConfig(final Promise promise) {
        try {
            resolveFutureWithNull(promise, getSdk().getRemoteConfig().fetchAndActivate());
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void fetchRemoteConfig(final Promise promise) {
        try {
            resolveFutureWithNull(promise, getSdk().getRemoteConfig().fetch());
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    /**
     * The JS string array is copied into a Java list inside the try, so a failure while reading it
     * rejects the promise.
     */
    public void activateRemoteConfig(final ReadableArray experimentIds, final Promise promise) {
        try {
            List<String> experimentIdList = new ArrayList<>();
            for (int i = 0; i < experimentIds.size(); i++) experimentIdList.add(experimentIds.getString(i));
            resolveFutureWithNull(promise, getSdk().getRemoteConfig().activate(experimentIdList));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void setUserId(final String id, final Promise promise) {
        try {
            resolveFutureWithNull(promise, getSdk().setUserId(id));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void setFirebaseAppInstanceId(final String id, final Promise promise) {
        try {
            resolveFutureWithNull(promise, getSdk().setFirebaseAppInstanceId(id));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void setExperimentVariant(
            final String experimentId,
            final String variant,
            final ReadableArray selectorKeys,
            final double startedAtMs,
            final Promise promise
    ) {
        // The list stays null when JS passes null, so an absent list is kept apart from an empty
        // one.
        List<String> selectorKeysList = null;
        if (selectorKeys != null) {
            selectorKeysList = new ArrayList<>();
            for (int i = 0; i < selectorKeys.size(); i++) selectorKeysList.add(selectorKeys.getString(i));
        }
        try {
            // startedAtMs is read as epoch milliseconds, and any fraction is truncated.
            Date startedAt = new Date((long) startedAtMs);
            AsyncFuture f = sdk.setExperimentVariant(experimentId, variant, selectorKeysList, startedAt);
            resolveFutureWithNull(promise, f);
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void setAutomaticInAppPurchaseTracking(boolean enabled, final Promise promise) {
        try {
            getSdk().setAutomaticInAppPurchaseTracking(enabled);
            promise.resolve(null);
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void forwardPurchase(final String productId,
                                final String transactionId,
                                final String receipt,
                                final String timestamp,
                                final String price,
                                final String currency,
                                final String callerId,
                                final Promise promise
    ) {
        try {
            BelriZaSdk sdk = getSdk();
           
            // Any callerId other than "INAPP" is sent as a subscription. A null callerId throws
            // and rejects. The price is parsed as a double, so "4.99" becomes 4.99, and text that
            // does not parse rejects with NumberFormatException.
            if (callerId.equals("INAPP")) {
                sdk.forwardInApp(productId,
                        timestamp,
                        new Money(Double.parseDouble(price), currency));
                promise.resolve(null);
            } else {
                sdk.forwardSubscription(productId,
                        timestamp,
                        new Money(Double.parseDouble(price), currency));
                promise.resolve(null);
            }
            
            
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void forwardAdImpression(
            final String adFormat,
            final String adSource,
            final String adPlatform,
            final String unitName,
            final String unitId,
            final String placement,
            final String instanceName,
            final String instanceId,
            final double valueAmount,
            final String valueCurrency,
            final Promise promise
    ) {
        try {
            BelriZaSdk sdk = getSdk();
    
            AdUnit belriZaAdUnit = null;
            // Known format strings map to AdUnit constants. A null adFormat throws when switched
            // on, which rejects the promise.
            switch (adFormat) {
                case "banner":
                    belriZaAdUnit = AdUnit.Banner;
                    break;
                case "interstitial":
                    belriZaAdUnit = AdUnit.Interstitial;
                    break;
                case "rewarded":
                    belriZaAdUnit = AdUnit.Rewarded;
                    break;
                case "rewarded_interstitial":
                    belriZaAdUnit = AdUnit.RewardedInterstitial;
                    break;
                case "native":
                    belriZaAdUnit = AdUnit.Native;
                    break;
                case "app_open":
                    belriZaAdUnit = AdUnit.AppOpen;
            }
    
            // An unknown format is passed through unchanged, so "video" is sent as "video".
            String adUnitName = null;
            if (belriZaAdUnit != null) adUnitName = belriZaAdUnit.getEncodedName();
            else adUnitName = adFormat;
    
            // Without a currency no revenue is attached, and valueAmount is ignored.
            Money revenue = valueCurrency != null ? new Money(valueAmount, valueCurrency) : null;
    
            AdImpression impression = new AdImpression(
                    adUnitName,
                    adSource,
                    adPlatform,
                    unitName,
                    unitId,
                    placement,
                    instanceName,
                    instanceId,
                    revenue,
                    null
            );
            resolveFutureWithNull(promise, sdk.forwardAdImpression(impression));
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    /**
     * The promise resolves with true once start returns without throwing.
     */
    public void start(final Promise promise) {
        try {
            getSdk().start();
            promise.resolve(true);
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void stop(final Promise promise) {
        try {
            getSdk().stop();
            promise.resolve(true);
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void isSdkRunning(final Promise promise) {
        try {
            // The running flag is resolved as a boolean.
            promise.resolve(getSdk().isRunning());
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void initialize(
            final Activity currentActivity,
            final Context context,
            final String uid,
            final String bundleId,
            final String appVersionName,
            final String appVersionCode,
            final String mmpName,
            final String pageName,
            final double inactivityTimeFrameSeconds,
            final double reAttributionTimeFrameSeconds,
            final double reFetchReAttributionDelaySeconds,
            final String userId,
            final boolean automaticIap,
            final boolean deferStart,
            final boolean enableLogging,
            final String serverUrl,
            final Promise promise) {
        try {
            SdkBuilder builder;
            // An activity is preferred. Without one, the application is found by unwrapping
            // context, and finding neither rejects the promise.
            if (currentActivity != null)
                builder = new BelriZaSdkBuilder(currentActivity, uid);
            else {
                Application application = findApplication(context);
                if (application == null)
                    throw new RuntimeException("Could neither find an activity or the application object");
                builder = new BelriZaSdkBuilder(application, uid);
            }

            // Each optional setting is applied only when supplied, so the builder keeps its
            // defaults otherwise. Version and tracking id need both of their strings.
            if (bundleId != null)
                builder.setPackageName(bundleId);
            if (appVersionName != null && appVersionCode != null)
                builder.setApplicationVersion(appVersionName, appVersionCode);
            if (mmpName != null && pageName != null)
                builder.setTrackingId(mmpName, pageName);

            // Zero or a negative number keeps the default. Values are truncated, so 30.9 seconds
            // becomes 30.
            if (inactivityTimeFrameSeconds > 0)
                builder.setInactivityTimeFrame((long) inactivityTimeFrameSeconds);
            if (reAttributionTimeFrameSeconds > 0)
                builder.setReAttributionTimeFrame((long) reAttributionTimeFrameSeconds);
            // The threshold is -2. A value of -1 or 0 is forwarded, while -2 or lower keeps the
            // default. For example, -1.5 passes the check and truncates to -1.
            if (reFetchReAttributionDelaySeconds > -2)
                builder.setReFetchReAttributionDelaySeconds((long) reFetchReAttributionDelaySeconds);

            if (userId != null)
                builder.setUserId(userId);
            builder.setAutomaticInAppPurchaseTracking(automaticIap);
            builder.setPlatformType(PlatformType.REACT_NATIVE);

            // With deferStart true the SDK is built for manual start, and the JS side must then
            // call start.
            builder.setManualStart(deferStart);
            builder.setLoggingEnabled(enableLogging);
            if (serverUrl != null)
                builder.setServerUrl(serverUrl);

            BelriZaSdk sdk = builder.build();

            // The listeners are registered before the instance is published in the field.
            sdk.registerAttributionListener(this);
            sdk.registerRetargetingParametersListener(this);
            sdk.registerPreliminaryRetargetingParametersListener(this);

            // This overwrites any instance stored earlier. shutdownSdk shuts down only whichever
            // instance is stored at that moment.
            this.sdk = sdk;

            promise.resolve(null);
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    /**
     * Clearing the field makes later getSdk calls reject with SdkNotInitialized.
     */
    public void shutdownSdk() {
        if (sdk != null) sdk.shutdown();
        sdk = null;
    }

    public void publishEvent(final String name,
                             final ReadableMap parameters,
                             final double value,
                             final String valueUnit,
                             final String currency,
                             final Promise promise
    ) {
        try {
            // buildAppEvent runs inside the try, so a null parameters map rejects the promise
            // instead of escaping.
            AsyncFuture future = getSdk().publishEvent(buildAppEvent(name, parameters, value, valueUnit, currency));
            resolveFutureWithNull(promise, future);
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    public void anonymize(final Promise promise) {
        try {
            // The anonymize future's value reaches JS unmapped.
            resolveFuture(promise, getSdk().anonymize());
        } catch (Exception e) {
            rejectPromise(promise, e);
        }
    }

    /**
     * Application is itself a ContextWrapper, so it must be tested first. Other wrappers are
     * unwrapped recursively, and then the application context is tried. A null context, or one
     * that is already its own application context, yields null.
     */
    public final Application findApplication(Context context) {
        if (context instanceof Application)
            return (Application) context;
        else if (context instanceof ContextWrapper)
            return findApplication(((ContextWrapper) context).getBaseContext());
        else if (context != null && context != context.getApplicationContext())
            return findApplication(context.getApplicationContext());
        else
            return null;
    }

    public final AppEvent buildAppEvent(String name,
                                        ReadableMap dimensions,
                                        double value,
                                        String valueUnit,
                                        String valueCurrency) {
        AppEvent out = new AppEvent(name);

        // Every dimension value is read as a string under its own key.
        ReadableMapKeySetIterator i = dimensions.keySetIterator();
        while (i.hasNextKey()) {
            String key = i.nextKey();
            out.addDimension(key, dimensions.getString(key));
        }

        // The unit picks a single setter. A null unit or an unknown one such as "bytes" leaves the
        // value unset as a measure.
        if (valueUnit != null) {
            switch (valueUnit) {
                case "seconds":
                    out.setSeconds(value);
                    break;
                case "milliseconds":
                    out.setMilliseconds(value);
                    break;
                case "count":
                    out.setCount(value);
                    break;
            }
        }

        // The currency check is separate from the unit. With "seconds" and "USD" together, the
        // same number is set both as a duration and as money.
        if (valueCurrency != null)
            out.setValue(new Money(value, valueCurrency));

        return out;
    }

    @Override
    public void onAttributionReceived(Attribution attribution) {
        // The attribution is converted and emitted to JS as the "belriZaAttribution" event.
        WritableMap data = attributionToMap(attribution);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("belriZaAttribution", data);
    }

    @Override
    public void onPreliminaryRetargetingParametersReceived(PreliminaryRetargetingParameters preliminaryRetargetingParameters) {
        // This starts validation as well. When the SDK passes null, the emitted payload is null.
        WritableMap translatedValue = preliminaryRetargetingParametersToMap(preliminaryRetargetingParameters);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("belriZaPreliminaryRetargetingParameters", translatedValue);
    }

    @Override
    public void onRetargetingParametersReceived(RetargetingParameters retargetingParameters) {
        // A null parameters object produces a null payload for the "belriZaRetargetingParameters"
        // event.
        WritableMap data = retargetingParametersToMap(retargetingParameters);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("belriZaRetargetingParameters", data);
    }
}
