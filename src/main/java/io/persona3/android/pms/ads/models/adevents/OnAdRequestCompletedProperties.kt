package io.persona3.android.pms.ads.models.adevents

import io.persona3.android.pms.ads.models.DeviceMetadata

/**
 * Ad request event properties
 * @param placementId - The placement ID the ad was proxies for
 * @param walletAddress - The wallet address of the user who triggered the ad
 * @param userEmail - The email of the user who triggered the ad request
 * @param deviceMetadata - Metadata about the users device
 * @param creativeId - The ID of the creative that was served
 */
class OnAdRequestCompletedProperties (
    private val placementId: String,
    private val walletAddress: String?,
    private val userEmail: String?,
    private val deviceMetadata: DeviceMetadata?,
    private val creativeId: String
)
