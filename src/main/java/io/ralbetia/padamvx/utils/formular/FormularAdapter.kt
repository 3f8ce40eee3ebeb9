package io.ralbetia.padamvx.utils.formular

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.padamvx.R

/**
 * Shows each formular item in a row. Every row uses the same layout and a holder that reports to
 * the delegate.
 */
class FormularAdapter (private val context: Context, private val formular: Formular,
                            private val delegate: FormularDelegate) : RecyclerView.Adapter<FormularItemVH>() {
    // The container of a fixed list: no RecyclerView rebinds it, so refreshForm binds it again
    private var fixedListContainer: ViewGroup? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormularItemVH {
        val view = LayoutInflater.from(context).inflate(R.layout.view_formular_item, parent, false)
        return FormularItemVH(view, delegate)
    }

    override fun getItemCount(): Int {
        return formular.items.size
    }

    override fun onBindViewHolder(holder: FormularItemVH, position: Int) {
        // The element gets the "done" keyboard action when a next element exists and is not a text or phone number input.
        val isLastEditText = (position+1) <= itemCount-1 &&
                formular.items[position+1].type != FormularItemType.TEXTINPUT && formular.items[position+1].type != FormularItemType.PHONE_NUMBER
        holder.bindItemView(formular.items[position], position, isLastEditText)
    }

    /**
     * Binds every item into a plain ViewGroup without recycling. Calling it twice adds the views
     * twice.
     */
    fun bindViewHolderAsFixedList(linearLayoutContainer: ViewGroup) {
        fixedListContainer = linearLayoutContainer
        formular.items.forEachIndexed { index, _ ->
            val view = LayoutInflater.from(context).inflate(R.layout.view_formular_item, linearLayoutContainer, false)
            val vh = FormularItemVH(view, delegate)
            onBindViewHolder(vh, index)
            linearLayoutContainer.addView(vh.itemView)
        }
    }

    /**
     * Rebinds every row, for example after errors are set on the items (a fixed list's rows are
     * bound anew from the items' values).
     */
    fun refreshForm() {
        notifyDataSetChanged()
        fixedListContainer?.let { it.removeAllViews(); bindViewHolderAsFixedList(it) }
    }
}
