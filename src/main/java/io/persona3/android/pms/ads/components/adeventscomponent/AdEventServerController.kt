/*
 * Turns each ad lifecycle event (requested, request completed or failed, load completed or failed,
 * impression and click) into a tracking call on AdEventService. Every track method follows the
 * same path. It fetches device metadata through ClientDevice.getDeviceInfo, copies the caller's
 * params plus that metadata into the matching properties class, and serializes it with
 * Util.getJsonObject. It then hands the result to the service with the params' requestId in an
 * x-request-id header. One AdEventService, built from the constructor's context, is shared by all
 * calls. Each call's own context is used only for the device lookup.
 */
package io.persona3.android.pms.ads.components.adeventscomponent

import android.content.Context
import io.persona3.android.pms.ads.models.adevents.OnAdClickParams
import io.persona3.android.pms.ads.models.adevents.OnAdClickProperties
import io.persona3.android.pms.ads.models.adevents.OnAdImpressionParams
import io.persona3.android.pms.ads.models.adevents.OnAdImpressionProperties
import io.persona3.android.pms.ads.models.adevents.OnAdLoadCompletedParams
import io.persona3.android.pms.ads.models.adevents.OnAdLoadCompletedProperties
import io.persona3.android.pms.ads.models.adevents.OnAdLoadFailedParams
import io.persona3.android.pms.ads.models.adevents.OnAdLoadFailedProperties
import io.persona3.android.pms.ads.models.adevents.OnAdRequestCompletedParams
import io.persona3.android.pms.ads.models.adevents.OnAdRequestCompletedProperties
import io.persona3.android.pms.ads.models.adevents.OnAdRequestFailedParams
import io.persona3.android.pms.ads.models.adevents.OnAdRequestFailedProperties
import io.persona3.android.pms.ads.models.adevents.OnAdRequestedParams
import io.persona3.android.pms.ads.models.adevents.OnAdRequestedProperties
import io.persona3.android.pms.ads.utils.ClientDevice
import io.persona3.android.pms.ads.utils.Util

internal class AdEventServerController(context: Context) {
    /**
     * Created once per controller, so every event sent by this instance goes through the same
     * service object.
     */
    private val _adEventService: AdEventService = AdEventService(context)

    fun trackOnAdRequested(context: Context, onAdRequestedParams: OnAdRequestedParams) {
        // Building and sending the event happen inside this callback, so nothing is sent unless
        // getDeviceInfo invokes it. The send runs wherever that callback runs, and this method
        // returns no result to the caller.
        ClientDevice.getDeviceInfo(context) { deviceMetadata ->
            // convert params properties to class
            val onAdRequestedProperties = OnAdRequestedProperties(
                placementId = onAdRequestedParams.placementId,
                walletAddress = onAdRequestedParams.walletAddress,
                userEmail = onAdRequestedParams.userEmail,
                deviceMetadata = deviceMetadata
            )
            // The payload holds placement, wallet, email and device data; the requestId is not
            // part of the body and travels only as a header.
            val jsonPayload = Util.getJsonObject(onAdRequestedProperties)
            // Every track method sends its params' requestId under this same header name, so
            // events built with one AdRequest's id carry the same header value.
            val headers = hashMapOf(
                "x-request-id" to onAdRequestedParams.requestId
            )
            _adEventService.sendAdRequestedEvent(jsonPayload, headers)
        }
    }

    /**
     * Same flow as trackOnAdRequested, but the payload also carries creativeId.
     */
    fun trackOnAdRequestCompleted(
        context: Context,
        onAdRequestCompletedParams: OnAdRequestCompletedParams
    ) {
        ClientDevice.getDeviceInfo(context) { deviceMetadata ->
            // convert params properties to class
            val onAdRequestCompletedProperties = OnAdRequestCompletedProperties(
                placementId = onAdRequestCompletedParams.placementId,
                walletAddress = onAdRequestCompletedParams.walletAddress,
                userEmail = onAdRequestCompletedParams.userEmail,
                deviceMetadata = deviceMetadata,
                creativeId = onAdRequestCompletedParams.creativeId
            )
            val jsonPayload = Util.getJsonObject(onAdRequestCompletedProperties)
            val headers = hashMapOf(
                "x-request-id" to onAdRequestCompletedParams.requestId
            )
            _adEventService.sendAdRequestCompletedEvent(jsonPayload, headers)
        }
    }

