/*
 * Stand-in for the device (stubs/host), not part of the app and not one of its tests. Under
 * Robolectric it starts the server stand-in (stubs/server) on 127.0.0.1:8089, launches the
 * manifest's MAIN/LAUNCHER activity with the app's MainApplication, and follows the walk
 * given in -Dwalk, printing after each step the current activity and the texts on screen (the
 * activity's window and the dialogs over it, fragments included), "#id" before texts of views that
 * have an id, and the latest toast. Activities that the app starts are followed, finished ones
 * closed and their results handed back, as a user would see it.
 *
 * Run it with stubs/host/start.sh "<walk>"; the ordinary test run leaves it out (pom.xml, surefire's
 * excludes). A walk is steps separated by " ; ":
 *   tap:<text or id name>   click the view whose text (as shown) equals it or whose id name is it (or the
 *                           nearest clickable view holding it; a row of a list, an AlertDialog's or another
 *                           AdapterView's, is picked through the list's item click); only in the windows that a
 *                           finger reaches (the topmost modal one and those over it), and a disabled view fails;
 *                           <id name>@<text>: the view with that id beside that text (in a list row)
 *   type:<id name>=<text>   set the text of the EditText with that id (found as tap finds it; a disabled one fails);
 *                           {otp:<phone>} in the text stands for the last one-time code that the server "sent" to that phone
 *   buy-widget              tap the home-screen buy widget (its provider gets the tap's broadcast)
 *   order-widget            look at the home-screen order widget (placed the first time; its rows from its service's
 *                           factory, HomeScreen.kt); order-widget:<text or id name> taps in it as tap does (a row opens
 *                           its order); order-widget-refresh taps its refresh icon
 *   ime:<id name>           press the keyboard's action key (search, done, ...) in that field
 *   swipe:<id name>         draw a finger leftwards across that view (a pager turns to its next page)
 *   scan:<text>             the camera of the scanner on screen reads a QR code holding that text
 *   back                    press back (the topmost window gets it: an open dialog closes first)
 *   js:<method>=<text>      the page in the screen's web view calls that method of the app's bridge
 *                           ("Ixrozo") with the text, its arguments separated by commas (no page's
 *                           script runs under Robolectric)
 *   wait:<ms>               let that much time pass, on the main looper's clock and in real time
 *                           (so that the server's answers arrive)
 *   png:<file>              save a PNG of the screen (a relative path is from the project dir)
 *   pair:<address>          Bluetooth is on and the printer at <address> (e.g. 00:11:22:33:44:55) is paired
 *   push-login:<phone>=<device name>  that device asks to log in as <phone>: the server's push
 *                           message about it comes to the app, whose screen opens as on a device
 *                           (only the top of the stack that it starts)
 *   nfc:<tag id>            hold the NFC card whose tag has that id (hex) to the device (NFC is on): the
 *                           screen reading cards gets it (stubs/tapcash plays the card 04A2245B8C1E80)
 *   face:<degrees>          hold a face to the front camera, turned by that angle (positive: to the face's
 *                           left), until the next face step: a frame each 0.1 s to the preview that runs (FrontCamera)
 * The device has Bluetooth on with a paired printer ("Printer 58mm", 00:11:22:33:44:55) and two contacts (Budi Santoso, Dewi
 * Lestari); the camera answers with a picture (a small file) where the app asked for it.
 * The user allows the permissions that a screen asks for. -Ddevice.rooted=true plays a rooted device (a build signed with test keys).
 * tap and type wait up to 3 s for their view to come up (scrolling lists down meanwhile); after each step the main looper runs what
 * is due, for about 0.2 s of real time.
 */
package stubs.host

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.content.Intent
import android.graphics.Bitmap
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ixrozo.android.arch.MainApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.UserRoutes
import com.ixrozo.android.appwidget.BuyWidget
import com.google.firebase.messaging.RemoteMessage
import com.ixrozo.android.base.thirdparty.IxrozoFirebaseMessagingService
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, qualifiers = "w360dp-h760dp", shadows = [HomeScreen::class]) // the app's own (not the tests' TestMainApplication that robolectric.properties names), on a common phone's screen
class Walk {
    /** An activity on the back stack; [request] is the intent that started it if a result is awaited. */
    private class Screen(val controller: ActivityController<*>, val request: Intent?, var resumed: Boolean = true)

