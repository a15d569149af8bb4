package com.evledor.trip.utils

import android.os.Build

object RomUtils {
    /** "sys_miui" on Xiaomi devices, else "sys_other". */
    fun getSystem(): String =
        if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) "sys_miui" else "sys_other"
}
