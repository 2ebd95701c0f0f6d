package io.persona3.android.pms.ads.models.adevents

import io.persona3.android.pms.ads.models.DeviceMetadata

/**
 * Ad request event properties
 * @param placementId - The placement ID that the ad was requested from
 * @param walletAddress - The wallet address of the user requesting the ad
 * @param userEmail - The email of the user logged into the wallet
 * @param deviceMetadata - Metadata about the users device
 * @param errorStatus - The status of the ad request
 * @param errorMessage - The message of the error
 */
class OnAdRequestFailedProperties (
    private val placementId: String,
    private val walletAddress: String?,
    private val userEmail: String?,
    private val deviceMetadata: DeviceMetadata?,
    private val errorStatus: Int?,
    private val errorMessage: String
)
