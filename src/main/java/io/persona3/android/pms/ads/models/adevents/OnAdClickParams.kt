package io.persona3.android.pms.ads.models.adevents

/**
 * Event parameters for the ad click event
 * @param placementId - The placement ID the ad was clicked on
 * @param walletAddress - The wallet address of the user
 * @param userEmail - The email of the user
 * @param creativeId - The ID of the creative the ad was clicked from
 * @param requestId - The ID of the request the ad was clicked from
 */
class OnAdClickParams (
    val placementId: String,
    val walletAddress: String?,
    val userEmail: String?,
    val creativeId: String,
    val requestId: String
)