    fun trackOnAdRequestFailed(
        context: Context,
        onAdRequestFailedParams: OnAdRequestFailedParams
    ) {
        // The request-failure payload carries errorStatus and errorMessage but no creativeId.
        ClientDevice.getDeviceInfo(context) { deviceMetadata ->
            val onAdRequestFailedProperties = OnAdRequestFailedProperties(
                placementId = onAdRequestFailedParams.placementId,
                walletAddress = onAdRequestFailedParams.walletAddress,
                userEmail = onAdRequestFailedParams.userEmail,
                deviceMetadata = deviceMetadata,
                errorStatus = onAdRequestFailedParams.errorStatus,
                errorMessage = onAdRequestFailedParams.errorMessage
            )
            val jsonPayload = Util.getJsonObject(onAdRequestFailedProperties)
            val headers = hashMapOf(
                "x-request-id" to onAdRequestFailedParams.requestId
            )
            _adEventService.sendAdRequestFailedEvent(jsonPayload, headers)
        }
    }

    /**
     * Builds the same fields as the request-completed event; the two differ only in the properties
     * class and the AdEventService method that receives them.
     */
    fun trackOnAdLoadCompleted(
        context: Context,
        onAdLoadCompletedParams: OnAdLoadCompletedParams
    ) {
        ClientDevice.getDeviceInfo(context) { deviceMetadata ->
            // convert params properties to class
            val onAdLoadCompletedProperties = OnAdLoadCompletedProperties(
                placementId = onAdLoadCompletedParams.placementId,
                walletAddress = onAdLoadCompletedParams.walletAddress,
                userEmail = onAdLoadCompletedParams.userEmail,
                deviceMetadata = deviceMetadata,
                creativeId = onAdLoadCompletedParams.creativeId
            )
            val jsonPayload = Util.getJsonObject(onAdLoadCompletedProperties)
            val headers = hashMapOf(
                "x-request-id" to onAdLoadCompletedParams.requestId
            )
            _adEventService.sendAdLoadCompletedEvent(jsonPayload, headers)
        }
    }

    /**
     * Unlike trackOnAdRequestFailed, this payload carries creativeId and errorMessage and has no
     * errorStatus field.
     */
    fun trackOnAdLoadFailed(context: Context, onAdLoadFailedParams: OnAdLoadFailedParams) {
        ClientDevice.getDeviceInfo(context) { deviceMetadata ->
            val onAdLoadFailedProperties = OnAdLoadFailedProperties(
                placementId = onAdLoadFailedParams.placementId,
                walletAddress = onAdLoadFailedParams.walletAddress,
                userEmail = onAdLoadFailedParams.userEmail,
                deviceMetadata = deviceMetadata,
                creativeId = onAdLoadFailedParams.creativeId,
                errorMessage = onAdLoadFailedParams.errorMessage
            )
            val jsonPayload = Util.getJsonObject(onAdLoadFailedProperties)
            val headers = hashMapOf(
                "x-request-id" to onAdLoadFailedParams.requestId
            )
            // Load failures are routed to this service method, while request failures go to
            // sendAdRequestFailedEvent above.
            _adEventService.sendAdLoadRequestFailedEvent(jsonPayload, headers)
        }
    }

    /**
     * Impression and click events build the same five fields as load completion; only the
     * properties class and the service method change.
     */
    fun trackOnAdImpression(context: Context, onAdImpressionParams: OnAdImpressionParams) {
        ClientDevice.getDeviceInfo(context) { deviceMetadata ->
            // convert params properties to class
            val onAdImpressionProperties = OnAdImpressionProperties(
                placementId = onAdImpressionParams.placementId,
                walletAddress = onAdImpressionParams.walletAddress,
                userEmail = onAdImpressionParams.userEmail,
                deviceMetadata = deviceMetadata,
                creativeId = onAdImpressionParams.creativeId
            )

            // convert class to JSON Object
            val jsonPayload = Util.getJsonObject(onAdImpressionProperties)

            // A new map is built for each call and holds only x-request-id; nothing in this class
            // adds an API key or other header.
            val headers = hashMapOf(
                "x-request-id" to onAdImpressionParams.requestId
            )

            _adEventService.sendAdImpressionEvent(jsonPayload, headers)
        }
    }

    fun trackOnAdClick(context: Context, onAdClickParams: OnAdClickParams) {
        ClientDevice.getDeviceInfo(context) { deviceMetadata ->
            // convert params properties to class
            val onAdClickProperties = OnAdClickProperties(
                placementId = onAdClickParams.placementId,
                walletAddress = onAdClickParams.walletAddress,
                userEmail = onAdClickParams.userEmail,
                deviceMetadata = deviceMetadata,
                creativeId = onAdClickParams.creativeId
            )

            // convert class to JSON Object
            val jsonPayload = Util.getJsonObject(onAdClickProperties)

            val headers = hashMapOf(
                "x-request-id" to onAdClickParams.requestId
            )

            // The service receives a finished JSON object and header map; this class does no
            // further work on the request once it is handed over.
            _adEventService.sendAdClickEvent(jsonPayload, headers)
        }
    }
}
