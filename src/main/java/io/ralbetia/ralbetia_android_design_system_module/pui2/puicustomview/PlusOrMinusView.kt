/*
 * Controls a plus/minus stepper that is not itself a View: it inflates its layout, replaces
 * everything in the given parent with it and wires both buttons. currentValue is the single shared
 * state. Each click changes it by one, updates the number text, adjusts which buttons are enabled
 * and then notifies the delegate with the new value. The bounds are captured only by the click
 * listeners set in init, so they cannot change afterwards.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewRoundButton
import io.ralbetia.ralbetia_android_design_system_module.puiutils.disable
import io.ralbetia.ralbetia_android_design_system_module.puiutils.enable

/**
 * currentValue is public and mutable, but writing it from outside does not refresh the number text
 * or the buttons.
 */
class PlusOrMinusView(
    context: Context,
    parent: ViewGroup,
    minValue: Int,
    maxValue: Int,
    var currentValue: Int = 0,
    private var listener: PlusOrMinusDelegate? = null,
) {

    private val view: View

    init {
        // attachToRoot false returns the layout root itself, which is added by hand once the
        // parent is emptied.
        view = LayoutInflater.from(context).inflate(R.layout.view_plus_or_minus, parent, false)
        parent.removeAllViews()
        parent.addView(view)
        initCurrentValue(currentValue)
        initAddValueButton()
        initRemoveValueButton()
        // This runs last, so the starting enabled state is set before the click listeners are
        // attached.
        manageValueButtons(minValue, maxValue)
    }

    fun disablePlusButton() {
        val addButton = view.findViewById<PUITextviewRoundButton>(R.id.btn_plus)
        addButton.disable()
    }

    fun enablePlusButton() {
        val addButton = view.findViewById<PUITextviewRoundButton>(R.id.btn_plus)
        addButton.enable()
    }

    private fun initCurrentValue(value: Int) {
        val number: TextView = view.findViewById(R.id.tv_number)
        number.text = value.toString()
    }

    private fun initAddValueButton() {
        val addButton: PUITextviewRoundButton = view.findViewById(R.id.btn_plus)
        addButton.text = "+"
    }

    private fun initRemoveValueButton() {
        val removeButton: PUITextviewRoundButton = view.findViewById(R.id.btn_minus)
        removeButton.text = "-"
    }

    /**
     * At maxValue plus is disabled, and at minValue minus is disabled; a starting value strictly
     * between them leaves both buttons untouched.
     */
    private fun manageValueButtons(minValue: Int, maxValue: Int) {
        if (currentValue == maxValue) {
            val addButton: PUITextviewRoundButton = view.findViewById(R.id.btn_plus)
            addButton.disable()

            val removeButton: PUITextviewRoundButton = view.findViewById(R.id.btn_minus)
            removeButton.enable()
        }
        if (currentValue == minValue) {
            val removeButton: PUITextviewRoundButton = view.findViewById(R.id.btn_minus)
            removeButton.disable()

            val addButton: PUITextviewRoundButton = view.findViewById(R.id.btn_plus)
            addButton.enable()

        }
        manageRemoveButton(minValue)
        manageAddButton(maxValue)
    }

    private fun manageAddButton(maxValue: Int){
        val addButton: PUITextviewRoundButton = view.findViewById(R.id.btn_plus)
        addButton.setOnClickListener {
            // For example, with min 0, max 3 and current 2, the click makes 3, shows "3", disables
            // plus because the value now equals max, enables minus and reports 3.
            currentValue++
            if (currentValue <= maxValue) {
                val number: TextView = view.findViewById(R.id.tv_number)
                number.text = currentValue.toString()
            } else {
                val addButton: PUITextviewRoundButton = view.findViewById(R.id.btn_plus)
                addButton.disable()
            }

            if (currentValue == maxValue) {
                val addButton: PUITextviewRoundButton = view.findViewById(R.id.btn_plus)
                addButton.disable()
            }
            val removeButton: PUITextviewRoundButton = view.findViewById(R.id.btn_minus)
            removeButton.enable()
            listener?.onPlusClicked(currentValue)
        }
    }

    private fun manageRemoveButton(minValue: Int){
        val removeButton: PUITextviewRoundButton = view.findViewById(R.id.btn_minus)
        removeButton.setOnClickListener {
            // This mirrors the plus handler: the value drops first, the text updates only while it
            // stays at or above minValue, and plus is re-enabled after every step down.
            currentValue--
            if (currentValue >= minValue) {
                val number: TextView = view.findViewById(R.id.tv_number)
                number.text = currentValue.toString()
            } else {
                val removeButton: PUITextviewRoundButton = view.findViewById(R.id.btn_minus)
                removeButton.disable()
            }

            if (currentValue == minValue) {
                val removeButton: PUITextviewRoundButton = view.findViewById(R.id.btn_minus)
                removeButton.disable()
            }
            val addButton: PUITextviewRoundButton = view.findViewById(R.id.btn_plus)
            addButton.enable()
            // The delegate receives the value after the decrement, so going from 1 to 0 reports 0.
            listener?.onMinusClicked(currentValue)
        }
    }
}
