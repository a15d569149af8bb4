package com.evledor.trip.widget

import android.app.Dialog
import android.content.Context

/** Only the type of MainActivity's unused rideServiceDialog field. */
class RideServiceDialog(context: Context) : Dialog(context)
