/*
 * Fetches a banner ad for a configured ad unit, shows its creative image in a LinearLayout and,
 * only in the production environment, reports each stage to the ad event server. loadAd records a
 * request and asks BannerAdService for the ad, and passes the result to handleResponse or
 * handleError. handleResponse runs renderBannerAd in a main-thread coroutine, and renderBannerAd
 * uses loadImage to download the image off the main thread. The load result then decides whether a
 * load-completed or load-failed event is sent, and on success an impression is reported once the
 * image becomes visible. The adUnitId, user email, wallet address and requestId fields are shared
 * by every event built here.
 */
package io.persona3.android.pms.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import com.android.volley.VolleyError
import com.squareup.picasso.Picasso

import io.persona3.android.pms.ads.components.adeventscomponent.AdEventServerController
import io.persona3.android.pms.ads.components.banneradcomponent.BannerAdService
import io.persona3.android.pms.ads.models.Environment
import io.persona3.android.pms.ads.models.adevents.OnAdClickParams
import io.persona3.android.pms.ads.models.adevents.OnAdImpressionParams
import io.persona3.android.pms.ads.models.adevents.OnAdLoadCompletedParams
import io.persona3.android.pms.ads.models.adevents.OnAdLoadFailedParams
import io.persona3.android.pms.ads.models.adevents.OnAdRequestCompletedParams
import io.persona3.android.pms.ads.models.adevents.OnAdRequestFailedParams
import io.persona3.android.pms.ads.models.adevents.OnAdRequestedParams
import io.persona3.android.pms.ads.utils.Util
import io.persona3.android.pms.ads.utils.ViewVisibilityOnScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Every render step looks up an ImageView with the id creative_image, so a subclass's layout must
 * contain one.
 */
abstract class BaseAdView : LinearLayout {
    protected constructor(context: Context) : super(context)

    protected constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * loadAd does nothing until this is set to a non-empty value.
     */
    var adUnitId: String = ""
    /**
     * Email and wallet stay null until their setters are called, and the value at the time each
     * event is built is what gets sent.
     */
    private var userEmail: String? = null
    private var walletAddress: String? = null
    /**
     * This is only reassigned in production, so outside production it stays "" and is never sent
     * anywhere. Each production load overwrites it.
     */
    private var requestId: String = ""

    fun setUserEmail(userEmail: String) {
        this.userEmail = userEmail
    }

    fun setWalletAddress(walletAddress: String) {
        this.walletAddress = walletAddress
    }

    fun loadAd(adRequest: AdRequest) {
        // The environment is read once here and decides both tracking and logging for the rest of
        // the call.
        val ENVIRONMENT = Util.currentEnvironment

        // This check comes before any tracking, so an empty unit id sends neither a request event
        // nor a network call.
        if (this.adUnitId.isEmpty()) {
            if (ENVIRONMENT != Environment.PRODUCTION) {
                // The warning is only logged outside production, so in production an empty id
                // fails silently.
                Log.d("No Ad unit ID found", "Ad Unit Id can't be empty!")
            }
            return
        }

        //Track impression request
        //Don't track in case of non-production environment
        if (ENVIRONMENT == Environment.PRODUCTION) {
            // Each production load gets a fresh id, so every event of that load can be tied
            // together.
            this.requestId = Util.generateRequestId()
            val onAdRequestedParams = OnAdRequestedParams(
                adUnitId, walletAddress, userEmail, requestId
            )
            AdEventServerController(getContext()).trackOnAdRequested(
                getContext(),
                onAdRequestedParams
            )
        }

        val bannerAdService = BannerAdService(getContext())
        // Both callbacks arrive later. They get this load's requestId, while the user fields are
        // read when the response comes back, not when the ad was requested.
        val requestId = this.requestId
        bannerAdService.getBannerAd(adUnitId, { response -> handleResponse(response, requestId) }, { error ->
            handleError(
                error, requestId
            )
        })
    }

