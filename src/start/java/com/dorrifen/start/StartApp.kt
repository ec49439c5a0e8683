/*
 * Walks the app from its launcher intent, one step per round of run. A deque of activity
 * controllers stands for the back stack: each round opens a newly started activity on top or pops
 * a finished one, then settles the main looper and captures the front screen. When nothing new was
 * started, pressFirstButton, switchOn and waitForNext are tried in that order to move on.
 */
package com.dorrifen.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import com.dorrifen.backend.BackendServer
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start: runs the launcher activity of the manifest under Robolectric against the backend
 * stand-in, follows the activities it starts (and the ones it returns to), and for each screen
 * prints its visible texts and writes target/screens/NN-Name.png. Where a screen waits for the
 * user, its first enabled button is pressed, as a user going through the first run would.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * Created when the runner builds the test instance; shot numbers the captures across the run,
     * so the third capture of class X is 03-X.png.
     */
    private val out = File("target/screens").apply { mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        val backend = BackendServer(18080)
        backend.start()
        try {
            run()
        } finally {
            backend.stop()
        }
    }

    private fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.POST_NOTIFICATIONS"
        )
        val stack = ArrayDeque<ActivityController<out Activity>>()
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        repeat(MAX_STEPS) {
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next!!.component!!.className) as Class<Activity>
                stack.lastOrNull()?.pause()?.stop()
                stack.addLast(Robolectric.buildActivity(cls, next).setup())
            }
            // return here leaves run itself, since repeat's lambda is inlined.
            val top = stack.lastOrNull() ?: return
            settle()
            capture(top.get())
            next = shadowOf(app).nextStartedActivity
            if (next == null && top.get().isFinishing) {
                // A finished front with nothing new started is destroyed and the one below is
                // restarted and resumed; with nothing below, the walk ends.
                stack.removeLast().pause().stop().destroy()
                stack.lastOrNull()?.restart()?.resume() ?: return
            } else if (next == null && !pressFirstButton(top.get().window.decorView)) {
                if (!switchOn(top.get().window.decorView)) next = waitForNext(app, top.get()) ?: return
            }
        }
    }

    /** Runs the main looper until Volley's answers from the stand-in have all been handed over. */
    private fun settle() {
        // 20 rounds of 50 ms give about a second for network threads to post answers; the final
        // idle runs what arrived in the last pause.
        repeat(SETTLE_ROUNDS) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(SETTLE_PAUSE_MS)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A screen with nothing to press, such as the splash loading its images, may still move on. */
    private fun waitForNext(app: android.app.Application, activity: Activity): Intent? {
        // Up to 15 settles, roughly 15 s; a finishing activity returns null at once, which ends
        // run.
        repeat(WAIT_ROUNDS) {
            settle()
            shadowOf(app).nextStartedActivity?.let { return it }
            if (activity.isFinishing) return null
        }
        return null
    }

    private fun capture(activity: Activity) {
        val root = activity.window.decorView
        val name = "%02d-%s".format(++shot, activity.javaClass.simpleName)
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("== $name")
        texts.forEach { println("   $it") }
        // A decor view not yet laid out has zero size, and createBitmap rejects a zero width or
        // height, so such screens are only listed.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream(File(out, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString().replace('\n', ' ')
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun pressFirstButton(view: View): Boolean {
        // Depth-first in layout order; a disabled group cuts off its children too. Only buttons
        // with a click listener count, and the result is what performClick returned.
        if (!view.isShown || !view.isEnabled) return false
        if ((view is Button || view is MenuButton) && view.hasOnClickListeners()) return view.performClick()
        if (view is ViewGroup) for (i in 0 until view.childCount) if (pressFirstButton(view.getChildAt(i))) return true
        return false
    }

    /** Turns on the switches of a screen whose button waits for them (such as accepting the terms). */
    private fun switchOn(view: View): Boolean {
        if (!view.isShown) return false
        // Only an unchecked, enabled compound button is clicked, and it counts only if the click
        // left it checked; one already on gives false.
        if (view is CompoundButton) return !view.isChecked && view.isEnabled && view.performClick().let { view.isChecked }
        var any = false
        // The call comes before || any so every switch on the screen is visited, not just the
        // first one found.
        if (view is ViewGroup) for (i in 0 until view.childCount) any = switchOn(view.getChildAt(i)) || any
        return any
    }

    private companion object {
        const val MAX_STEPS = 25
        const val SETTLE_ROUNDS = 20
        const val SETTLE_PAUSE_MS = 50L
        const val WAIT_ROUNDS = 15
    }
}
