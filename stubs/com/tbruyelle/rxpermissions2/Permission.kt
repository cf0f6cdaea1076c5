// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2, not served by any registry):
// the result of a request, as RxPermissions reports it.
package com.tbruyelle.rxpermissions2

/**
 * Unlike RxPermissions' Permission, this stub compares by identity, not fields.
 */
class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
