/*
 * Gathers a description of the device for ad requests: the IP address, the default WebView user
 * agent, the screen orientation, the browser, OS and device type guessed from that user agent, and
 * a fixed platform label. The IP lookup is asynchronous, so getDeviceInfo reads the other values
 * only once the lookup answers, then hands everything to the callback in a DeviceMetadata.
 */
package io.persona3.android.pms.ads.utils

import android.content.Context
import android.content.res.Configuration
import android.webkit.WebSettings
import io.persona3.android.pms.ads.models.BrowserInfo
import io.persona3.android.pms.ads.models.DeviceMetadata

class ClientDevice {
    companion object {
        fun getDeviceInfo(context: Context, callback: (DeviceMetadata) -> Unit) {
            // The callback runs whether or not the lookup succeeded; on failure the address passed
            // on is null.
            Util.getIpAddress(context) { fetchedIpAddress ->
                val userAgent = this.getUserAgent(context)
                val browserInfo = this.getBrowserInfo(context)
                val deviceOrientation = this.getDeviceOrientation(context)
                val devicePlatform = "mobile"
                callback(
                    DeviceMetadata(
                        fetchedIpAddress,
                        userAgent,
                        deviceOrientation,
                        browserInfo,
                        devicePlatform
                    )
                )
            }
        }

        /**
         * getBrowserInfo calls this again, so one getDeviceInfo call reads the user agent twice.
         */
        private fun getUserAgent(context: Context): String {
            return WebSettings.getDefaultUserAgent(context.applicationContext)
        }

        fun getDeviceOrientation(context: Context): String {
            val orientation = context.applicationContext.resources.configuration.orientation
            // Orientation comes from the application's current configuration;
            // ORIENTATION_UNDEFINED or any other value maps to unknown.
            return when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> "portrait"
                Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                else -> "unknown"
            }
        }

        fun getBrowserInfo(context: Context): BrowserInfo {
            val userAgent = getUserAgent(context)

            // Stays empty when no token matches, and the first match wins. Chrome user agents also
            // hold Safari, so Chrome is tested before Safari.
            var browserName = ""
            if (userAgent.contains("Chrome")) {
                browserName = "Google Chrome"
            } else if (userAgent.contains("Firefox")) {
                browserName = "Mozilla Firefox"
            } else if (userAgent.contains("Safari")) {
                browserName = "Apple Safari"
            } else if (userAgent.contains("Opera") || userAgent.contains("OPR")) {
                browserName = "Opera"
            } else if (userAgent.contains("Edge")) {
                browserName = "Microsoft Edge"
            } else if (userAgent.contains("Trident")) {
                browserName = "Internet Explorer"
            }

            // Stays empty when nothing matches. The iOS tokens are tested before Mac and Android
            // before Linux, as iPhone and iPad user agents also hold Mac, and Android ones Linux.
            var osName = ""
            if (userAgent.contains("Windows")) {
                osName = "Windows"
            } else if (userAgent.contains("iOS") || userAgent.contains("iPhone") || userAgent.contains("iPad")) {
                osName = "iOS"
            } else if (userAgent.contains("Mac")) {
                osName = "Macintosh"
            } else if (userAgent.contains("Android")) {
                osName = "Android"
            } else if (userAgent.contains("Linux")) {
                osName = "Linux"
            }

            var deviceType = ""
            // Case is ignored, so Mobi also matches Mobile. deviceType is never empty, because
            // anything without Mobi or Tablet is Desktop; for example, a phone user agent
            // containing Mobile gives Mobile.
            if (userAgent.contains("Mobi", ignoreCase = true)) {
                deviceType = "Mobile"
            } else if (userAgent.contains("Tablet", ignoreCase = true)) {
                deviceType = "Tablet"
            } else {
                deviceType = "Desktop"
            }

            return BrowserInfo(browserName, osName, deviceType)
        }
    }
}