    /**
     * The request-completed event is sent before rendering starts, so it is reported even when the
     * image later fails.
     */
    private fun handleResponse(response: JSONObject, requestId: String) {
        //Track impression request completion
        //Don't track in case of non-production environment
        val ENVIRONMENT = Util.currentEnvironment
        // This is read before any event so that the request, load, impression and click events for
        // this response all carry the same creative id, which is "" if the response has none.
        val creativeId = response.optJSONObject("data")?.optString("id") ?: ""
        if (ENVIRONMENT == Environment.PRODUCTION) {
            val onAdRequestCompleted = OnAdRequestCompletedParams(
                adUnitId, walletAddress, userEmail,
                creativeId, requestId
            )
            AdEventServerController(getContext()).trackOnAdRequestCompleted(
                getContext(),
                onAdRequestCompleted
            )
        }
        // Hand off to a coroutine to handle the image loading
        CoroutineScope(Dispatchers.Main).launch {
            // Call the renderBannerAd function that handles the image loading
            val isImageFetchedSuccessfully: Boolean = renderBannerAd(response, requestId)
            // This is false when renderBannerAd throws, for example on missing dimensions. It is
            // also false when the production image fails and the fallback is shown instead.
            if (!isImageFetchedSuccessfully) {
                if (ENVIRONMENT == Environment.PRODUCTION) {
                    val onAdLoadFailedParams = OnAdLoadFailedParams(
                        adUnitId, walletAddress, userEmail,
                        creativeId, "Image failed to load", requestId
                    )
                    AdEventServerController(getContext()).trackOnAdLoadFailed(
                        getContext(),
                        onAdLoadFailedParams
                    )
                }
            } else {
                // Outside production, renderBannerAd returns true after the fallback, but no event
                // is sent and no impression listener is attached.
                if (ENVIRONMENT == Environment.PRODUCTION) {
                    val onAdLoadCompletedParams = OnAdLoadCompletedParams(
                        adUnitId, walletAddress,
                        userEmail, creativeId, requestId
                    )
                    AdEventServerController(getContext()).trackOnAdLoadCompleted(
                        getContext(),
                        onAdLoadCompletedParams
                    )

                    val creativeImageView = findViewById<ImageView>(R.id.creative_image)
                    val viewTreeObserver = creativeImageView.viewTreeObserver
                    // A global layout listener runs after layout passes, so the visibility check
                    // only happens once the sized image view has been laid out.
                    viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                ViewVisibilityOnScreen.trackViewVisibilityOnScroll(
                                    creativeImageView
                                ) { isVisible ->
                                    if (isVisible && creativeImageView.tag != "impressionRecorded") {
                                        creativeImageView.tag = "impressionRecorded"
                                        val onAdImpressionParams = OnAdImpressionParams(
                                            adUnitId, walletAddress, userEmail,
                                            creativeId, requestId
                                        )
                                        AdEventServerController(getContext())
                                            .trackOnAdImpression(
                                                getContext(),
                                                onAdImpressionParams
                                            )
                                    }

                                    // Remove the listener to avoid multiple calls
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * In production this always reports status 400 and a fixed message, and the VolleyError is
     * only used by the log in the other branch.
     */
    private fun handleError(error: VolleyError?, requestId: String) {
        val ENVIRONMENT = Util.currentEnvironment
        if (ENVIRONMENT == Environment.PRODUCTION) {
            val onAdRequestFailedParams = OnAdRequestFailedParams(
                adUnitId,
                walletAddress,
                userEmail, 400,
                "Response not received", requestId
            )
            AdEventServerController(getContext())
                .trackOnAdRequestFailed(getContext(), onAdRequestFailedParams)
        } else {
            // The error is nullable, and Kotlin's toString on null gives "null", so this line
            // cannot throw.
            Log.e("Error Fetching Ad", error.toString())
        }
    }

    /**
     * Shows a placeholder sized width by height from Util and opens ctaUrl on tap. No click event
     * is sent here, and the result of loadImage is ignored.
     */
    private suspend fun renderFallbackImage(width: Int, height: Int, ctaUrl: String) {
        // Fetch the Image URL
        val creativeImageView = findViewById<ImageView>(R.id.creative_image)
        val imgUrl: String? = Util.getFallBackImageUrl(width, height)
        loadImage(imgUrl, creativeImageView)
        creativeImageView.setOnClickListener { v ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ctaUrl))
            v.context.startActivity(intent)
        }
    }

    /**
     * Returns true in two cases: outside production after the fallback is drawn, and in production
     * once the media image has loaded and the click handler is set. Any missing required JSON
     * field throws and ends in the catch.
     */
    private suspend fun renderBannerAd(response: JSONObject, requestId: String): Boolean {
        try {
            val creativeImageView = findViewById<ImageView>(R.id.creative_image)

            // Update the image view dimensions with the fetched dimensions

            val layoutParams = creativeImageView.layoutParams
            // A response like {"data":{"dimensions":{"width":320,"height":50}}} resizes the view
            // to 320 by 50.
            val dimensions = response.getJSONObject("data").getJSONObject("dimensions")
            val width = dimensions.getInt("width")
            val height = dimensions.getInt("height")
            // LayoutParams sizes are in pixels, so 320 means 320 px whatever the screen density.
            layoutParams.width = width
            layoutParams.height = height
            creativeImageView.setLayoutParams(layoutParams)

            // Render fallback
            val ENVIRONMENT = Util.currentEnvironment
            // Outside production, mediaUrl is never read or downloaded.
            if (ENVIRONMENT != Environment.PRODUCTION) {
                renderFallbackImage(
                    width, height, "https://www.adnetwork.example"
                )
                return true
            } else {
                val imgSrc = response.getJSONObject("data").getString("mediaUrl")
                val imageLoadSuccessful = loadImage(imgSrc, creativeImageView)

                if (imageLoadSuccessful) {
                    // ctaUrl is only read after the image has loaded. If it is missing, the
                    // exception arrives after the image is already on screen, and the function
                    // returns false.
                    val ctaUrl = response.getJSONObject("data").getString("ctaUrl")
                    creativeImageView.setOnClickListener { v ->
                        val creativeId = response.getJSONObject("data").optString("id")
                        val onAdClickParams = OnAdClickParams(
                            adUnitId, walletAddress, userEmail,
                            creativeId, requestId
                        )
                        // The click is reported before the browsing intent is started.
                        AdEventServerController(getContext()).trackOnAdClick(
                            getContext(),
                            onAdClickParams
                        )
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ctaUrl))
                        v.context.startActivity(intent)
                    }
                    return true
                } else {
                    // After the fallback is drawn, control falls through to return false, so
                    // handleResponse reports a load failure even though an image is shown.
                    renderFallbackImage(
                        width, height, "https://www.adnetwork.example"
                    )
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Picasso's synchronous get() must not run on the main thread, so the download runs on IO, and
     * the bitmap is set back on Main because views may only be touched there. Any exception from
     * the download or from setting the image returns false.
     */
    private suspend fun loadImage(imgSrc: String?, imageView: ImageView): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                val bitmap = Picasso.get().load(imgSrc).get()
                withContext(Dispatchers.Main) {
                    imageView.setImageBitmap(bitmap)
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
