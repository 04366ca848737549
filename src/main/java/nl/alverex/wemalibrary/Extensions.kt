/*
 * Shared Android helpers for loading images with Glide, reformatting date strings, formatting
 * prices, validating form fields, showing snackbars, requesting permissions and small string
 * utilities. Nearly every helper that touches Glide, views, system services or dialogs reads the
 * top-level globalContext when it is called, so that variable must already hold the current
 * activity. Most date converters take a string in dd-MM-yyyy or HH:mm dd-MM-yyyy form, try the
 * date-only pattern first and fall back to the timed one, returning an empty string when neither
 * parses. On API 26 and above they use java.time, and below that SimpleDateFormat.
 */
package nl.alverex.wemalibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.google.common.hash.Hashing
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor
import java.util.Date
import java.util.Locale
import nl.alverex.controller.FullDrawableImageScreen
import nl.alverex.controller.FullImageScreen

/**
 * Mutable shared context. The helpers read it at call time, not at load time, so reassigning it
 * redirects every later Glide request, snackbar, permission check and dialog to the new value.
 */
var globalContext = ApplicationActivity()
var fragmentContext = ApplicationFragment()
/**
 * Type codes for showSnackbar and showDelayedSnackbar; any other value keeps the snackbar's
 * default background.
 */
val SUCCESS = 0
val INFO = 1
val ERROR = 2


/**
 * Computed on every read, so it reflects the connection state at the moment of access rather than
 * a cached value.
 */
val isNetworkAvailable: Boolean
    get() {
        val connectivityManager =
            globalContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when the device has no default network, which the next line treats as unavailable.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

/**
 * A placeholder of 0 means none, since 0 is never a valid Android resource id. Both branches skip
 * Glide's disk cache, so each call fetches the url again instead of reading a stored copy.
 */
fun ImageView.loadImage(url: String, placeholder: Int = 0) {
    if(placeholder == 0){
        Glide.with(globalContext)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(this)
    } else {
        Glide.with(globalContext)
            .load(url)
            .apply(RequestOptions.placeholderOf(placeholder))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(this)
    }
}

/**
 * The image goes to a CustomTarget, not to the receiver ImageView, so the view is not updated here
 * and the caller decides what to do with the drawable. On failure only a log line is written and
 * completionHandler is never called.
 */
fun ImageView.loadImage(url: String, completionHandler: (Drawable) -> Unit) {
    Glide.with(globalContext)
            .load(url)
            .into(object : CustomTarget<Drawable>() {
                // Glide calls this when the request is cleared; a drawable handed out earlier
                // should not be used after that point.
                override fun onLoadCleared(placeholder: Drawable?) {
                    Log.e("glideListener", "onLoadCleared")
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    Log.e("glideListener", "onResourceReady")
                    completionHandler(resource)

                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    Log.e("glideListener", "onLoadFailed")
                }
            })

}


/**
 * Loads a drawable resource id, with Glide's default caching, unlike the String overload.
 */
fun ImageView.loadImage(url: Int) {
    Glide.with(globalContext)
        .load(url)
        .into(this)
}
fun ImageView.loadImage(url: Bitmap) {
    Glide.with(globalContext)
        .load(url)
        .into(this)
}


/**
 * CenterCrop is listed before RoundedCorners so the corners are rounded on the already-cropped
 * bitmap. RoundedCorners takes its radius in pixels. The placeholder 0 rule matches loadImage.
 */
fun ImageView.loadRoundedImage(url: String, placeholder: Int = 0) {
    val options = RequestOptions()
        .transforms(CenterCrop(), RoundedCorners(1000))
    if(placeholder == 0){
        Glide.with(globalContext)
            .load(url)
            .apply(options)
            .into(this)
    } else {
        Glide.with(globalContext)
            .load(url)
            .apply(RequestOptions.placeholderOf(placeholder))
            .apply(options)
            .into(this)
    }
}

/**
 * Same transformations as the String overload, applied to an in-memory bitmap.
 */
fun ImageView.loadRoundedImage(url: Bitmap) {
    val options = RequestOptions()
        .transforms(CenterCrop(), RoundedCorners(1000))
    Glide.with(globalContext)
        .load(url)
        .apply(options)
        .into(this)
}

fun ImageView.loadRoundedImage(url: Int) {
    val options = RequestOptions()
        .transforms(CenterCrop(), RoundedCorners(1000))
    Glide.with(globalContext)
        .load(url)
        .apply(options)
        .into(this)
}

/**
 * Takes the first letter of the first and of the last space-separated word, upper-cased. Example:
 * "  alpha beta gamma " trims to three words, index 0 gives A and index 2 gives G, so the result
 * is "AG". A single word such as "delta" matches both conditions in the same iteration and yields
 * just "D".
 */
fun String.getInitials(): String {
    val splittedText = this.trim().split(" ")
    var initials = ""

    // Consecutive spaces produce empty entries from split; the isNotEmpty check skips them, but an
    // empty last entry still counts as the last index, so nothing is added for it.
    splittedText.onEachIndexed { index , it ->
        if(it.isNotEmpty()) {
            if(index == 0 || index+1 == splittedText.size) {
                initials += it.first().toUpperCase()
            }
        }
    }

    return initials
}

/**
 * FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the one-argument form.
 * Surrounding whitespace left by block tags is trimmed from the result.
 */
fun String.fromHtml(): CharSequence {

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).trim()
    } else {
        Html.fromHtml(this).trim()
    }

}

