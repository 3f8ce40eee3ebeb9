/*
 * Turns an EditText into a tag field that shows a preset text in the link color and a bold font
 * until the user first touches it. That first touch dims the view, clears the text, switches to
 * black text in the default typeface and fires the click listener. Losing focus with empty text
 * calls resetState, which puts the preset text and styling back. isClicked and textToShow are
 * shared by init, the touch listener, the focus listener and resetState. init runs in a fixed
 * order: tint the drawable, read the attribute, call resetState, then attach both listeners.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puiedittext

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import io.ralbetia.ralbetia_android_design_system_module.R

class PUIEditTextTag @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.style.RalbetiaUIKit2EditTextTag
) : EditText(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Called after the built-in focus handling. The third argument is true only when focus is lost
     * with empty text, and by then resetState has already restored the tag text.
     */
    var onFocusChangeListenerExtended: ((v: View, hasFocus: Boolean, isEmptyUnfocused: Boolean) -> Unit)? = null
    /**
     * The idle text shown in the link color. It is filled from the textToShow XML attribute and
     * stays an empty string when that attribute is absent.
     */
    var textToShow: String = ""
    /**
     * True from the first press until the next resetState. It makes ACTION_DOWN clear the text and
     * switch styling only once per reset.
     */
    var isClicked: Boolean = false

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        isClicked = false
        // Tints the first (start or left) compound drawable with the same link color that
        // resetState gives the text.
        compoundDrawables[0].setTint(
            ContextCompat.getColor(
                context,
                R.color.ralbetiaColor2Link
            )
        )
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.PUIEditTextTag, 0, 0)
            // The attribute is only copied when present, so a missing attribute keeps the current
            // value instead of overwriting it with null.
            typedArray.getString(R.styleable.PUIEditTextTag_textToShow)?.let { textToShow -> this.textToShow = textToShow }
            this.setText(textToShow)
        }
        // isClicked was set to false above and nothing changes it before this line, so resetState
        // always runs during construction and applies the idle styling.
        if (!isClicked) resetState()
        manageOnPress()
        manageOnFocusChange()
    }

    private fun manageOnPress() {
        this.setOnTouchListener { _, event ->
            if (this.isEnabled) {
                when (event.action) {
                    // Only the first press after a reset does this. A later ACTION_DOWN while
                    // isClicked is true changes nothing, not even the alpha.
                    MotionEvent.ACTION_DOWN -> if (!isClicked) {
                        TypedValue().apply {
                            resources.getValue(R.dimen.base_color_opacity, this, true)
                            this@PUIEditTextTag.alpha = float
                        }
                        isClicked = true
                        setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2Black))
                        typeface = Typeface.DEFAULT
                        // Removes the tag text so the user starts typing into an empty field.
                        text.clear()
                        // Runs any OnClickListener set on this view, so callers can react to the
                        // tag being opened.
                        callOnClick()
                    }
                    // Restores full opacity when the press ends or is cancelled, whatever the
                    // value of isClicked.
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        TypedValue().apply {
                            resources.getValue(R.dimen.no_opacity, this, true)
                            this@PUIEditTextTag.alpha = float
                        }
                    }
                }
            }
            // Returning false lets EditText handle the event itself, so focus, cursor placement
            // and the keyboard keep working.
            return@setOnTouchListener false
        }
    }

    private fun manageOnFocusChange() {
        this.setOnFocusChangeListener { v, hasFocus ->
            val isEmptyUnfocused = !hasFocus && text.isEmpty()
            if (isEmptyUnfocused) resetState()
            onFocusChangeListenerExtended?.invoke(v, hasFocus, isEmptyUnfocused)
        }
    }

    /**
     * Public, so callers can return the view to its idle look. The 16f is applied through
     * setTextSize, so it is in sp.
     */
    fun resetState() {
        this.setText(textToShow)
        this.setTextColor(ContextCompat.getColor(context, R.color.ralbetiaColor2Link))
        isClicked = false
        typeface = ResourcesCompat.getFont(context, R.font.nunito_bold)
        textSize = 16f
    }
}
