/*
 * Wraps an RTCM correction SDK in a lazily created singleton. The constructor builds the account
 * config once. init then creates a client with this object as its callback, initializes the SDK
 * manager and asks it to authorize. The SDK's auth, data, start and status callbacks are passed to
 * one listener when it is set and dropped when it is not. The authorized flag changes only through
 * setAuthorized.
 */
package com.caldarel.uav.rtk;

import android.content.Context;

import com.qxwz.sdk.core.CapInfo;
import com.qxwz.sdk.core.IRtcmSDKCallback;
import com.qxwz.sdk.core.RtcmSDKManager;
import com.caldarel.uav.SydApplication;

import app.rtk.callback.RtkCallback;
import app.sdk.client.AccountInfo;
import app.sdk.client.RtcmClient;
import app.sdk.enums.KeyType;

import java.util.List;

public class RtcmManager implements IRtcmSDKCallback {

  private static final Object lock = new Object();

  private static RtcmManager instance;

  /**
   * Built once in the constructor; every init call reuses it.
   */
  private AccountInfo config;
  /**
   * A single listener; setListener replaces it, and while it is null the SDK callbacks are
   * discarded.
   */
  private RtkCallback listener;

  private String appKey = "YOUR_APP_KEY";
  private String appSecret = "YOUR_APP_SECRET";
  /**
   * onAuth does not update this flag, so it reflects only what callers set.
   */
  private boolean authorized = false;

  private RtcmClient.Builder client;

  /**
   * Builds the SDK config once; init reuses it, so the constructor must run before init.
   */
  private RtcmManager(Context context) {
    AccountInfo.Builder builder = AccountInfo.newBuilder();
    builder.setKey(appKey);
    builder.setSecret(appSecret);
    builder.setDeviceId("123");
    builder.setDeviceType("123");
    builder.setKeyType(KeyType.QXWZ_SDK_KEY_TYPE_AK);
    config = builder.build();
  }

  public static RtcmManager getInstance() {
    synchronized (lock) {
      if (instance == null) {
        instance = new RtcmManager(SydApplication.getAppContext());
      }
      return instance;
    }
  }

  /**
   * Each call builds a new client from the stored config and reinitializes the SDK manager before
   * authorizing. The outcome comes back through onAuth.
   */
  public void init() {
    RtcmClient.Builder builder = RtcmClient.newBuilder();
    builder.setAccount(config);
    builder.setCallback(this);
    client = builder;
    RtcmSDKManager.getInstance().init(client.build());
    RtcmSDKManager.getInstance().auth();
  }

  public void setListener(RtkCallback callback) {
    this.listener = callback;
  }

  public void setAuthorized(boolean authorized) {
    this.authorized = authorized;
  }

  public boolean isAuthorized() {
    return this.authorized;
  }

  /**
   * Sends the same fixed GGA sentence on every call; nothing in it depends on the device's
   * position.
   */
  public void sendGga() {
    String gga =
        "$GPGGA,000001,3112.518576,N,12127.901251,E,1,8,1,0,M,-32,M,3,0*4B";
    RtcmSDKManager.getInstance().sendGga(gga);
  }

  public void startRtcm() {
    RtcmSDKManager.getInstance().start(1);
  }

  public void stopRtcm() {
    RtcmSDKManager.getInstance().stop(1);
  }

  @Override
  public void onAuth(int code, List<CapInfo> caps) {
    if (this.listener != null) {
      listener.onAuth(code, caps);
    }
  }

  @Override
  public void onData(int cap, byte[] data) {
    if (this.listener != null) {
      this.listener.onData(cap, data);
    }
  }

  @Override
  public void onStart(int code, int cap) {
    if (this.listener != null) {
      listener.onStart(code, cap);
    }
  }

  @Override
  public void onStatus(int status) {
    if (this.listener != null) {
      listener.onStatus(status);
    }
  }
}
