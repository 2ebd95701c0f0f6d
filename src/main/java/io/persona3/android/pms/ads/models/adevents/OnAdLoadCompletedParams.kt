package io.persona3.android.pms.ads.models.adevents

/**
 * Event parameters for the ad load completed event
 * @param placementId - The placement ID the ad was loaded on
 * @param walletAddress - The wallet address of the user
 * @param userEmail - The email of the user
 * @param creativeId - The ID of the creative that loaded
 * @param requestId - The ID of the request that loaded this creative
 */
class OnAdLoadCompletedParams (
    val placementId: String,
    val walletAddress: String?,
    val userEmail: String?,
    val creativeId: String,
    val requestId: String
)
