/*
 * Holds one crash report: sorted string maps of app, device and SDK details, plus a timestamp,
 * exception text and extra info. Puts ignore an empty key, and gets return "" for an empty or
 * absent key. Since the maps sort by key, formatDeviceInfo and toString list entries in key order.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class CrashBean {

  /**
   * TreeMaps keep keys sorted, so formatted output is the same whatever order the entries were
   * added in.
   */
  private SortedMap appInfo = new TreeMap();
  private SortedMap deviceInfo = new TreeMap();
  private SortedMap sdkInfo = new TreeMap();
  private long timestamp;
  private String exception = "";
  private String extInfo = "";

  /**
   * A null value is stored as given, and getAppInfo then returns null for that key because
   * containsKey is true.
   */
  public void putAppInfo(String key, String value) {
    if (StringUtil.isEmpty(key)) {
      return;
    }

    this.appInfo.put(key, value);
  }

  public void putDeviceInfo(String key, String value) {
    if (StringUtil.isEmpty(key)) {
      return;
    }

    this.deviceInfo.put(key, value);
  }

  public void putSdkInfo(String key, String value) {
    if (StringUtil.isEmpty(key)) {
      return;
    }

    this.sdkInfo.put(key, value);
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setException(String exception) {
    this.exception = exception;
  }

  public void setExtInfo(String extInfo) {
    this.extInfo = extInfo;
  }

  public String getAppInfo(String key) {
    if (StringUtil.isEmpty(key)) {
      return "";
    }
    // The containsKey check turns a missing key into "" rather than null.
    return this.appInfo.containsKey(key) ? (String)this.appInfo.get(key) : "";
  }

  public String getDeviceInfo(String key) {
    if (StringUtil.isEmpty(key)) {
      return "";
    }
    return this.deviceInfo.containsKey(key) ? (String)this.deviceInfo.get(key) : "";
  }

  public String getSdkInfo(String key) {
    if (StringUtil.isEmpty(key)) {
      return "";
    }
    return this.sdkInfo.containsKey(key) ? (String)this.sdkInfo.get(key) : "";
  }

  public String getException() {
    return this.exception;
  }

  public String getExtInfo() {
    return this.extInfo;
  }

  /**
   * Writes one "key : value" line per entry, each ending in a newline; entries a=1 and b=2 give "a
   * : 1\nb : 2\n", and an empty map gives "".
   */
  public String formatDeviceInfo() {
    if (this.deviceInfo.isEmpty()) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    for (Iterator iterator = this.deviceInfo.keySet().iterator(); iterator.hasNext(); ) {
      String key = (String)iterator.next();
      sb.append(key).append(" : ").append((String)this.deviceInfo.get(key)).append("\n");
    }

    return sb.toString();
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("GhwCrashBean{");
    stringBuilder.append("deviceInfo=");
    stringBuilder.append(this.deviceInfo);
    stringBuilder.append(", appInfo=");
    stringBuilder.append(this.appInfo);
    stringBuilder.append(", sdkInfo=");
    stringBuilder.append(this.sdkInfo);
    stringBuilder.append(", timestamp=");
    stringBuilder.append(this.timestamp);
    stringBuilder.append(", exception='");
    stringBuilder.append(this.exception);
    stringBuilder.append('\'');
    stringBuilder.append(", extInfo='");
    stringBuilder.append(this.extInfo);
    stringBuilder.append('\'');
    stringBuilder.append('}');

    return stringBuilder.toString();
  }
}
