/*
 * Runs the same start as the other tests but checks nothing. It waits for vehicle markers, prints
 * the title, the panel, each marker and the camera, then renders the map screen into a PNG. Native
 * graphics mode lets the decor view draw real pixels into the bitmap.
 */
package com.evledor.trip

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.amap.api.maps.MapView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): backend stand-in, a location fix and the permissions a user allows,
 * then SplashActivity followed to MainActivity. Prints what the map screen shows and saves
 * target/start.png. Run it with -Dtest=AppStart; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        TestEnv.reset(); TestEnv.allow(); TestEnv.locate()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = TestEnv.follow(splash, MainActivity::class.java)
        val map = main.findViewById<MapView>(R.id.map).map
        // Only markers whose title starts with "1" count as vehicles for this wait.
        TestEnv.waitFor("vehicle markers") { map.mapScreenMarkers.any { it.title?.startsWith("1") == true } }
        println("Map screen (MainActivity):")
        println("  title: " + TestEnv.text(main, R.id.tv_title))
        println("  panel: " + TestEnv.text(main, R.id.tv_phone) + " / " + TestEnv.text(main, R.id.tv_status) + " / wallet " + TestEnv.text(main, R.id.tv_wallet_value))
        map.mapScreenMarkers.forEach { println("  marker " + it.title + " at " + it.position.latitude + "," + it.position.longitude) }
        println("  camera: " + map.cameraPosition.target.latitude + "," + map.cameraPosition.target.longitude + " zoom " + map.cameraPosition.zoom)
        val root = main.window.decorView
        // Measuring and laying out at exactly 480×800 gives the view tree the bitmap's size before
        // it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // outputStream fails if the target directory is missing, and use closes the file after
        // compress; PNG ignores the quality of 100.
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen saved to target/start.png")
    }
}
