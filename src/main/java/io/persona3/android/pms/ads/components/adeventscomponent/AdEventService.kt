/*
 * Posts ad lifecycle events (request, request completed or failed, load completed or failed,
 * impression, click) to an events server. Each method builds its URL by appending fixed path
 * segments under "events/ad" to one shared base URL. It then hands the body and optional headers
 * to the shared VolleyClient post. On success it only logs the body under the "Event Log" tag. The
 * error callback is empty, so a failed post leaves no trace here. The methods share no state
 * beyond the base URL and client, so they can be called in any order.
 */
package io.persona3.android.pms.ads.components.adeventscomponent

import android.content.Context
import android.net.Uri
import android.util.Log

import io.persona3.android.pms.ads.services.VolleyClient
import io.persona3.android.pms.ads.utils.Util

import org.json.JSONObject

class AdEventService(context: Context) {
    /**
     * The base URL is read once, when the service is constructed, so every event from this
     * instance goes to that same base.
     */
    private val adEventServerUrl = Util.getAdEventsServerUrl()
    private val tag = "Event Log"
    private val _volleyClient = VolleyClient(context)

    fun sendAdRequestedEvent(reqBody: JSONObject?, headers: Map<String, String>? = null){
        val uriBuilder = Uri.parse(adEventServerUrl).buildUpon()
        uriBuilder.appendPath("events")
            .appendPath("ad")
            .appendPath("request")

        val url = uriBuilder.build().toString()

        // reqBody and headers are passed through unchanged, including when either is null.
        _volleyClient.post(
            url,
            reqBody,
            headers,
            { _ -> Log.d(tag, "Ad Requested - $reqBody") },
            { }
        )
    }

    fun sendAdRequestCompletedEvent(reqBody: JSONObject?, headers: Map<String, String>? = null){
        val uriBuilder = Uri.parse(adEventServerUrl).buildUpon()
        // "complete" is nested under "request", giving a URL ending "events/ad/request/complete".
        uriBuilder.appendPath("events")
            .appendPath("ad")
            .appendPath("request")
            .appendPath("complete")

        val url = uriBuilder.build().toString()

        _volleyClient.post(
            url,
            reqBody,
            headers,
            { _ -> Log.d(tag, "Ad Request Completed - $reqBody")} ,
            { }
        )
    }

    fun sendAdRequestFailedEvent(reqBody: JSONObject?, headers: Map<String, String>? = null){
        val uriBuilder = Uri.parse(adEventServerUrl).buildUpon()
        uriBuilder.appendPath("events")
            .appendPath("ad")
            .appendPath("request")
            .appendPath("fail")

        val url = uriBuilder.build().toString()

        _volleyClient.post(
            url,
            reqBody,
            headers,
            { _ -> Log.d(tag, "Ad Request Failed - $reqBody") },
            { }
        )
    }

    fun sendAdLoadCompletedEvent(reqBody: JSONObject?, headers: Map<String, String>? = null){
        val uriBuilder = Uri.parse(adEventServerUrl).buildUpon()
        // Load events use "load" where request events use "request", so this URL ends
        // "events/ad/load/complete".
        uriBuilder.appendPath("events")
            .appendPath("ad")
            .appendPath("load")
            .appendPath("complete")

        val url = uriBuilder.build().toString()

        _volleyClient.post(
            url,
            reqBody,
            headers,
            { _ -> Log.d(tag, "Ad Load Completed - $reqBody")} ,
            { }
        )
    }

    /**
     * This method posts to the "events/ad/load/fail" path.
     */
    fun sendAdLoadRequestFailedEvent(reqBody: JSONObject?, headers: Map<String, String>? = null){
        val uriBuilder = Uri.parse(adEventServerUrl).buildUpon()
        uriBuilder.appendPath("events")
            .appendPath("ad")
            .appendPath("load")
            .appendPath("fail")

        val url = uriBuilder.build().toString()

        _volleyClient.post(
            url,
            reqBody,
            headers,
            { _ -> Log.d(tag, "Ad Load Failed - $reqBody") },
            { }
        )
    }

    fun sendAdImpressionEvent(reqBody: JSONObject?, headers: Map<String, String>? = null){
        val uriBuilder = Uri.parse(adEventServerUrl).buildUpon()
        // Impression and click events use only three segments, with no completion or failure
        // suffix.
        uriBuilder.appendPath("events")
            .appendPath("ad")
            .appendPath("impression")

        val url = uriBuilder.build().toString()

        _volleyClient.post(
            url,
            reqBody,
            headers,
            { _ ->  Log.d(tag, "Ad Impression Registered - $reqBody") },
            { }
        )
    }

    fun sendAdClickEvent(reqBody: JSONObject?, headers: Map<String, String>? = null){
        val uriBuilder = Uri.parse(adEventServerUrl).buildUpon()
        uriBuilder.appendPath("events")
            .appendPath("ad")
            .appendPath("click")

        val url = uriBuilder.build().toString()

        _volleyClient.post(
            url,
            reqBody,
            headers,
            { _ -> Log.d(tag, "Ad Clicked - $reqBody") },
            {  }
        )
    }
}
