/*
 * Sends JSON GET and POST requests through one Volley queue held by each instance, adding an API
 * key header to every request. Both methods build an anonymous JsonObjectRequest, give it the same
 * retry policy and enqueue it, so they return at once and the answer arrives later through the
 * listener or the error listener.
 */
package io.persona3.android.pms.ads.services

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import io.persona3.android.pms.ads.PersonaAdSDK
import org.json.JSONObject

/**
 * This is the timeout for the first attempt; with the default retry count and backoff multiplier,
 * a retry waits 20000 + 20000 × 1 = 40000 ms.
 */
private const val API_TIMEOUT_IN_MS = 20000

class VolleyClient (
    context: Context
) {
    private val requestQueue = Volley.newRequestQueue(context)

    fun get(
        url: String,
        headers: Map<String, String>? = null,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) {
        val jsonObjectRequest = object : JsonObjectRequest(
            Request.Method.GET, url, null as JSONObject?, listener, errorListener
        ) {
            // Volley calls this when it sends the request, so the key is read from PersonaAdSDK at
            // that time. A caller's own x-api-key entry is overwritten, and a null map yields only
            // the key.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = headers ?: HashMap()
                val modifiedHeaders = headers.toMutableMap()
                modifiedHeaders["x-api-key"] = PersonaAdSDK.apiKey
                return modifiedHeaders
            }
        }

        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            API_TIMEOUT_IN_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(jsonObjectRequest)
    }

    fun post(
        url: String,
        requestBody: JSONObject?,
        headers: Map<String, String>? = null,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) {
        // A null requestBody sends the POST with no body.
        val jsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, url, requestBody, listener, errorListener
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = headers ?: HashMap()
                val modifiedHeaders = headers.toMutableMap()
                modifiedHeaders["x-api-key"] = PersonaAdSDK.apiKey
                return modifiedHeaders
            }
        }

        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            API_TIMEOUT_IN_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(jsonObjectRequest)
    }
}
