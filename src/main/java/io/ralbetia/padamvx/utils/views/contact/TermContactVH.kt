/*
 * Fills one term row from a TermContact: bindView styles the title and stores the term's tag on
 * the row view. It then installs a click listener that hands that row view to the delegate, which
 * can read view.tag to know which term was tapped.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R

import java.util.Locale

class TermContactVH(private val container: View, private val listener: TermContactDelegate)
    : RecyclerView.ViewHolder(container) {

    fun bindView(contact: TermContact) {
        initTitle(contact.title)
        setTag(contact.tag)
        manageOnClickTermContactView()
    }

    private fun setTag(tag: String) {
        container.tag = tag
    }

    private fun initTitle(title: String) {
        // The title is uppercased with the default locale, so "privacy" shows as "PRIVACY". It is
        // then sized to 12 sp and coloured with colorTextLink, resolved through the row's own
        // context.
        container.findViewById<TextView>(R.id.tv_contact_term).text = title.uppercase(Locale.getDefault())
        container.findViewById<TextView>(R.id.tv_contact_term).textSize = 12.0f
        container.findViewById<TextView>(R.id.tv_contact_term)
            .setTextColor(ContextCompat.getColor(container.context, R.color.colorTextLink))
    }

    private fun manageOnClickTermContactView() {
        container.setOnClickListener {
            listener.onClickView(container)
        }
    }
}
