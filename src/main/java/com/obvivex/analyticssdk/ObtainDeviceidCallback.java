/*
 * Receives the device id from BaseSdk.getDeviceId, which calls it synchronously on the caller's
 * thread.
 */
package com.obvivex.analyticssdk;

public interface ObtainDeviceidCallback {

    void onReceived(String deviceId);
}
