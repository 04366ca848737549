/*
 * Wraps Android dialog creation behind one object so callers can show update prompts, option lists
 * (plain or with a live search bar), yes/no prompts, a shared loading spinner, and date and time
 * pickers whose results go into an EditText or a callback. Every dialog is built on globalContext,
 * which hideProgressDialog calls runOnUiThread, isFinishing and isDestroyed on, so it must be an
 * Activity. The spinner is the one piece of shared state: createProgressDialog must run once
 * before showProgressDialog does anything, and hideProgressDialog dismisses whichever instance the
 * field holds when its delayed task runs.
 */
package nl.alverex.wemalibrary

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar

object DialogHelper {

    /**
     * Shared by create, show and hide; it stays non-null after hiding, so a later show rebuilds it
     * rather than reusing it.
     */
    var progressDialog: ProgressDialog? = null

    fun showUpdateDialog() {
        val builder = AlertDialog.Builder(globalContext, R.style.Theme_AppCompat_Light_Dialog_Alert)

        builder.setMessage("Er is een nieuwe versie van de app beschikbaar!")

        // Not cancelable, so back or an outside tap leaves the prompt open; only the button closes
        // it.
        builder.setCancelable(false)
        builder.setPositiveButton("Updaten") { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("market://details?id=com.example.app") }
            globalContext.startActivity(intent)
        }

        // The button color is set after show() because AlertDialog has no buttons to return before
        // it is created.
        val dialog: Dialog = builder.show()

