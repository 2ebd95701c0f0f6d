package io.persona3.android.pms.ads.models.adevents

/**
 * Event parameters for the ad request event
 * @param placementId - The placement ID that the ad was requested from
 * @param walletAddress - The wallet address of the user requesting the ad
 * @param userEmail - The email of the user logged into the wallet
 * @param errorStatus - The status of the ad request
 * @param errorMessage - The message of the error
 * @param requestId - The id of the request for the creative
 */
class OnAdRequestFailedParams (
    val placementId: String,
    val walletAddress: String?,
    val userEmail: String?,
    val errorStatus: Int?,
    val errorMessage: String,
    val requestId: String
)
