/*
 * Builds a comment input with a live character counter capped at limitChar, which is 500 by
 * default. Setup sets the hint, installs a length filter and writes the initial 0/limit counter.
 * It then adds a text watcher that rewrites the counter on every edit and turns it red once the
 * limit is reached. getComment reads the field on demand and maps empty text to null.
 */
package io.ralbetia.padamvx.utils.views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText

import io.ralbetia.padamvx.R
import io.ralbetia.utils.Toolbox

class CommentView(
        private val context: Context,
        parent: ViewGroup,
        private val limitChar: Int = 500) {

    /**
     * With attachToRoot true, inflate adds the layout to parent and returns parent itself, so view
     * is the parent and every findViewById here searches the whole parent.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_comment, parent, true)

    init {
        initView()
    }

    private fun initView() {
        initCommentSection()
        initLimitCharText()
        manageOnChangeCommentText()
    }

    private fun initCommentSection() {
        view.findViewById<TextInputEditText>(R.id.edt_comment).hint = context.getString(R.string.PLACEHOLDER_COMMENT)
        view.findViewById<TextInputEditText>(R.id.edt_comment).setTextSize(14f)
        setLimitCharToComment()
    }

    private fun setLimitCharToComment() {
        // Assigning this array replaces any filters already on the field. LengthFilter rejects
        // input past limitChar, so the counter can reach the limit but never exceed it.
        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = InputFilter.LengthFilter(limitChar)
        view.findViewById<TextInputEditText>(R.id.edt_comment).filters = filterArray
    }

    private fun initLimitCharText() {
        view.findViewById<TextView>(R.id.tv_comment_limit).text = "0/$limitChar"
        view.findViewById<TextView>(R.id.tv_comment_limit).setTextSize(12f)
    }

    private fun updateLimitCharText(inputLength: Int?) {
        inputLength?.let {
            val charInfo = setLimitCharTextColor(inputLength)
            view.findViewById<TextView>(R.id.tv_comment_limit).text = charInfo
        }
    }

    private fun setLimitCharTextColor(inputLength: Int?): CharSequence {
        val text = "$inputLength/$limitChar"
        // With limitChar 500, 499 characters give a plain 499/500, while 500 characters pass that
        // same text to Toolbox.getSpannable with holo_red_light.
        if (inputLength == limitChar) {
            return Toolbox.getSpannable(view.context, text, android.R.color.holo_red_light, true, text)
        }
        return text
    }

    private fun manageOnChangeCommentText() {
        view.findViewById<TextInputEditText>(R.id.edt_comment).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence leaves the counter unchanged.
                updateLimitCharText(s?.length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    fun getComment(): String? {
        val comment = view.findViewById<TextInputEditText>(R.id.edt_comment).text.toString()
        // Only fully empty text becomes null; whitespace-only comments are returned as they are.
        return if (comment.isNotEmpty()) {
            comment
        } else {
            null
        }
    }
}
