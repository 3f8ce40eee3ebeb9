/*
 * Stateless helpers live in a companion object: they build org.json values, tint drawables, build
 * dialogs, toasts and a toast-based success banner, highlight substrings, format prices with
 * currency symbols, handle the soft keyboard and dp/sp units, and launch browser, settings and
 * dial intents. Every function takes the Context, Activity or views it needs, so no state is kept
 * between calls. The error dialog path runs showErrorDialog, then setupActionErrorDialog, then
 * safeShow. The price path runs the public formatPrice(String), then
 * convertCurrencyISOCodeToSymbol, then the private Float overload.
 */
package io.ralbetia.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import io.ralbetia.R
import java.util.Currency
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Toolbox {

    companion object {
        /** JSON UTIL SECTION
         * **/
        fun formatListWithHashmapToJSON(data: List<HashMap<String, *>>) : JSONArray {
            // Empty input gives an empty array. A JSONException while filling one map drops only
            // that map's object and the loop goes on, so the array can hold fewer objects than
            // data has maps. With org.json, a null value removes the key, so null entries leave no
            // key in the object.
            var jsonArray = JSONArray()
            if(data.isNotEmpty()) {
                for (hashMap in data) {
                    try {
                        val jsonObject = JSONObject()
                        for (key in hashMap.keys) {
                            jsonObject.put(key, hashMap.get(key) )
                        }
                        jsonArray.put(jsonObject)
                    } catch (e : JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return jsonArray
        }

        fun formatListIntegerToJSON(data: List<Int>) : JSONArray {
            val jsonArray = JSONArray()
            for (integer in data) {
                jsonArray.put(integer)
            }
            return jsonArray
        }

        fun generateJSONfromKey(key: String, value: Any) : JSONObject {
            val jsonObject = JSONObject()
            // If put throws, for example for a NaN or infinite Double, the trace is printed and an
            // empty object is returned instead.
            try {
                jsonObject.put(key, value)
            } catch (e : JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

        /** DRAWABLE UTILS
         * **/
        fun tint(context: Context, drawableId: Int, colorId: Int): Drawable {
            // The three-argument overloads pass mutate = true to the four-argument versions.
            return tint(context, drawableId, colorId, true)
        }

        fun tint(context: Context, drawableId: Int, colorId: Int, mutate: Boolean): Drawable {
            // The !! throws NullPointerException if the id resolves to no drawable.
            val drawable = ContextCompat.getDrawable(context, drawableId)!!
            var wrapDrawable = DrawableCompat.wrap(drawable) // wrap the drawable so we can work directly with the original
            if (mutate) {
                wrapDrawable = wrapDrawable.mutate() // only mutate our variable not the drawable from any View e.g ImageView
            }
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, colorId))
            // The tint is set on wrapDrawable, but the caller gets back the original drawable
            // reference.
            return drawable
        }

        fun tint(context: Context, drawable: Drawable, colorId: Int): Drawable {
            return tint(context, drawable, colorId, true)
        }

        fun tint(context: Context, drawable: Drawable, colorId: Int, mutate: Boolean): Drawable {
            var wrapDrawable = DrawableCompat.wrap(drawable) // wrap the drawable so we can work directly with the original
            if (mutate) {
                wrapDrawable = wrapDrawable.mutate() // only mutate our variable not the drawable from any View e.g ImageView
            }
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, colorId))
            return drawable
        }

        /**
         * Callers pass the hex digits without "#", for example "FF0000" becomes "#FF0000".
         * Color.parseColor throws IllegalArgumentException on a bad format, including input that
         * already starts with "#".
         */
        fun hexToColor(hexColor: String): Int {
            val temp = "#".plus(hexColor)
            return Color.parseColor(temp);
        }

        /** ALERT DIALOG UTILS
         * **/
        fun showLoadingDialog(context: Context): AlertDialog {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_size, null)
            val title = view.findViewById<View>(R.id.lottieAnimationView) as LottieAnimationView
            title.setAnimation("loading_search.json")
            title.playAnimation()
            title.setPadding(0, 0, 0, 0)
            // The loading animation loops with no end, so it runs until the dialog is dismissed.
            title.repeatCount = LottieDrawable.INFINITE

            // Back presses and outside touches cannot close the dialog, so the caller must keep
            // the returned dialog and dismiss it.
            val dialog = AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .show()

            val window = dialog.window
            // The width is 400 raw pixels, not dp, so its physical size changes with screen
            // density. Height follows the content.
            window?.setLayout(400, ViewGroup.LayoutParams.WRAP_CONTENT)

            return dialog

        }

        /**
         * validate is wrapped in a non-null lambda for setupActionErrorDialog. If validate is
         * null, the positive button does nothing when tapped. Neither button dismisses the dialog
         * on its own once its callback is given.
         */
        fun showErrorDialog(context: Context, error: String, positiveButtonText: String? = null, negativeButtonText: String, validate : (() -> Unit)? = null, cancel : (() -> Unit)? = null): AlertDialog {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_error, null)
            view.findViewById<TextView>(R.id.tv_error_message).text = error
            val dialog = setupActionErrorDialog(context, view, positiveButtonText, negativeButtonText, { validate?.invoke() }, cancel)
            dialog.safeShow(context)
            return dialog
        }

        /**
         * The dialog is created but not shown, so the caller must show it. When positiveButtonText
         * is not null, view must be a ConstraintLayout root, or the cast throws
         * ClassCastException.
         */
        fun setupActionErrorDialog(context: Context, view: View, positiveButtonText: String?, negativeButtonText: String, validate : () -> Unit, cancel : (() -> Unit)?): AlertDialog {

            val dialog = AlertDialog.Builder(context).create()
            val negativeBtn = view.findViewById<Button>(R.id.btn_negative)
            negativeBtn.text = negativeButtonText
            negativeBtn.setOnClickListener {
                // A given cancel callback replaces the default dismiss, so that callback must
                // close the dialog itself.
                if(cancel != null) cancel.invoke()
                else dialog.dismiss()
            }

            if(positiveButtonText != null) {
                view.findViewById<Button>(R.id.btn_positive).show()
                val positiveBtn = view.findViewById<Button>(R.id.btn_positive)
                positiveBtn.text = positiveButtonText
                positiveBtn.setOnClickListener { validate() }

                // Once the positive button is present, the negative button's start is tied to the
                // start of imageView_error with zero margin. Its end constraint is cleared, so it
                // lines up on the left with the error image and leaves room for the positive
                // button.
                val constraintSet = ConstraintSet()
                constraintSet.clone(view as ConstraintLayout)
                constraintSet.connect(R.id.btn_negative, ConstraintSet.START, R.id.imageView_error, ConstraintSet.START, 0)
                constraintSet.clear(R.id.btn_negative, ConstraintSet.END)
                constraintSet.applyTo(view)
            }
            // set the custom layout
            dialog.setView(view)
            return dialog
        }

        /**
         * A Toast is used as a banner with a custom view, stretched across the bottom of the
         * screen for the long duration. When message is null, the text view is INVISIBLE, so it
         * still takes up its space in the layout.
         */
        @SuppressLint("ShowToast")
        fun showSuccessSnackBar(context: Context, message: String ?) {
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.snackbar_success, null)
            val textMessage = layout.findViewById<View>(R.id.tv_success_message) as TextView
            textMessage.visibility = View.INVISIBLE
            message?.let {
                textMessage.visibility = View.VISIBLE
                textMessage.text = message
            }
            val toast = Toast(context.applicationContext)
            layout.setBackgroundColor(ContextCompat.getColor(context.applicationContext, R.color.colorWhite))
            toast.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL or Gravity.RELATIVE_LAYOUT_DIRECTION, 0, 0)
            toast.duration = Toast.LENGTH_LONG
            toast.view = layout
            toast.show()
        }

        /**
         * A null positiveText gives no positive button. The negative button has no listener, so it
         * only dismisses the dialog. A null title gives a dialog with no title.
         */
        fun showSimpleCustomDialog(context : Context, message: String, title: String?= null, positiveText : String ?= null, negativetext: String,  validate: (() -> Unit)?= null): AlertDialog {
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativetext, null)
                .setPositiveButton(positiveText) { _, _ -> validate?.invoke() }
                .show()
        }

        /** TOAST UTILS
         * **/
        fun showTempToast (context: Context) {
            // The message is fixed and does not depend on the caller.
            Toast.makeText(context, "Not implemented yet, stay tuned ;)", Toast.LENGTH_SHORT).show()
        }

        fun showShortToast (context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        fun showLongToast (context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        /** STRING UTILS
         * **/
        fun getSpannable(context: Context, text: String, highlightColor: Int, toBold: Boolean = false, vararg toHighlight: String) : SpannableString {
            // Only the first match of each highlight gets spans. With text "a b a" and highlight
            // "a", only the range 0..1 is coloured. highlightColor is a colour resource id,
            // resolved through ContextCompat.getColor, not a colour int.
            val stringToSpan = SpannableString(text)
            for (highlight in toHighlight) {
                val index = text.indexOf(highlight)
                if (index != -1) {
                    if (toBold) stringToSpan.setSpan(StyleSpan(Typeface.BOLD), index, index + highlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    stringToSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, highlightColor)), index, index + highlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            return stringToSpan
        }

        /** PRICE/ CURRENCY UTILS
         * **/
        fun formatPrice(price: String, currencyFormat: String? = null): String {
            // A currency code becomes a format that puts its symbol after the number. For example,
            // "12.0" with "EUR" gives "12" plus the symbol. A non-numeric price makes toFloat
            // throw NumberFormatException.
            return formatPrice(price.toFloat(), currencyFormat?.let { "%s${convertCurrencyISOCodeToSymbol(it)}" })
        }

        private fun formatPrice(price: Float, currencyFormat: String?): String {
            var value = ""
            // A whole value prints with no decimals. For 12.5, roundToInt gives 13, and 13f is not
            // 12.5, so it prints "12.50" (or "12,50" in a comma locale, since String.format uses
            // the default locale). A NaN price makes roundToInt throw IllegalArgumentException.
            value = if (price == price.roundToInt().toFloat())
                (price.toInt()).toString()
            else
                String.format("%.2f", price)
            return if (currencyFormat != null)
                String.format(currencyFormat, value)
            else value
        }

        fun convertCurrencyISOCodeToSymbol(currencyCode: String): String {
            try {
                // The symbol is the one for the default locale. An unknown code such as "EURO"
                // makes getInstance throw, so the code itself is returned.
                return Currency.getInstance(currencyCode).symbol
            } catch (e: Exception) {
                /*ignore error, silently return currencyCode*/
            }
            return currencyCode
        }

        /** KEYBOARD UTILS
         * **/
        fun isKeyboardOpen(container: ViewGroup): Boolean {
            // The keyboard counts as open when the root view is more than 200dp taller than the
            // container. At density 2.625, 200dp is 525px: a root of 2200 with a container of 1500
            // gives 700 > 525, so the result is true. The final !! throws if resources were null.
            val rootViewHeight = container.rootView.height
            val containerHeight = container.context.resources?.let { container.height }
            val heightDiff = containerHeight?.let { rootViewHeight - it }
            val resources = container.context.resources
            return heightDiff?.let { it.toFloat() > DPtoPX(resources, 200) }!!
        }

        fun hideSoftKeyboard(activity : Activity) {
            val inputMethodManager = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // The window token comes from the focused view, so nothing is hidden when no view has
            // focus.
            val curFocus = activity.currentFocus

            curFocus?.let {
                inputMethodManager!!.hideSoftInputFromWindow(
                    curFocus!!.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
            }
        }

        fun showSoftKeyboard(activity : Activity) {
            try {
                val inputMethodManager = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // Any NullPointerException, such as one with no focused view, is swallowed, and
                // the keyboard stays as it is.
                inputMethodManager.showSoftInput(activity.currentFocus, 0)
            } catch (e: NullPointerException) {
                // Ignore error
            }
        }

        fun DPtoPX(resources: Resources, dp: Int): Float {
            // The result is dp times the screen density, for example 200dp at density 2.0 gives
            // 400f. SPToPX also applies the user's font scale.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
        }

        fun SPToPX(resources: Resources, sp: Float): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
        }

        fun isEmptyField(vararg edittext: EditText): Boolean {
            var emptyFied = false
            // Every field is checked without stopping at the first blank one, so each blank field
            // shows the error. A field holding only whitespace counts as empty. The result is true
            // if any field was empty.
            for (text in edittext) {
                if (text.text.trim().isEmpty()) {
                    emptyFied = true
                    text.error = "Veuillez renseigner tous les champs."
                }
            }

            return emptyFied
        }

        /**
         * Detect if the app is running on an emulator or device
         * */
         fun isEmulator(): Boolean {
            // The check returns true as soon as any Build string matches one of these patterns.
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk" == Build.PRODUCT
        }

        /*
        * Simply display a toast given the message and the duration desired
        * */
        fun showToast(context : Context, message : String, duration : Int = Toast.LENGTH_SHORT) {
            // duration is meant to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
            Toast.makeText(context, message, duration).show()
        }

        /*
        * Open a browser to show a given url
        * */
        fun startIntentBrowser(context: Context, link: String) {
            // Text that fails URLUtil.isValidUrl, such as a host name with no scheme, shows the
            // French error toast and opens nothing.
            if (URLUtil.isValidUrl(link)) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                // When no app handles the link, the call does nothing and shows no message.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            } else {
                Toast.makeText(context, "L'url n'est pas valide !", Toast.LENGTH_SHORT).show()
            }
        }

        /*
        * Open the app's details settings, where its permissions can be changed
        * */
        fun goToLocationPermissionSettings(context: Context) {
            // This opens the app's general details screen, not a page for one permission. Unlike
            // startIntentBrowser, nothing checks that an activity handles the intent before
            // startActivity runs.
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }

        /**
         * Open the phone number dialling intent
         * */
        fun getDialIntent(phoneNumber : String) : Intent {
            // Uri.fromParts encodes the number as the scheme-specific part, so characters like '#'
            // are escaped and not read as a fragment. ACTION_DIAL only fills in the dialer, and
            // the intent is returned to the caller, not started.
            return Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null))
        }

        /**
         * Generate a JSON with a given key and value
         * */
        fun generateChildJson(key: String, value: Any) : JSONObject {
            // Behaves like generateJSONfromKey: a JSONException is printed and an empty object is
            // returned.
            val jsonObject = JSONObject()
            try {
                jsonObject.put(key, value)
            } catch (e : JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }
    }

}
