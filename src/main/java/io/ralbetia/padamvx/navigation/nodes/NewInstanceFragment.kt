/*
 * Base fragment that logs each lifecycle step at verbose level under the concrete class name. It
 * reads the HashMap stored under EXTRA_HASHMAP in its arguments, plus the nested deep-link map
 * inside it. manageCustomPopupIfNeeded takes a PPopup out of that map and shows it in a
 * CustomDialogView, and validateCustomerPhoneNumberIfNeeded opens the phone validation page when
 * the login service asks for it.
 */
package io.ralbetia.padamvx.navigation.nodes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PPopup
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.utils.views.CustomDialogView

// Base fragment which logs its lifecycle and reads the navigation arguments
open class NewInstanceFragment : Fragment() {

    companion object {
        /**
         * Returns an instance with no arguments, so getData on it returns null.
         */
        fun newInstance(): NewInstanceFragment {
            return NewInstanceFragment()
        }

        const val EXTRA_HASHMAP: String = "extra-hashmap"
        const val EXTRA_POPUP: String = "extra-popup"
    }

    /**
     * Uses the runtime subclass name, so logs identify the concrete fragment.
     */
    val TAG : String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.v(TAG, "Current page : $TAG")
        Logger.v(TAG, "___STATE : onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.v(TAG, "___STATE : onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.v(TAG, "___STATE : onViewCreated")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        Logger.v(TAG, "___STATE : onResume")
        super.onResume()
    }

    override fun onPause() {
        Logger.v(TAG, "___STATE : onPause")
        super.onPause()
    }

    override fun onDetach() {
        Logger.v(TAG, "___STATE : onDetach")
        super.onDetach()
    }

    override fun onDestroy() {
        Logger.v(TAG, "___STATE : onDestroy")
        super.onDestroy()
    }

    /**
     * Get the Bundle serializable data which contains [HashMap] object
     */
    fun getData(): HashMap<String, Any>? {
        val serializable = arguments?.getSerializable(EXTRA_HASHMAP)
        return when {
            // The cast is unchecked; the entry types are not checked.
            serializable is HashMap<*, *> -> serializable as HashMap<String, Any>
            else -> null
        }
    }

    /**
     * Get the Bundle serializable data which contains [HashMap] object under the deeplink data key if defined.
     */
    fun getDeeplinkData(): HashMap<String, Any>? {
        // Null when the arguments hold no map or the deep-link value is not a HashMap.
        val data = getData() ?: return null
        return when {
            data["extra-deeplink-data"]  is HashMap<*, *> -> data["extra-deeplink-data"] as HashMap<String, Any>
            else -> null
        }
    }

    fun manageCustomPopupIfNeeded(parentScreenName: String) {
        val serializable = arguments?.getSerializable(EXTRA_HASHMAP)
        when {
            serializable is HashMap<*, *> -> {
                val data = serializable as HashMap<String, Any>
                // A value that is not a PPopup gives null but is still removed below.
                val popup = data[EXTRA_POPUP] as? PPopup
                // Removing the entry means a later call reading the same map instance finds no
                // popup, so it is shown only once.
                data.remove(EXTRA_POPUP)
                showCustomPopupIfNeeded(popup, parentScreenName)
            }
            else -> null
        }
    }
    /**
     * Show popup if exist in data
     * @param popup The popup which wil be displayed;
     */
    fun showCustomPopupIfNeeded(popup: PPopup?, parentScreenName: String) {
        // A null popup shows nothing; requireActivity throws if the fragment is not attached.
        popup?.let {
            CustomDialogView(requireActivity(), it, parentScreenName)
        }
    }

    fun validateCustomerPhoneNumberIfNeeded() {
        // Does nothing unless the login service reports that phone validation is needed.
        if (Ralbetia.loginService.needToValidatePhoneNumber()) {
            navigateTo(Nodes.validatePhonePage)
        }
    }
}
