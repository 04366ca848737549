/*
 * Stand-in for the device that runs the app: on Robolectric it starts the backend replacement,
 * registers the calendar provider stand-in, launches the manifest's launcher activity and starts
 * each activity the app asks for, as Android would, until the app settles. It also describes the
 * screen and saves it as a PNG. Used by the start (StartApp) and the tests.
 */
package nl.lorrovan.stubs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.RequestQueue
import nl.alverex.wemalibrary.VolleyHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

object AppHost {

    val backend: Backend by lazy { Backend().start() }

    /** The activities started and not yet finished, the one on top last. */
    val stack = mutableListOf<ActivityController<out Activity>>()

    /** Intents for other apps (store, browser, calendar, YouTube), which are not started here. */
    val otherApps = mutableListOf<Intent>()

    val top: Activity get() = stack.last().get()

    /** While false, the activities the app asks for wait until it is set again. */
    var startActivities = true

    /** Starts the launcher activity as a tap on the icon does, the app closed first. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity {
        close()
        otherApps.clear()
        Robolectric.setupContentProvider(CalendarProviderStub::class.java, CalendarContract.AUTHORITY)
        val launcher = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(
            Intent(intent).setPackage(RuntimeEnvironment.getApplication().packageName), 0).first()
        start(intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name))
        settle()
        return top
    }

    /** Closes the app: its activities are destroyed, the top one first. */
    fun close() {
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).apply { if (!get().isDestroyed) pause().stop().destroy() }
    }

    /** Runs the main looper, starting what the app starts, until nothing is pending any more. */
    fun settle(timeoutMillis: Long = 15000) {
        var quiet = 0
        val end = System.currentTimeMillis() + timeoutMillis
        while (quiet < 3 && System.currentTimeMillis() < end) {
            quiet = if (step()) 0 else quiet + 1
        }
    }

    /** Runs the main looper until condition holds; fails after the timeout. */
    fun waitFor(what: String = "condition", timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            step()
        }
    }

    private fun step(): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        var requests = 0
        VolleyHelper.requestQueue.cancelAll(RequestQueue.RequestFilter { requests++; false })
        val busy = requests > 0 || !looper.isIdle || backend.inFlight.get() > 0 || System.currentTimeMillis() - backend.lastReply < 150
        looper.idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
        var changed = false
        while (startActivities) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            changed = true
            if (intent.component?.packageName == RuntimeEnvironment.getApplication().packageName) start(intent) else otherApps.add(intent)
        }
        for (finished in stack.filter { it.get().isFinishing }) {
            // The last activity stays even when finishing, though Android would destroy it.
            if (stack.size == 1) break
            val wasTop = finished === stack.last()
            stack.remove(finished)
            (if (wasTop) finished.pause() else finished).stop().destroy()
            if (wasTop) stack.last().resume()
            changed = true
        }
        return busy || changed
    }

    private fun start(intent: Intent) {
        // The one below is only paused, never stopped, though Android stops an activity that a new
        // one covers.
        stack.lastOrNull()?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The activity on top, the dialogs open over it and the texts that show. */
    fun describe(): String {
        val lines = mutableListOf("Activity: ${top.javaClass.simpleName}")
        lines += "Texts: " + texts(top.window.decorView).joinToString(" | ")
        for (dialog in dialogs()) {
            lines += "Dialog: " + texts(dialog.window!!.decorView).joinToString(" | ")
        }
        return lines.joinToString("\n")
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws the activity and the dialogs over it into a PNG (with Robolectric's native graphics). */
    fun screenshot(file: File) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        for (dialog in dialogs()) {
            val view = dialog.window!!.decorView
            canvas.save()
            canvas.translate((bitmap.width - view.width) / 2f, (bitmap.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
