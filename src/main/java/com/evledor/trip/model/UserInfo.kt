/*
 * Serializable user record; every field has a default, with deposit and several states kept as Int
 * and certify as a Boolean.
 */
package com.evledor.trip.model

import java.io.Serializable

data class UserInfo(
    var uid: String = "",
    var account: String = "",
    var deposit: Int = 0,
    var certify: Boolean = false,
    var amount: Double = 0.0,
    var totalmile: Double = 0.0,
    var hasridingcard: Int = 0,
    var zhimacreditstate: Int = 0,
    var wxpayscorestate: Int = 0
) : Serializable