    private val stack = mutableListOf<Screen>()
    /** The home screen's widget while a step looks at it (the order-widget steps). */
    private var home: View? = null
    private var toasts = 0

    /** The phone's own things: Bluetooth on with one paired printer, and two people in its contacts. */
    private fun playDevice() {
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        shadowOf(bluetooth).setEnabled(true)
        shadowOf(bluetooth).setBondedDevices(setOf(bluetooth.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("Printer 58mm") }))
        FrontCamera.mount()
        Robolectric.buildContentProvider(Contacts::class.java).create(ProviderInfo().apply { authority = ContactsContract.AUTHORITY })
    }

    class Contacts : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection ?: arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                listOf("Budi Santoso" to "0813-5550-0066", "Dewi Lestari" to "+62 812 5550 0077").forEach { (name, number) ->
                    addRow(projection.orEmpty().map { when (it) { Phone.DISPLAY_NAME -> name; Phone.NUMBER -> number; else -> null } }.toTypedArray())
                }
            }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun walk() {
        StubServer.start(8089)
        try {
            val app = RuntimeEnvironment.getApplication()
            // a finger on the screen: touch mode, so that no view holds the focus as on a device with keys (a focused tab row takes back)
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            ShadowNfcAdapter.setNfcHardwareExists(true) // a device with NFC, turned on
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
            if (System.getProperty("device.rooted") == "true") ShadowBuild.setTags("test-keys") // a rooted device's build
            playDevice()
            open(app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no MAIN/LAUNCHER activity in the manifest"), false)
            settle()
            show("start")
            for (step in System.getProperty("walk", "").split(" ; ").map { it.trim() }.filter { it.isNotEmpty() }) {
                if (stack.isEmpty()) {
                    println("the app is closed: \"$step\" and what follows are not done")
                    break
                }
                perform(step)
                settle()
                show(step)
                home = null
            }
        } finally {
            StubServer.stop()
        }
    }

    private fun current(): Activity = stack.last().controller.get()

    private fun perform(step: String) {
        val arg = step.substringAfter(':', "")
        when (step.substringBefore(':')) {
            "order-widget", "order-widget-refresh" -> {
                home = HomeScreen.orderWidget()
                if (step == "order-widget-refresh") perform("tap:iv_order_refresh") else if (arg.isNotEmpty()) perform("tap:$arg")
            }
            "tap" -> {
                val view = (if ('@' in arg) await(arg.substringAfter('@'), true)?.let { text -> generateSequence(text) { it.parent as? View }
                    .firstNotNullOfOrNull { (it as? ViewGroup)?.let { row -> views(row).firstOrNull { v -> idName(v) == arg.substringBefore('@') } } } }
                else await(arg, true)) ?: absent("tap", arg.substringAfter('@'))
                // the finger lands on the nearest view that takes a tap: a clickable one, or a row of a list
                val target = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable || it.parent is AbsListView } ?: view
                val list = (target.parent as? AbsListView)?.takeUnless { target.isClickable }
                val position = list?.getPositionForView(target) ?: AdapterView.INVALID_POSITION
                check(target.isEnabled && (list == null || list.isEnabled && list.adapter.isEnabled(position))) { "$arg is disabled: a tap does nothing" }
                if (list != null) list.performItemClick(target, position, list.getItemIdAtPosition(position)) else target.performClick()
            }
            "type" -> {
                val field = await(arg.substringBefore('='), false) as? EditText ?: absent("type into", arg.substringBefore('='))
                check(field.isEnabled) { "${arg.substringBefore('=')} is disabled: it takes no text" }
                field.setText(Regex("\\{otp:([^}]*)}").replace(arg.substringAfter('=')) { StubServer.lastOtp(it.groupValues[1]).orEmpty() })
            }
            "buy-widget" -> RuntimeEnvironment.getApplication().let { BuyWidget().onReceive(it, Intent(it, BuyWidget::class.java).setAction(BuyWidget.updateAction)) }
            "ime" -> (await(arg, false) as? TextView ?: error("no field: $arg")).let { it.onEditorAction(it.imeOptions and EditorInfo.IME_MASK_ACTION) }
            "swipe" -> {
                val view = await(arg, false) ?: error("nothing to swipe: $arg")
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                val y = at[1] + view.height / 2f
                val start = android.os.SystemClock.uptimeMillis()
                (0..10).forEach { i ->
                    val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                    val event = MotionEvent.obtain(start, start + i * 10, action, at[0] + view.width * (0.9f - 0.08f * i), y, 0)
                    view.rootView.dispatchTouchEvent(event)
                    event.recycle()
                }
            }
            "back" -> windows().last().let { // to the topmost window: a dialog closes first
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            "nfc" -> shadowOf(NfcAdapter.getDefaultAdapter(current())).dispatchTagDiscovered(
                Tag.createMockTag(arg.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), intArrayOf(), arrayOf(), 0L))
            "scan" -> (current() as? com.journeyapps.barcodescanner.BarcodeCallback ?: error("no scanner on screen")).also {
                org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo() } // the beep's sound file
            }
                .barcodeResult(com.journeyapps.barcodescanner.BarcodeResult(com.google.zxing.Result(arg, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null))
            "wait" -> repeat((arg.toLong() / 10).toInt()) { pass() }
            "js" -> { // the page in the screen's web view calls the app's bridge "Ixrozo"
                val web = views(current().window.decorView).filterIsInstance<android.webkit.WebView>().firstOrNull() ?: error("no web view")
                val bridge = shadowOf(web).getJavascriptInterface("Ixrozo") ?: error("no bridge")
                val method = bridge.javaClass.methods.first { it.name == arg.substringBefore('=') }
                val values = arg.substringAfter('=').split(',', limit = method.parameterCount.coerceAtLeast(1))
                method.invoke(bridge, *method.parameterTypes.zip(values) { type, value -> if (type == Int::class.javaPrimitiveType) value.toInt() else value }.toTypedArray())
            }
            "png" -> png(File(arg))
            "push-login" -> {
                val data = UserRoutes.loginFromAnotherDevice(arg.substringBefore('='), arg.substringAfter('='))
                Robolectric.buildService(IxrozoFirebaseMessagingService::class.java).create().get()
                    .onMessageReceived(RemoteMessage.Builder("agent@push").setData(data).build())
                generateSequence { shadowOf(current()).nextStartedActivityForResult }.toList().firstOrNull()?.let { open(it.intent, false) } // the last started
            }
            "face" -> face = arg.toFloat()
            "pair" -> BluetoothAdapter.getDefaultAdapter().let { // Bluetooth on, with that printer paired
                shadowOf(it).setEnabled(true)
                shadowOf(it).setBondedDevices(it.bondedDevices + it.getRemoteDevice(arg))
            }
            else -> error("unknown step: $step")
        }
    }

    /** The turn of the face held to the front camera, if one is held; frames come each tenth pass. */
    private var face: Float? = null
    private var passes = 0

    /** 10 ms pass, in real time (for the server's answers) and on the main looper's clock. */
    private fun pass() {
        face?.takeIf { passes++ % 10 == 0 }?.let { FrontCamera.show(it) }
        Thread.sleep(10)
        shadowMainLooper().idleFor(Duration.ofMillis(10))
        follow()
    }

    /** The view to tap or type into, waited for up to 3 s as a user waits for a screen to come up. */
    private fun await(name: String, byText: Boolean): View? {
        repeat(300) {
            if (stack.isEmpty()) return null
            find(name, byText)?.let { return it }
            // not on screen yet: scroll the lists down, as a user looks further
            if (it % 50 == 49) reachable().flatMap { window -> views(window).filter { view -> view.canScrollVertically(1) }.toList() }.forEach { view -> view.scrollBy(0, view.height) }
            pass()
        }
        return null
    }

    /** Runs what is due on the main looper, giving background work (network) a moment, and follows activity changes. */
    private fun settle() = repeat(10) {
        shadowMainLooper().idle()
        Thread.sleep(20)
        follow()
    }

    /** Opens the activities that were started, closes those that finished, resumes the one on top. */
    private fun follow() {
        while (stack.isNotEmpty()) {
            val top = stack.last()
            val started = shadowOf(top.controller.get()).nextStartedActivityForResult
            if (top.controller.get().isFinishing) close(top)
            if (started != null) open(started.intent, started.requestCode >= 0)
            if (started == null && top in stack) break
        }
        val top = stack.lastOrNull() ?: return
        if (!top.resumed) {
            top.controller.restart().resume()
            top.resumed = true
        }
        allowPermissions(top.controller.get())
    }

    private var permissionsAsked: Any? = null

    /** The user allows what [activity] last asked for (camera, location, ...). */
    private fun allowPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== permissionsAsked } ?: return
        permissionsAsked = request
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
    }

    private fun open(intent: Intent, forResult: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        if (intent.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE && forResult) { // the camera: a picture where the app asked
            val asked = intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
            File(current().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), asked.lastPathSegment!!).writeBytes(ByteArray(2048) { it.toByte() })
            return shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, null)
        }
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            println("  (leaves the app: $intent)")
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().asReversed().forEach { close(it) }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val same = stack.indexOfLast { it.controller.get().javaClass.name == info.name }
            if (same >= 0) stack.drop(same).asReversed().forEach { close(it) }
        }
        stack.lastOrNull()?.takeIf { it.resumed }?.let {
            it.controller.pause().stop()
            it.resumed = false
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        stack += Screen(Robolectric.buildActivity(type, intent).setup(), intent.takeIf { forResult })
    }

    private fun close(screen: Screen) {
        val activity = screen.controller.get()
        stack.remove(screen)
        screen.controller.close()
        val below = stack.lastOrNull() ?: return
        val request = screen.request ?: return
        shadowOf(below.controller.get()).receiveResult(request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    /** The current activity's window, then the windows (dialogs, pop-ups) over it that are shown (not hidden). */
    private fun windows(): List<View> {
        val decor = current().window.decorView
        val global = WindowManagerGlobal.getInstance()
        return global.viewRootNames.map { global.getRootView(it) }.dropWhile { it !== decor }.filter { it.visibility == View.VISIBLE }.ifEmpty { listOf(decor) }
    }

    private fun views(view: View): Sequence<View> = sequence {
        if (view.visibility != View.VISIBLE) return@sequence
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** The windows that a finger reaches, topmost first: down to the topmost modal one (a dialog's, or the activity's), none taking no touch. */
    private fun reachable(): List<View> {
        home?.let { return listOf(it) }
        val flags = windows().asReversed().map { it to ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) }
        val modal = flags.indexOfFirst { (_, f) -> f and (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 }
        return flags.take(if (modal < 0) flags.size else modal + 1).filter { (_, f) -> f and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0 }.map { it.first }
    }

    private fun find(name: String, byText: Boolean, windows: List<View> = reachable()): View? =
        windows.asSequence().flatMap { views(it) }
            .firstOrNull { idName(it) == name || byText && (it as? TextView)?.text?.toString()?.replace('\n', ' ') == name }

    /** Fails the step: the view is not on screen, or a modal window covers it. */
    private fun absent(step: String, name: String): Nothing =
        error(if (find(name, true, windows().asReversed()) != null) "$name is under a modal window: a finger does not reach it" else "nothing to $step: $name")

    private fun show(step: String) {
        val widget = if (step == "order-widget" || step == "order-widget-refresh") HomeScreen.orderWidget() else null
        println("== $step -> ${if (widget != null) "(home screen: the order widget)" else if (stack.isEmpty()) "(app closed)" else current().javaClass.name}")
        if (widget != null || stack.isNotEmpty()) (widget?.let { listOf(it) } ?: windows()).forEachIndexed { i, window ->
            if (i > 0) println("  -- window over it --")
            for (view in views(window).filterIsInstance<TextView>()) {
                val text = view.text?.toString().orEmpty().replace('\n', ' ')
                if (text.isBlank() && view !is EditText) continue
                val hint = if (view is EditText && text.isEmpty() && view.hint != null) " (${view.hint})" else ""
                println("  " + (idName(view)?.let { "#$it " } ?: "") + "\"$text\"" + hint)
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        }
    }

    private fun png(file: File) {
        val windows = windows()
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in windows) {
            // placed by its gravity, as the window manager would (Robolectric leaves dialogs at 0,0)
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val place = Rect()
            Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, bitmap.width, bitmap.height), params.x, params.y, place)
            canvas.save()
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  png: ${file.path}")
    }
}
