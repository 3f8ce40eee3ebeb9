/*
 * Binds one territory row and turns taps into select or deselect calls on the delegate.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.padamvx.R

class TerritoryViewHolder(private val container: View, private val listener: TerritorySelectionDelegate) : RecyclerView.ViewHolder(container) {
    fun bindView(territoryName: String, territoryKey: String) {
        container.findViewById<TextView>(R.id.textView_name).text = territoryName
        manageClick(territoryName, territoryKey)
    }

    private fun manageClick(territoryName: String, territoryKey: String) {
        // A new listener is set on every bind, so the lambda captures this row's name and key. The
        // flipped isSelected flag decides which callback fires, and bindingAdapterPosition is read
        // at tap time.
        container.setOnClickListener {
            container.isSelected = !container.isSelected
            if (container.isSelected) {
                listener.itemSelected(territoryName, territoryKey, bindingAdapterPosition)
            }else{
                listener.itemDeselected()
            }
        }
    }

    val view: View
        get() = container
}
