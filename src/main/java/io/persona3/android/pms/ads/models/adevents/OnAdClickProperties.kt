package io.persona3.android.pms.ads.models.adevents

import io.persona3.android.pms.ads.models.DeviceMetadata

/**
 * Ad click event properties
 * @param placementId - The placement ID that the ad was requested from
 * @param walletAddress - The wallet address of the user requesting the ad
 * @param userEmail - The email of the user logged into the wallet
 * @param deviceMetadata - Metadata about the users device
 * @param creativeId - The ID of the creative that was clicked
 */
class OnAdClickProperties (
    private val placementId: String,
    private val walletAddress: String?,
    private val userEmail: String?,
    private val deviceMetadata: DeviceMetadata?,
    private val creativeId: String
)
