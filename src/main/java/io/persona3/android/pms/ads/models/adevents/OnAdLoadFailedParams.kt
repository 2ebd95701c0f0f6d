package io.persona3.android.pms.ads.models.adevents

/**
 * Event parameters for the ad load failed event
 * @param placementId - The placement ID the load failed on
 * @param walletAddress - The wallet address of the user
 * @param userEmail - The email of the user
 * @param creativeId - The ID of the creative that failed to load
 * @param errorMessage - The message of the error that caused the load to fail
 * @param requestId - The ID of the request that failed to load the creative
 */
class OnAdLoadFailedParams (
    val placementId: String,
    val walletAddress: String?,
    val userEmail: String?,
    val creativeId: String,
    val errorMessage: String,
    val requestId: String
)
