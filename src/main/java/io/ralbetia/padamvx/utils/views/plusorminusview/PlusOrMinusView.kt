/*
 * Builds a counter row inside a given parent: it inflates a layout, makes it the parent's only
 * child, shows the starting value in bold and labels the buttons + and -. Button states come from
 * comparing the value with the bounds. Each click steps the value by one and updates the text and
 * button states. It then reports the new value, the view type and the clicked button's tag to the
 * optional delegate.
 */
package io.ralbetia.padamvx.utils.views.plusorminusview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.ralbetia.padamvx.R
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.stringTag
import kotlinx.android.synthetic.main.view_plus_or_minus.view.*

/**
 * Custom view to increase or decrease a value between a minimum and a maximum
 */
class PlusOrMinusView(
    context: Context,
    parent: ViewGroup,
    minValue: Int,
    maxValue: Int,
    private var currentValue: Int = 0,
    private val viewType: String,
    private val listener: PlusOrMinusDelegate? = null
) {
    // Inflated without attaching (third argument false) so init can add it after clearing the
    // parent.
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_plus_or_minus, parent, false)

    init {
        // Clearing first leaves this counter as the parent's only child, so building it again into
        // the same parent replaces the earlier one.
        parent.removeAllViews()
        parent.addView(view)
        initCurrentValue(currentValue)
        initAddValueButton()
        initRemoveValueButton()
        // Runs last because it both sets the starting button states and attaches the click
        // listeners, which need the bounds passed here.
        manageValueButtons(minValue, maxValue)
    }

    /**
     * Show current value
     */
    private fun initCurrentValue(currentValue: Int) {
        view.tv_number.text = currentValue.toString()
        view.tv_number.setBoldText()
    }

    /**
     * Show add button
     */
    private fun initAddValueButton() {
        view.btn_plus.setText("+")
    }

    /**
     * Show minus button
     */
    private fun initRemoveValueButton() {
        view.btn_minus.setText("-")
    }

    // With min 0, max 3 and a start of 0, plus is enabled and minus disabled; a start of 3 gives
    // the reverse, and a start of 1 enables both.
    private fun manageValueButtons(min: Int, max: Int) {
        if (currentValue >= max) {
            view.btn_plus.disable()
        }
        if (currentValue < max) {
            view.btn_plus.enable()
        }
        if (currentValue > min) {
            view.btn_minus.enable()
        }
        if (currentValue <= min) {
            view.btn_minus.disable()
        }
        manageRemoveSeats(min)
        manageAddSeats(max)
    }

    /**
     * Add seats
     */
    private fun manageAddSeats(max: Int) {
        view.btn_plus.setOnClickListener {
            // The value is bumped before the bound check, so the text changes only while the new
            // value is within max; with max 3 and value 2, a click shows 3 and disables plus.
            currentValue++

            if (currentValue <= max)
                view.tv_number.text = currentValue.toString()
            else
                view.btn_plus.disable()
            if (currentValue == max) {
                view.btn_plus.disable()
            }
            // After a step up there is room to step down, so minus is re-enabled before the
            // delegate gets the value, the constructor's viewType and the clicked button's tag.
            view.btn_minus.enable()
            listener?.onPlusClicked(currentValue, viewType, it.stringTag())
        }
    }

    /**
     * Remove seats
     */
    private fun manageRemoveSeats(min: Int) {
        view.btn_minus.setOnClickListener {
            // Mirror of the plus handler: with min 0 and value 1, a click shows 0, disables minus
            // and re-enables plus before notifying the delegate.
            currentValue--
            if (currentValue >= min)
                view.tv_number.text = currentValue.toString()
            else
                view.btn_minus.disable()
            if (currentValue == min) {
                view.btn_minus.disable()
            }
            view.btn_plus.enable()
            listener?.onMinusClicked(currentValue, viewType, it.stringTag())
        }
    }
}