/**
 * Walks inward from both ends and keeps the styled span intact because it returns a subSequence
 * rather than a new String. Example: "  ab  " has length 6; i stops at 2, length stops at 4,
 * giving subSequence(2, 4) = "ab". An all-whitespace input drives i to length, so the second loop
 * never runs and an empty sequence is returned.
 */
fun CharSequence.trim(): CharSequence {
    var length = this.length
    var i = 0
    while (i < length && Character.isWhitespace(this[i])) {
        i++
    }
    while (length > i && Character.isWhitespace((this[length - 1]))) {
        length--
    }

    return this.subSequence(i, length)
}

fun String.append(string: String): String {
    return "${this}${string}"
}

/**
 * Compares the generated BuildConfig product flavor of this library module.
 */
fun developmentVersion(): Boolean {
    return nl.alverex.wemalibrary.BuildConfig.FLAVOR == "development"
}

/**
 * True only for the debug build type, whatever the flavor.
 */
fun betaVersion(): Boolean {
    return nl.alverex.wemalibrary.BuildConfig.BUILD_TYPE == "debug"
}

/**
 * Attaches to the android.R.id.content view of globalContext, so it must hold an activity with an
 * inflated layout. Text color is fixed; the background depends on type.
 */
fun showSnackbar(title: String, type: Int){
    val snackbar = Snackbar.make(globalContext.findViewById(android.R.id.content), title, Snackbar.LENGTH_SHORT)
    val snackbarText = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
    snackbarText.setTextColor(Color.parseColor("#FFFFFF"))

    if(type == SUCCESS) {
        snackbar.view.setBackgroundColor(Color.parseColor("#009900"))
    } else if (type == INFO) {
        snackbar.view.setBackgroundColor(Color.parseColor("#ff9900"))
    } else if (type == ERROR) {
        snackbar.view.setBackgroundColor(Color.parseColor("#ff0000"))
    }

    snackbar.show()
}

/**
 * Handler() with no argument binds to the calling thread's Looper, so this must be called from a
 * thread that has one, normally the main thread. After 200 ms the content view is looked up then,
 * not when this function is called.
 */
fun showDelayedSnackbar(title: String, type: Int){
    Handler().postDelayed({

        val snackbar = Snackbar.make(globalContext.findViewById(android.R.id.content), title, Snackbar.LENGTH_SHORT)
        val snackbarText = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        snackbarText.setTextColor(Color.parseColor("#FFFFFF"))

        if(type == SUCCESS) {
            snackbar.view.setBackgroundColor(Color.parseColor("#009900"))
        } else if (type == INFO) {
            snackbar.view.setBackgroundColor(Color.parseColor("#ff9900"))
        } else if (type == ERROR) {
            snackbar.view.setBackgroundColor(Color.parseColor("#ff0000"))
        }

        snackbar.show()

    }, 200)
}


/**
 * format is any java.time or SimpleDateFormat pattern. On API 26 and above, a pattern with time
 * fields cannot be filled from a date-only parse, so that case throws and drops to the timed
 * fallback, which fails for date-only input and yields "".
 */
fun String.formatDate(format: String): String {
    return try {
        // SimpleDateFormat below API 26 is lenient by default, so out-of-range fields roll over
        // instead of failing and midnight fills any missing time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val formatter = DateTimeFormatter.ofPattern(format)
            val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("dd-MM-yyyy").parse(this)
            formatter.format(accessor)
        } else {
            val accessor = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
            SimpleDateFormat(format, Locale.getDefault()).format(accessor)
        }
    } catch (exception: Exception)  {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ofPattern(format)
                val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy").parse(this)
                formatter.format(accessor)
            } else {
                val accessor = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).parse(this)
                SimpleDateFormat(format, Locale.getDefault()).format(accessor)
            }
        } catch (exception: Exception)  { "" }

    }
}

/**
 * Produces day without padding, full month name and year in the default locale, such as a pattern
 * result of "5 March" followed by the year.
 */
