/*
 * Both flags are required and nested one level down in Permissions.
 */
package io.privonor.sdk.studio

/** What the user has granted: usage access and the terms of service. */
class PlaytimePermissionsResponse(val permissions: Permissions) {
    class Permissions(val isUsagePermissionAccepted: Boolean, val isTOSAccepted: Boolean)
}
