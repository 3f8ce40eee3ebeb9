/*
 * Builds a form with a single optional checkbox bound to `marketOptIn`. Its label comes from the
 * server's user settings when that message is set, else from a localized fallback text. The form
 * is always valid and ignores errors.
 */
package io.ralbetia.padamvx.userinfo.account.edituserinfo

import android.content.Context

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.utils.formular.Formular
import io.ralbetia.padamvx.utils.formular.FormularItem
import io.ralbetia.utils.isNotNullOrEmpty

import org.json.JSONObject

class UserOptInMarketFormular(context: Context): Formular {

    override var title: String = "UserOptInInfo"
    override var items: ArrayList<FormularItem> = ArrayList()

    private val mMarketOptInCheckBoxForm : FormularItem
    val marketOptInMessage : String
    var marketOptIn: Boolean = false

    init {
        // Checked with `isNotNullOrEmpty` first, which makes the `!!` on the next line reachable
        // only with a non-empty value.
        marketOptInMessage = if(ParametersManager.serverParameters.userSettings.marketOptInMessage.isNotNullOrEmpty()) {
            ParametersManager.serverParameters.userSettings.marketOptInMessage!!
        } else {
            // Fills the placeholder in the localized agreement text with a fixed name.
            String.format(context.getString(R.string.TEXT_PERSONAL_DATA_AGREEMENT), "Linevia")
        }
        mMarketOptInCheckBoxForm = FormularItem.checkbox(marketOptInMessage, ::marketOptIn, tagText = context.getString(R.string.LABEL_OPTIONAL), isOptional = true)
        items.add(mMarketOptInCheckBoxForm)
    }

    /**
     * Always true, because the only item is an optional checkbox and either state is accepted.
     */
    override fun isValid(): Boolean {
        return true
    }

    /**
     * Left empty because the checkbox has no error text to show.
     */
    override fun setErrors(errors: JSONObject?) {
    }


}