        // Context.getColor exists only from API 23; older devices fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(globalContext.getColor(R.color.colorPrimary))
        } else {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(globalContext.resources.getColor(R.color.colorPrimary))
        }
    }

    fun showChoiceDialog(options: List<String>, listener: DialogInterface.OnClickListener, title: String? = null) {

        // With an empty list no dialog appears and the listener is never called.
        if (options.isNotEmpty()) {
            val builder = AlertDialog.Builder(globalContext)
            val dialog = builder.setItems(options.toTypedArray(), listener).create()

            // The ListView exists only after create(), which is why styling comes between create
            // and show.
            val list = dialog.listView
            list.divider = ColorDrawable(Color.parseColor("#b2b2b2"))
            list.dividerHeight = 1
            // The title goes through Html.fromHtml, so any markup in it is rendered rather than
            // shown as text.
            title?.let { dialog.setTitle(Html.fromHtml("<br>" + title + "</br>")) }

            dialog.show()
        }
    }

    fun showChoiceDialogWithSearchBar(options: List<String>, completionHandler: (selecedItem: String, index: Int) -> Unit) {
        if (options.isNotEmpty()) {

            // Mutable copy that the adapter reads from; searching refills it in place instead of
            // making a new adapter.
            val list = mutableListOf<String>()
            list.addAll(options)

            val dialog = Dialog(globalContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.setContentView(R.layout.choice_dialog_searchbar)

            dialog.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(globalContext)
            // The index passed back is the item's position in options, also after a search.
            dialog.findViewById<RecyclerView>(R.id.list).adapter = DefaultStringAdapter(list) { selectedItem, _ ->
                completionHandler(selectedItem, options.indexOf(selectedItem))
                dialog.dismiss()
            }
            dialog.findViewById<ImageView>(R.id.close).setOnClickListener { dialog.dismiss() }
            dialog.findViewById<EditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(searchText: CharSequence, start: Int, before: Int, count: Int) {
                    // Each keystroke rebuilds the list from the full options, not from the
                    // previous result, so deleting characters widens the match again.
                    list.clear()

                    if (searchText.toString() != "") {
                        // Uppercasing both sides makes the match case-insensitive: searching "an"
                        // in ["Apple","Banana"] leaves ["Banana"], and tapping it reports index 1.
                        val searchOptions = options.filter { it.toUpperCase().contains(searchText.toString().toUpperCase()) }
                        list.addAll(searchOptions)
                        dialog.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                    } else {
                        list.addAll(options)
                        dialog.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                    }
                }

            })

            val window = dialog.window
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // The default dim is cleared and this window's own background color is drawn in its
            // place.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#b2000000")))

            dialog.show()
        }
    }

    fun showChoiceDialog(options: List<String>, editText: EditText, title: String? = null) {

        if (options.isNotEmpty()) {

            val builder = AlertDialog.Builder(globalContext)
            // Picking an item only writes its text into the EditText; no other callback is fired.
            val dialog = builder.setItems(options.toTypedArray()) { _, index ->
                editText.setText(options[index])
            }.create()

            title?.let { dialog.setTitle(title) }

            dialog.show()
        }
    }

    fun showAlertDialog(title: String, onClickListener: DialogInterface.OnClickListener, onCancelClickListener: DialogInterface.OnClickListener?) {

        val builder = AlertDialog.Builder(globalContext)

        builder.setMessage(title)

        // Cancelable, so back or an outside tap closes the dialog without calling either listener.
        builder.setCancelable(true)
        builder.setPositiveButton("Ja", onClickListener)

        if (onCancelClickListener == null) {
            // Without a caller listener, "Nee" only cancels the dialog.
            builder.setNegativeButton("Nee") { dialog, _ -> dialog.cancel() }
        } else {
            builder.setNegativeButton("Nee", onCancelClickListener)
        }

        val alert = builder.create()
        alert.show()
    }

    fun showPhoneDialog(title: String, onClickListener: DialogInterface.OnClickListener, onCancelClickListener: DialogInterface.OnClickListener?) {

        val builder = AlertDialog.Builder(globalContext)

        builder.setMessage(title)

        builder.setCancelable(true)
        // The positive button only runs the caller's listener; this method places no call itself.
        builder.setPositiveButton("Bel nu", onClickListener)

        if (onCancelClickListener == null) {
            builder.setNegativeButton("Annuleren") { dialog, _ -> dialog.cancel() }
        } else {
            builder.setNegativeButton("Annuleren", onCancelClickListener)
        }

        val alert = builder.create()

        alert.show()
    }

    fun createProgressDialog() {

        // A spinner that is still showing is cancelled and dismissed before the field is replaced,
        // so it is never left on screen without a reference.
        progressDialog?.let {
            if (it.isShowing) {
                it.cancel()
                it.dismiss()
            }

            progressDialog = null
        }

        progressDialog = ProgressDialog(globalContext, R.style.CustomAlertDialogStyle)
        progressDialog!!.isIndeterminate = true
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
    }

    fun showProgressDialog() {
        // Does nothing while the field is null, so createProgressDialog must have been called at
        // least once.
        progressDialog?.let {

            if (!it.isShowing) {
                // Each show builds a fresh instance, so settings on the old one do not carry over.
                createProgressDialog()

                try {
                    @SuppressLint("InflateParams") val loadingLayout = View.inflate(globalContext, R.layout.custom_loading_dialog, null)
                    progressDialog!!.show()
                    // setContentView comes after show(), replacing the standard spinner layout
                    // with the custom one.
                    progressDialog!!.setContentView(loadingLayout)
                } catch (e: WindowManager.BadTokenException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun hideProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                // The no-argument Handler binds to the calling thread's Looper, so this must be
                // called from a thread that has one.
                val handler = Handler()
                // After 150 ms the field is read again, so a spinner created in between is the one
                // that gets dismissed.
                handler.postDelayed({
                    globalContext.runOnUiThread {
                        progressDialog?.let { dialog ->
                            if (!globalContext.isFinishing) {
                                // isDestroyed exists only from API 17, so older devices rely on
                                // the isFinishing check alone.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && globalContext.isDestroyed) {
                                    return@runOnUiThread
                                }

                                // Only dismiss while the dialog is still attached, to avoid a crash on a detached window
                                val window = dialog.window
                                if (window != null && window.decorView != null && ViewCompat.isAttachedToWindow(window.decorView)) {
                                    dialog.dismiss()
                                }
                            }
                        }
                    }
                }, 150)
            }
        }
    }

    fun showDatePickerView(textView: EditText) {
        // The picker opens on today's date.
        val myCalendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            val myFormat = "dd-MM-yyyy"
            // Pattern without an explicit locale, so the default locale is used; day 5 with month
            // index 2 gives "05-03-" followed by the four-digit year.
            val sdf = SimpleDateFormat(myFormat)
            textView.setText(sdf.format(myCalendar.time))
        }
        DatePickerDialog(globalContext, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun showTimePickerView(textView: EditText) {
        val myCalendar = Calendar.getInstance()
        val time = TimePickerDialog.OnTimeSetListener { _, hours, minutes ->
            myCalendar.set(Calendar.HOUR_OF_DAY, hours)
            myCalendar.set(Calendar.MINUTE, minutes)
            val myFormat = "HH:mm"
            // Zero-padded 24-hour output: hours 9 and minutes 5 give "09:05".
            val sdf = SimpleDateFormat(myFormat)
            textView.setText(sdf.format(myCalendar.time))
        }
        // Opens at 00:00 in 24-hour mode instead of the current time.
        TimePickerDialog(globalContext, time, 0, 0, true).show()
    }

    fun showDatePickerView(myCalendar: Calendar?, completionHandler: (newDate: String) -> Unit) {

        if (myCalendar == null) {
            // With no calendar given, the picker starts on today and a fresh Calendar collects the
            // choice.
            val myCalendar = Calendar.getInstance()
            val date = DatePickerDialog.OnDateSetListener { _, year, month, day ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, day)

                // Not zero-padded and month is 0-based in Calendar, hence the +1: day 5 with month
                // index 2 gives "5-3-" and the year.
                val date = "${myCalendar.get(Calendar.DAY_OF_MONTH)}-${myCalendar.get(Calendar.MONTH) + 1}-${myCalendar.get(Calendar.YEAR)}"

                completionHandler(date)
            }
            DatePickerDialog(globalContext, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        } else {
            // The caller's Calendar is changed in place, so after a pick it holds the new date,
            // and it also sets the picker's start date.
            val date = DatePickerDialog.OnDateSetListener { _, year, month, day ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, day)
                val newDate = "${myCalendar.get(Calendar.DAY_OF_MONTH)}-${myCalendar.get(Calendar.MONTH) + 1}-${myCalendar.get(Calendar.YEAR)}"
                completionHandler(newDate)
            }
            DatePickerDialog(globalContext, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    fun showDateTimePickerView(textView: EditText) {
        val myCalendar = Calendar.getInstance()

        // The time picker opens only after a date is set; cancelling either step writes nothing.
        val newDate = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)

            val newTime = TimePickerDialog.OnTimeSetListener { _, hours, minutes ->
                textView.setText("$hours:${if (minutes < 10) "0$minutes" else minutes} ${myCalendar.get(Calendar.DAY_OF_MONTH)}-${myCalendar.get(Calendar.MONTH) + 1}-${myCalendar.get(Calendar.YEAR)}")

            }

            // Opens at 0:00 in 24-hour mode rather than the current time.
            TimePickerDialog(globalContext, newTime, 0, 0, true).show()
        }

        DatePickerDialog(globalContext, newDate, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show()
    }


}
