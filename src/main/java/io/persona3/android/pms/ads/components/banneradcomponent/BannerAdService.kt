/*
 * Fetches a banner creative for one placement with a GET to the ad server's "creatives" path,
 * passing the placement id as a query parameter. The caller's listener and error listener are
 * handed straight to VolleyClient, so results and errors go directly back to the caller.
 */
package io.persona3.android.pms.ads.components.banneradcomponent

import android.content.Context
import android.net.Uri

import com.android.volley.Response

import io.persona3.android.pms.ads.services.VolleyClient
import io.persona3.android.pms.ads.utils.Util

import org.json.JSONObject

class BannerAdService(context: Context) {
    private val _volleyClient = VolleyClient(context)

    fun getBannerAd(placementId: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // Unlike the events service, this reads the base URL again on every call.
        val adServerUrl = Util.getAdServerUrl()

        val url = this.constructUrl(adServerUrl, placementId)

        _volleyClient.get(url, null, listener, errorListener)
    }

    private fun constructUrl(adServerUrl: String, placementId: String): String{
        val uriBuilder = Uri.parse(adServerUrl).buildUpon()
        uriBuilder.appendPath("creatives")
        // The value is encoded, so "home top" becomes "creatives?placementId=home%20top".
        uriBuilder.appendQueryParameter("placementId", placementId)
        return uriBuilder.build().toString()
    }
}
