package io.persona3.android.pms.ads.models.adevents

import io.persona3.android.pms.ads.models.DeviceMetadata

/**
 * AdLoad completed event properties
 * @param placementId - The placement ID the ad was loaded on
 * @param walletAddress - The wallet address that loaded the creative
 * @param userEmail - The email of the user who loaded the creative
 * @param deviceMetadata - Metadata about the users device
 * @param creativeId - The ID of the creative that loaded
 */
class OnAdLoadCompletedProperties (
    private val placementId: String,
    private val walletAddress: String?,
    private val userEmail: String?,
    private val deviceMetadata: DeviceMetadata?,
    private val creativeId: String
)
