/*
 * Describes the advertiser id and the limited-tracking flag. The implementation builds the id from
 * a UUID.
 */
package io.belriza.attribution

import java.util.UUID

interface AdvertiserIdInfo {
    val advertiserId: String?
    val isLimitedAdTracking: Boolean
}

class AdvertiserIdInfoImpl(uuid: UUID?, override val isLimitedAdTracking: Boolean) : AdvertiserIdInfo {
    /**
     * A null UUID gives a null advertiser id.
     */
    override val advertiserId: String? = uuid?.toString()
}
