/*
 * Inflates a pass layout, puts it in place of whatever the parent container held, and fills it
 * with the pass name and code. The constructor does all the work: the init block attaches the view
 * and then runs initView. initView sets the info icon, an info sentence built from the name, a
 * styled title and the code value.
 */
package io.ralbetia.padamvx.wallet.pass

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCard
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewCardSecondary
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewSimple
import io.ralbetia.padamvx.R
import io.ralbetia.utils.setUpperBoldText

class PassWalletView(
        private val context: Context,
        parent: ViewGroup,
        passName: String,
        passCode: String
) {

    /**
     * Inflated with attachToRoot false so the init block can clear the parent before adding the
     * view itself.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_pass_wallet, parent, false)

    init {
        // Clears earlier content so the parent shows only this view; building a second
        // PassWalletView on the same parent replaces the first rather than stacking under it.
        parent.removeAllViews()
        parent.addView(view)
        initView(passName, passCode)
    }

    private fun initView(passName: String, passCode: String) {
        initInfoIcon()
        initInfoText(passName)
        initBlockTitle(passName)
        initPassValue(passCode)
    }

    private fun initBlockTitle(passName: String) {
        view.findViewById<PUITextviewCard>(R.id.tv_pass_title).text = passName
        view.findViewById<PUITextviewCard>(R.id.tv_pass_title).setUpperBoldText()
    }

    private fun initInfoIcon() {
        // getDrawable may return null; let passes that through, and setImageDrawable(null) leaves
        // the icon empty instead of failing.
        ContextCompat.getDrawable(context, R.drawable.ic_information)
                .let {
                    view.findViewById<ImageView>(R.id.image_pass_info).setImageDrawable(it)
                }
    }

    private fun initInfoText(passName: String) {
        // The string resource is used as a format pattern, and String.format puts passName into
        // its placeholder.
        view.findViewById<PUITextviewSimple>(R.id.tv_pass_info)
                .text = String.format(context.getString(R.string.TEXT_INFORMATION_EDIT_TICKETING), passName)
    }

    private fun initPassValue(passCode: String) {
        view.findViewById<PUITextviewCardSecondary>(R.id.tv_pass_value)
                .text = passCode
    }
}