fun String.toReadableDate(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val formatter = DateTimeFormatter.ofPattern("d MMMM yyyy")
            val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("dd-MM-yyyy").parse(this)
            formatter.format(accessor)
        } else {
            val accessor = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
            SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(accessor)
        }
    } catch (exception: Exception)  {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ofPattern("d MMMM yyyy")
                val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy").parse(this)
                formatter.format(accessor)
            } else {
                val accessor = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).parse(this)
                SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(accessor)
            }
        } catch (exception: Exception)  { "" }
    }
}

/**
 * Output spans two lines: weekday, day, month and year, then the time after a line break.
 */
fun String.toLongReadableDate(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val formatter = DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy \nHH:mm")
            // atStartOfDay turns the date into a LocalDateTime so the HH:mm part of the output
            // pattern has fields to read; date-only input therefore prints 00:00.
            val accessor: TemporalAccessor = LocalDate.parse(this, DateTimeFormatter.ofPattern("dd-MM-yyyy")).atStartOfDay()
            formatter.format(accessor)
        } else {
            val accessor = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
            SimpleDateFormat("EEEE dd MMMM yyyy \nHH:mm", Locale.getDefault()).format(accessor)
        }
    } catch (exception: Exception)  {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy \nHH:mm")
                val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy").parse(this)
                formatter.format(accessor)
            } else {
                val accessor = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).parse(this)
                SimpleDateFormat("EEEE dd MMMM yyyy \nHH:mm", Locale.getDefault()).format(accessor)
            }
        } catch (exception: Exception)  { "" }
    }
}

/**
 * Same two-step parse as toReadableDate but drops the year from the output.
 */
fun String.toReadableDateWithoutYear(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val formatter = DateTimeFormatter.ofPattern("d MMMM")
            val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("dd-MM-yyyy").parse(this)
            formatter.format(accessor)
        } else {
            val accessor = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
            SimpleDateFormat("d MMMM", Locale.getDefault()).format(accessor)
        }
    } catch (exception: Exception)  {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ofPattern("d MMMM")
                val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy").parse(this)
                formatter.format(accessor)
            } else {
                val accessor = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).parse(this)
                SimpleDateFormat("d MMMM", Locale.getDefault()).format(accessor)
            }
        } catch (e: Exception)  { "" }
    }
}

/**
 * Short weekday and month names followed by the time after a dash; atStartOfDay again supplies
 * 00:00 for date-only input.
 */
fun String.toTicketDateFormat(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // In java.time "eee" gives the short localized weekday, matching "EEE" in the
            // SimpleDateFormat branch below.
            val formatter = DateTimeFormatter.ofPattern("eee d MMM yyyy - HH:mm")
            val accessor: TemporalAccessor = LocalDate.parse(this, DateTimeFormatter.ofPattern("dd-MM-yyyy")).atStartOfDay()
            formatter.format(accessor)
        } else {
            val accessor = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
            SimpleDateFormat("EEE d MMM yyyy - HH:mm", Locale.getDefault()).format(accessor)
        }
    } catch (exception: Exception)  {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ofPattern("eee d MMM yyyy - HH:mm")
                val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy").parse(this)
                formatter.format(accessor)
            } else {
                val accessor = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).parse(this)
                SimpleDateFormat("EEE d MMM yyyy - HH:mm", Locale.getDefault()).format(accessor)
            }
        } catch (exception: Exception)  { "" }
    }
}

/**
 * Converts yyyy-MM-dd to dd-MM-yyyy, the form the other date helpers expect. Unlike them it has no
 * try block, so a parse failure propagates to the caller.
 */
fun String.formatDate(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy")
        val accessor: TemporalAccessor = DateTimeFormatter.ofPattern("yyyy-MM-dd").parse(this)
        formatter.format(accessor)
    } else {
        val accessor = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(this)
        SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(accessor)
    }
}

/**
 * Expects the timed HH:mm dd-MM-yyyy form and returns only the HH:mm part; anything else logs the
 * stack trace and returns "".
 */
fun String.getHours(): String {
    return try {
        val accessor = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).parse(this)
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(accessor)
    } catch (e: Exception)  {
        e.printStackTrace()
        ""
    }
}

/**
 * Expects date-only input and returns the full month name in the default locale.
 */
fun String.getMonth(): String {
    return try {
        val accessor = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
        SimpleDateFormat("MMMM", Locale.getDefault()).format(accessor)

    } catch (e: Exception)  {
        e.printStackTrace()
        ""
    }
}

/**
 * Expects the timed form and returns the two-digit day of month.
 */
fun String.getDay(): String {
    return try {
        val accessor = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.getDefault()).parse(this)
        SimpleDateFormat("dd", Locale.getDefault()).format(accessor)
    } catch (e: Exception)  {
        e.printStackTrace()
        ""
    }
}

/**
 * On a parse failure the stack trace is logged and the current date and time is returned, so
 * callers cannot tell bad input from today.
 */
