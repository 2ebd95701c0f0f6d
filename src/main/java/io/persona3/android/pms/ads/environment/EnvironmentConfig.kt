/*
 * Holds the ad and ad-events server base URLs for each environment. Here, both environments and
 * both servers point at the same host.
 */
package io.persona3.android.pms.ads.environment

object EnvironmentConfig {

    object Development {
        const val AD_SERVER_URL = "https://api.sample-ads.example"
        const val AD_EVENTS_SERVER_URL = "https://api.sample-ads.example"
    }

    object Production {
        const val AD_SERVER_URL = "https://api.sample-ads.example"
        const val AD_EVENTS_SERVER_URL = "https://api.sample-ads.example"
    }

}
