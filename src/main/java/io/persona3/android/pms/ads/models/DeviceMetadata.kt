/*
 * Collects IP address, user agent, orientation and platform into one read-only object. It also
 * copies in the three BrowserInfo values, so callers read everything through one set of getters.
 * Every constructor argument may be null.
 */
package io.persona3.android.pms.ads.models

class DeviceMetadata(ipAddress: String?, userAgent: String?, deviceOrientation: String?, browserInfo: BrowserInfo?, devicePlatform: String?){
    private val ipAddress = ipAddress
    private val userAgent = userAgent
    /**
     * These three values are copied once at construction. When browserInfo is null, os, browser
     * and deviceType all stay null.
     */
    private val os = browserInfo?.getOs()
    private val browser = browserInfo?.getBrowser()
    private val deviceType = browserInfo?.getDeviceType()
    private val deviceOrientation = deviceOrientation
    private val devicePlatform = devicePlatform

    fun getIpAddress(): String? {
        return ipAddress
    }

    fun getUserAgent(): String? {
        return userAgent
    }

    fun getOs(): String? {
        return os
    }

    fun getBrowser(): String? {
        return browser
    }

    fun getDeviceType(): String? {
        return deviceType
    }

    fun getDeviceOrientation(): String? {
        return deviceOrientation
    }

    fun getDevicePlatform(): String? {
        return devicePlatform
    }
}
