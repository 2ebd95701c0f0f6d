/*
 * Helpers for the ad SDK. They pick the ad and ad-event server URLs for the environment set on
 * PersonaAdSDK, make request ids, look up the public IP through a web service, turn objects into
 * JSONObject and build fallback image URLs. Only the IP lookup is asynchronous.
 */
package io.persona3.android.pms.ads.utils

import android.content.Context
import android.util.Log
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import io.persona3.android.pms.ads.PersonaAdSDK
import io.persona3.android.pms.ads.environment.EnvironmentConfig
import io.persona3.android.pms.ads.models.Environment
import java.util.UUID
import org.json.JSONObject

class Util {
    companion object {
        /**
         * A getter, so each read takes the current PersonaAdSDK.environment and the URL helpers
         * below follow any later change.
         */
        val currentEnvironment: Environment get() {
            return PersonaAdSDK.environment;
        }
        fun getAdServerUrl(): String {
            return when (currentEnvironment) {
                Environment.DEVELOPMENT -> EnvironmentConfig.Development.AD_SERVER_URL
                Environment.PRODUCTION -> EnvironmentConfig.Production.AD_SERVER_URL
            }
        }

        fun getAdEventsServerUrl(): String {
            return when (currentEnvironment) {
                Environment.DEVELOPMENT -> EnvironmentConfig.Development.AD_EVENTS_SERVER_URL
                Environment.PRODUCTION -> EnvironmentConfig.Production.AD_EVENTS_SERVER_URL
            }
        }

        fun generateRequestId(): String {
            return UUID.randomUUID().toString()
        }

        fun getIpAddress(context: Context, callback: (String?) -> Unit) {
            // A new request queue is created on each call, and stopped once its request is answered.
            val queue = Volley.newRequestQueue(context)
            val url = "https://jsonip.com"

            // Both listeners stop the queue before calling back. The callback gets the text of the
            // ip field, or null after any request error.
            val request = object : JsonObjectRequest(
                Method.GET,
                url,
                null as JSONObject?,
                { response ->
                    queue.stop()
                    val ipAddress = response.getString("ip")
                    callback(ipAddress)
                },
                { error ->
                    queue.stop()
                    Log.d("Error fetching ip address", error.toString())
                    callback(null)
                }
            ) {
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "Mozilla/5.0"
                    return headers
                }
            }
            queue.add(request)
        }

        fun getJsonObject(input: Any): JSONObject {
            // Gson writes the object's fields as JSON text, which is then parsed again. Input that
            // does not serialize to a JSON object makes the JSONObject constructor throw.
            return JSONObject(Gson().toJson(input))
        }

        fun getFallBackImageUrl(width: Int, height: Int): String {
            // For a width of 320 and a height of 50, the file name is 320x50.png.
            return "https://storage.googleapis.com/fallback-ad-inventory/${width}x${height}.png"
        }
    }
}
