/*
 * Starts every service the package declares and binds it up front. A loop then builds each
 * activity the app starts, hands each start request to the matching service controller, and ticks
 * the main looper and wall time together. next, shown and shotAt carry state between passes. Two
 * seconds after an activity is built, its visible view tree is printed and its window is drawn to
 * a PNG. The loop ends once run.seconds of wall time has passed.
 */
package com.melnovio.sdtv

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Not a test: runs the app under Robolectric as the host would. Start the back end first
 * (java stubs/BackendServer.java), then: mvn -q test -Dtest=RunAppExample [-Drun.seconds=120]
 * It starts the LAUNCHER activity and each activity the app asks for, creates, binds and starts
 * its services, and prints and saves (as PNG in target/run/) each screen 2 s after it opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class RunAppExample {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Keyed by service class name, the same name that start intents carry as their component
     * class.
     */
    private val services = HashMap<String, ServiceController<out Service>>()

    @Test
    fun run() {
        // orEmpty, since services is null when the package declares none.
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(info.name) as Class<Service>).create()
            services[info.name] = controller
            // Every bindService to this component then receives the binder that onBind returned
            // once here.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, info.name), controller.get().onBind(null))
        }
        // The launch intent seeds the loop; if it is null the loop only idles.
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var shown: Activity? = null
        var shotAt = 0L
        var shots = 0
        // The default of 60 gives end = now + 60000 ms.
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("run.seconds") ?: "60").toLong()
        while (System.currentTimeMillis() < end) {
            // Each started intent becomes a new activity that takes over as shown and reschedules
            // the screenshot 2 s later.
            next?.let {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(it.component!!.className) as Class<Activity>
                shown = Robolectric.buildActivity(type, it).setup().get()
                println("== started ${type.simpleName}")
                shotAt = System.currentTimeMillis() + 2000
            }
            // Advances the looper clock and real time by 100 ms each, so timed work and background
            // threads both move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            // Only one started activity and one started service are taken per pass; others wait
            // for later passes.
            next = shadowOf(app).nextStartedActivity
            // A start for a service with no controller is dropped.
            shadowOf(app).nextStartedService?.let { services[it.component!!.className]?.withIntent(it)?.startCommand(0, 0) }
            val activity = shown ?: continue
            // A shotAt of 0 means nothing is pending, so each activity is captured once.
            if (shotAt != 0L && System.currentTimeMillis() >= shotAt) {
                shotAt = 0
                dump(activity.window.decorView, 0)
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val file = File("target/run/${++shots}-${activity.javaClass.simpleName}.png")
                file.parentFile!!.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screen -> $file")
            }
        }
    }

    private fun dump(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids with no resource entry, so those views print without
        // an id.
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + ((view as? TextView)?.text?.let { " \"$it\"" } ?: ""))
        // Invisible or gone views return above, so their children are skipped too.
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
