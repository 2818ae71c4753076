/*
 * Holds the selected device and a ready flag for the whole process in one lazily created instance.
 * Only getInstance synchronizes; the device and ready accessors read and write plain fields.
 */
package com.caldarel.uav.rtk;

import com.caldarel.uav.SydApplication;
import com.caldarel.uav.ui.map.bean.SydDevices;

public class CurrentDevice {

  private static final Object lock = new Object();

  private static CurrentDevice instance;
  /**
   * Null until setDevice runs, so callers such as RockerController check for null before using it.
   */
  private SydDevices.DeviceBean device = null;
  private boolean ready = false;

  private CurrentDevice() {
    SydApplication.getAppContext();
  }

  public static CurrentDevice getInstance() {
    synchronized (lock) {
      if (instance == null) {
        instance = new CurrentDevice();
      }
      return instance;
    }
  }

  public SydDevices.DeviceBean getDevice() {
    return device;
  }

  public void setDevice(SydDevices.DeviceBean device) {
    this.device = device;
  }

  public void setReady(boolean value) {
    this.ready = value;
  }

  public boolean isReady() {
    return this.ready;
  }
}