fun String.toDate(): Date {
    return try {
        SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(this)
    } catch (e: Exception)  {
        e.printStackTrace()
        Date()
    }
}

/**
 * Note the order here is date then time, the reverse of the timed form the other helpers parse.
 */
fun String.timeToDate(): Date {
    return try {
        SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(this)
    } catch (e: Exception)  {
        e.printStackTrace()
        Date()
    }
}

fun String.toUrl(): String {
    return if(!this.startsWith("http://") && !this.startsWith("https://")) {
        "https://$this"
    } else {
        this
    }
}

/**
 * Every call adds another watcher; earlier ones stay registered. A null editable reaches the
 * callback as the text "null", since toString on a null reference returns that.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    })
}

/**
 * Returns the SHA-512 digest as a lowercase hex string of 128 characters. StandardCharsets is only
 * available from API 19, so older devices hash with the platform default charset, which can give
 * different digests for non-ASCII input.
 */
fun String.encryptPassword(): String {

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Hashing.sha512().hashString(this, StandardCharsets.UTF_8).toString()
    } else {
        Hashing.sha512().hashString(this, Charset.defaultCharset()).toString()
    }
}

fun Double.toPrice(): String {
    return try {
        // Going through toString keeps the short decimal form of the double; BigDecimal(Double)
        // would carry the full binary expansion into the rounding.
        val bigDecimal = BigDecimal(this.toString())
        // HALF_UP rounds 2.345 to 2.35 and 2.344 to 2.34; the dot is then replaced with a comma
        // and the currency character is prepended, giving the sign followed by "2,35". NaN or
        // infinity fail in the constructor and yield "".
        val rounded = bigDecimal.setScale(2, RoundingMode.HALF_UP).toString()
        '\u20ac' + rounded.replace(".", ",")
    } catch (exception: Exception) {
        ""
    }
}

fun String.toPrice(): String {
    return try {
        val bigDecimal = BigDecimal(this)
        // UP rounds away from zero on any extra digit, so "2.341" becomes 2.35, unlike the HALF_UP
        // used for Double. A non-numeric string throws in the constructor and returns "".
        val rounded = bigDecimal.setScale(2, RoundingMode.UP).toString()
        '\u20ac' + rounded.replace(".", ",")
    } catch (exception: Exception) {
        ""
    }
}

fun Int.toPrice(): String {
    return try {
        // Whole numbers get two zero decimals, so 5 becomes "5,00" after the prefix.
        val bigDecimal = BigDecimal.valueOf(this.toLong())
        val rounded = bigDecimal.setScale(2, RoundingMode.UP).toString()
        '\u20ac' + rounded.replace(".", ",")
    } catch (exception: Exception) {
        ""
    }
}

/**
 * Shows FullImageScreen over globalContext using the platform's full-screen no-title theme.
 */
fun View.openFullScreen(images: List<String>) {
    FullImageScreen(globalContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen, images).show()
}

fun View.openFullScreenDrawable(images: Int) {
    FullDrawableImageScreen(globalContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen, images).show()
}

/**
 * Call this just before changing the layout's constraints or child visibility so the next layout
 * pass animates.
 */
fun ConstraintLayout.delayAnimation() {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        TransitionManager.beginDelayedTransition(this)
    }
}

/**
 * On failure the message is shown through the view's error property and false is returned; blank
 * text fails before the pattern is tried.
 */
fun TextView.isValidEmail(): Boolean {
    return if (text.toString().isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(text.toString()).matches()) {
        true
    } else {
        error = "E-mailadres niet correct"
        false
    }
}

/**
 * Patterns.PHONE accepts digits, spaces, dashes, parentheses and a leading plus, so loosely
 * formatted numbers pass.
 */
fun TextView.isValidPhone(): Boolean {
    return if (text.toString().isNotBlank() && Patterns.PHONE.matcher(text.toString()).matches()) {
        true
    } else {
        error = "Telefoon nummer niet correct"
        false
    }
}

/**
 * Whitespace-only text counts as empty and sets the error.
 */
fun TextView.isNotEmpty(): Boolean {
    return if (text.toString().isNotBlank()) {
        true
    } else {
        error = "Zorg dat u dit veld heeft ingevuld"
        false
    }
}

/**
 * Uses globalContext as the activity for the system permission dialogs. completionHandler receives
 * true only when every listed permission is granted.
 */
fun checkPersmissions(permissions: List<String>, completionHandler: (Boolean) -> Unit){
       Dexter.withActivity(globalContext)
            .withPermissions(permissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    completionHandler(report.areAllPermissionsGranted())
                }

                // The rationale step is skipped: the request continues at once, so the system
                // dialog appears again without an explanation from the app.
                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }).check()
}
