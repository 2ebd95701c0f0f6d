package io.persona3.android.pms.ads.models.adevents

import io.persona3.android.pms.ads.models.DeviceMetadata

/**
 * AdLoad failed event properties
 * @param placementId - The placement ID the failure occurred on
 * @param walletAddress - The wallet address that was trying to load the creative
 * @param userEmail - The email of the user
 * @param deviceMetadata - Metadata about the users device
 * @param creativeId - The ID of the creative that failed to load
 * @param errorMessage - The message of the error that occurred
 */
class OnAdLoadFailedProperties (
    private val placementId: String,
    private val walletAddress: String?,
    private val userEmail: String?,
    private val deviceMetadata: DeviceMetadata?,
    private val creativeId: String,
    private val errorMessage: String
)
