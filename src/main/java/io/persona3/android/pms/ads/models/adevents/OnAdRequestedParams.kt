package io.persona3.android.pms.ads.models.adevents

/**
 * Event parameters for the ad requested event
 * @param placementId - The placementId the ad was requested for
 * @param walletAddress - The wallet address that wants an ad
 * @param userEmail - The email of the user
 * @param requestId - The requestId for the creative that will be used to uniquely identify it
 */
class OnAdRequestedParams (
    val placementId: String,
    val walletAddress: String?,
    val userEmail: String?,
    val requestId: String
)
