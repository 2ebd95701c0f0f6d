package io.persona3.android.pms.ads.models.adevents

import io.persona3.android.pms.ads.models.DeviceMetadata

/**
 * Ad requested properties
 * @param placementId the placement id where an ad was requested
 * @param walletAddress the wallet address of an ad requested
 * @param userEmail the email of the user who requested an ad
 * @param deviceMetadata metadata about the users device
 */
open class OnAdRequestedProperties (
    private val placementId: String,
    private val walletAddress: String?,
    private val userEmail: String?,
    private val deviceMetadata: DeviceMetadata
){
    // no op
}
