/*
 * Read-only holder for browser, OS and device type strings. The constructor requires non-null
 * values, although the fields and getters are typed nullable.
 */
package io.persona3.android.pms.ads.models

class BrowserInfo(browser: String, os: String, deviceType: String) {
    private val browser: String? = browser
    private val os: String? = os
    private val deviceType: String? = deviceType

    fun getOs(): String? {
        return os
    }

    fun getBrowser(): String? {
        return browser
    }

    fun getDeviceType(): String? {
        return deviceType
    }
}
