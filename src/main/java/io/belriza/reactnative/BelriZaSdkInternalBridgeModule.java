/*
 * Exposes the SDK to JavaScript as a React Native module with a fixed name. Each SDK call is
 * delegated to one BelriZaSdkInternalBridgeModuleImpl built in the constructor. Most calls hand
 * their Promise straight to that delegate. The remote-config getters instead return values
 * synchronously. initSdk also supplies the current activity and the application context, and
 * invalidate asks the delegate to shut the SDK down when the module is torn down.
 */
package io.belriza.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The annotation and getName both read NAME, so the module name JavaScript looks up is defined in
 * one place.
 */
@ReactModule(name = BelriZaSdkInternalBridgeModule.NAME)
public class BelriZaSdkInternalBridgeModule extends NativeBelriZaSdkInternalBridgeSpec {
  /**
   * The single delegate for this module instance. It is created once and shared by every bridge
   * call.
   */
  private final BelriZaSdkInternalBridgeModuleImpl impl;

  /**
   * Package-private so the annotation and getName can share it. Changing it changes the module
   * name JavaScript sees.
   */
  static final String NAME = "BelriZaSdkInternalBridge";

  /**
   * Builds the delegate from the same context that is passed to the base spec.
   */
  public BelriZaSdkInternalBridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    impl = new BelriZaSdkInternalBridgeModuleImpl(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Runs the base teardown first, then has the delegate shut the SDK down.
   */
  @Override
  public void invalidate() {
    super.invalidate();
    impl.shutdownSdk();
  }

  /**
   * Numeric settings arrive as doubles, the type the bridge uses for JavaScript numbers. The
   * activity is fetched at call time, not cached, so the delegate gets whatever activity is
   * current then.
   */
  @Override
  public void initSdk(String uid, String bundleId, String appVersionName, String appVersionCode, String mmpName, String pageName,
   double inactivityTimeFrameSeconds, double reAttributionTimeFrameSeconds, double reFetchReAttributionDelaySeconds,
   String userId, boolean automaticIap, boolean deferStart, boolean enableLogging,
   String serverUrl, Promise promise) {
    impl.initialize(getCurrentActivity(), getReactApplicationContext(), uid, bundleId, appVersionName, appVersionCode, mmpName, pageName,
      inactivityTimeFrameSeconds, reAttributionTimeFrameSeconds, reFetchReAttributionDelaySeconds,
      userId, automaticIap, deferStart, enableLogging,
      serverUrl, promise);
  }

  @Override
  public void getInstallInstanceId(Promise promise) {
    impl.getInstallInstanceId(promise);
  }

  @Override
  public void getAdvertiserIdInfo(Promise promise) {
    impl.getAdvertiserIdInfo(promise);
  }

  /**
   * The JavaScript name isRunning maps onto the delegate's isSdkRunning.
   */
  @Override
  public void isRunning(Promise promise) {
    impl.isSdkRunning(promise);
  }

  @Override
  public void setUserId(String userId, Promise promise) {
    impl.setUserId(userId, promise);
  }

  @Override
  public void setAutomaticInAppPurchaseTracking(boolean enabled, Promise promise) {
    impl.setAutomaticInAppPurchaseTracking(enabled, promise);
  }

  /**
   * startedAtMs arrives as a double, and selectorKeys stays a ReadableArray for the delegate to
   * read.
   */
  @Override
  public void setExperimentVariant(String experimentId, String variant, ReadableArray selectorKeys, double startedAtMs, Promise promise) {
    impl.setExperimentVariant(experimentId, variant, selectorKeys, startedAtMs, promise);
  }

  @Override
  public void anonymize(Promise promise) {
    impl.anonymize(promise);
  }

  @Override
  public void start(Promise promise) {
    impl.start(promise);
  }

  @Override
  public void stop(Promise promise) {
    impl.stop(promise);
  }

  /**
   * These getters return directly without a Promise. The boxed Double and Boolean return types let
   * a missing value come back as null.
   */
  @Override
  public String remoteConfigGetString(String key) {
    return impl.getRemoteConfigString(key);
  }

  @Override
  public Double remoteConfigGetNumber(String key) {
    return impl.getRemoteConfigDouble(key);
  }

  @Override
  public Boolean remoteConfigGetBoolean(String key) {
    return impl.getRemoteConfigBoolean(key);
  }

  @Override
  public void remoteConfigFetch(Promise promise) {
    impl.fetchRemoteConfig(promise);
  }

  @Override
  public void remoteConfigFetchAndActivate(Promise promise) {
    impl.fetchAndActivateRemoteConfig(promise);
  }

  @Override
  public void remoteConfigActivate(ReadableArray experimentIds, Promise promise) {
    impl.activateRemoteConfig(experimentIds, promise);
  }

  /**
   * Returns nothing and takes no Promise, so JavaScript gets no confirmation that the interval was
   * applied.
   */
  @Override
  public void remoteConfigSetConfig(double minimumFetchIntervalSeconds) {
    impl.setRemoteConfigMinimumFetchInterval(minimumFetchIntervalSeconds);
  }

  /**
   * Returns bridge-ready WritableMap and WritableArray values built by the delegate, so no
   * conversion happens here.
   */
  @Override
  public WritableMap remoteConfigGetAssignment(String key) {
    return impl.getAssignment(key);
  }

  @Override
  public WritableArray remoteConfigGetAll() {
    return impl.getAllAssignments();
  }

  /**
   * Every purchase field, including price and timestamp, is passed on as an unparsed string.
   */
  @Override
  public void forwardTransaction(String productId, String transactionId, String receipt, String timestamp, String price, String currency, String callerId, Promise promise) {
    impl.forwardPurchase(productId, transactionId, receipt, timestamp, price, currency, callerId, promise);
  }

  @Override
  public void setFirebaseAppInstanceId(String firebaseAppInstanceId, Promise promise) {
    impl.setFirebaseAppInstanceId(firebaseAppInstanceId, promise);
  }

  /**
   * Only valueAmount is numeric. The other ad fields are strings forwarded in the same order.
   */
  @Override
  public void forwardAdImpression(String adFormat, String adSource, String adPlatform
    , String unitName, String unitId, String placement, final String instanceName
    , String instanceId, double valueAmount, String valueCurrency, Promise promise) {
    impl.forwardAdImpression(adFormat, adSource, adPlatform, unitName, unitId
      , placement, instanceName, instanceId, valueAmount, valueCurrency, promise);
  }

  @Override
  public void getAttribution(Promise promise) {
    impl.getAttribution(promise);
  }

  /**
   * The dimensions map goes to the delegate as a ReadableMap without conversion.
   */
  @Override
  public void publishEvent(String name, ReadableMap dimensions, double value, String valueUnit, String currency, Promise promise) {
    impl.publishEvent(name, dimensions, value, valueUnit, currency, promise);
  }

  @Override
  public void getRetargetingParameters(Promise promise) {
    impl.getRetargetingParameters(promise);
  }

  @Override
  public void getPreliminaryRetargetingParameters(Promise promise) {
    impl.getPreliminaryRetargetingParameters(promise);
  }

  @Override
  public void getTestGroupId(Promise promise) {
    impl.getTestGroupId(promise);
  }


}
