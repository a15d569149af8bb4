package com.evledor.trip.activity

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The QR scanner screen: zxing-android-embedded's capture activity under the app's name. It hands
 * the scanned text back in the result Intent's "SCAN_RESULT" extra.
 */
class NewQrScanActivity : CaptureActivity()
