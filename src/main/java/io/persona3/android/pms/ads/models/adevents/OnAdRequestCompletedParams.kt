package io.persona3.android.pms.ads.models.adevents

/**
 * Event parameters for the ad request completed event
 * @param placementId - The placement ID the ad was requested from
 * @param walletAddress - The wallet address of the user
 * @param userEmail - The email of the user
 * @param creativeId - The ID of the creative that was returned on the request
 * @param requestId - The ID of the request for the creative
 */
class OnAdRequestCompletedParams (
    val placementId: String,
    val walletAddress: String?,
    val userEmail: String?,
    val creativeId: String,
    val requestId: String
)
