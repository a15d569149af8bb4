/*
 * Serializable pair of Double balances, both zero by default.
 */
package com.evledor.trip.model

import java.io.Serializable

data class MyWallet(
    var balance: Double = 0.0,
    var givebalance: Double = 0.0
) : Serializable
