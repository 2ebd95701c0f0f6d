package io.persona3.android.pms.ads.models.adevents

/**
 * Event parameters for the ad impression event
 * @param placementId - The placement ID of the impression
 * @param walletAddress - The wallet address of the user
 * @param userEmail - The email of the user
 * @param creativeId - The ID of the creative that generated the impression
 * @param requestId - The ID of the request that generated the impression
 */
class OnAdImpressionParams (
    val placementId: String,
    val walletAddress: String?,
    val userEmail: String?,
    val creativeId: String,
    val requestId: String
)
