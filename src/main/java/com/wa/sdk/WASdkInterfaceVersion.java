/*
 * Holds the interface build version string, 4.6.0, as a constant.
 */
package com.wa.sdk;

public class WASdkInterfaceVersion {

  public final static String BUILD = "4.6.0";

  private WASdkInterfaceVersion() {
    
  }
}
