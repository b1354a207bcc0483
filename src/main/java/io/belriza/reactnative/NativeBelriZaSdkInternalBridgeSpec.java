/*
 * Declares every call the JavaScript side can make on the native module; a concrete module extends
 * this class and implements each method. Calls that finish later take a React Native Promise for
 * their result. The remote-config getters, getAssignment, getAll and setConfig return directly
 * instead. JavaScript numbers cross the bridge as doubles, so seconds, milliseconds and amounts
 * are declared as double here, and any conversion is left to the implementation.
 */
package io.belriza.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/** The JavaScript interface of the belriza bridge module: what its module implements. */
public abstract class NativeBelriZaSdkInternalBridgeSpec extends ReactContextBaseJavaModule {
    /**
     * Passes the React application context to the base module.
     */
    public NativeBelriZaSdkInternalBridgeSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Takes every SDK setting in one call. The three time frames are in seconds, and the booleans
     * choose automatic purchase tracking, deferred start and logging. The outcome goes to the
     * promise.
     */
    public abstract void initSdk(String uid, String bundleId, String appVersionName, String appVersionCode,
            String mmpName, String pageName, double inactivityTimeFrameSeconds, double reAttributionTimeFrameSeconds,
            double reFetchReAttributionDelaySeconds, String userId, boolean automaticIap, boolean deferStart,
            boolean enableLogging, String serverUrl, Promise promise);

    public abstract void getInstallInstanceId(Promise promise);

    public abstract void getAdvertiserIdInfo(Promise promise);

    public abstract void isRunning(Promise promise);

    public abstract void setUserId(String userId, Promise promise);

    public abstract void setAutomaticInAppPurchaseTracking(boolean enabled, Promise promise);

    /**
     * startedAtMs is a millisecond time sent as a double, and selectorKeys arrives as a JavaScript
     * array.
     */
    public abstract void setExperimentVariant(String experimentId, String variant, ReadableArray selectorKeys,
            double startedAtMs, Promise promise);

    public abstract void anonymize(Promise promise);

    public abstract void start(Promise promise);

    public abstract void stop(Promise promise);

    public abstract String remoteConfigGetString(String key);

    /**
     * The boxed Double and Boolean return types allow a null result to reach JavaScript.
     */
    public abstract Double remoteConfigGetNumber(String key);

    public abstract Boolean remoteConfigGetBoolean(String key);

    public abstract void remoteConfigFetch(Promise promise);

    public abstract void remoteConfigFetchAndActivate(Promise promise);

    public abstract void remoteConfigActivate(ReadableArray experimentIds, Promise promise);

    public abstract void remoteConfigSetConfig(double minimumFetchIntervalSeconds);

    public abstract WritableMap remoteConfigGetAssignment(String key);

    public abstract WritableArray remoteConfigGetAll();

    /**
     * Every purchase field, including the price and the timestamp, arrives as a string.
     */
    public abstract void forwardTransaction(String productId, String transactionId, String receipt, String timestamp,
            String price, String currency, String callerId, Promise promise);

    public abstract void setFirebaseAppInstanceId(String firebaseAppInstanceId, Promise promise);

    /**
     * Describes one ad impression; its value is a double amount paired with valueCurrency.
     */
    public abstract void forwardAdImpression(String adFormat, String adSource, String adPlatform, String unitName,
            String unitId, String placement, String instanceName, String instanceId, double valueAmount,
            String valueCurrency, Promise promise);

    public abstract void getAttribution(Promise promise);

    /**
     * dimensions arrives as a JavaScript object map, and value is a double sent with its unit and
     * currency.
     */
    public abstract void publishEvent(String name, ReadableMap dimensions, double value, String valueUnit,
            String currency, Promise promise);

    public abstract void getRetargetingParameters(Promise promise);

    public abstract void getPreliminaryRetargetingParameters(Promise promise);

    public abstract void getTestGroupId(Promise promise);
}
