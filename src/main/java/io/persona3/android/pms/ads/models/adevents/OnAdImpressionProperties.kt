package io.persona3.android.pms.ads.models.adevents

import io.persona3.android.pms.ads.models.DeviceMetadata

/**
 * Ad impression event properties
 * @param placementId - The placement ID of the impression
 * @param walletAddress - The wallet address of the user who viewed the impression
 * @param userEmail - The email of the user who view the impression
 * @param deviceMetadata - Metadata about the users device
 * @param creativeId - The ID of the creative the impression was loaded from
 */
class OnAdImpressionProperties (
    private val placementId: String,
    private val walletAddress: String?,
    private val userEmail: String?,
    private val deviceMetadata: DeviceMetadata?,
    private val creativeId: String
)
