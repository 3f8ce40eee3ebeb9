/*
 * Builds a contact and about screen from ParametersManager values each time the fragment resumes.
 * Documentation links, contact choices and legal-term links appear only when their configured
 * string is non-empty. onResume runs its steps in a fixed order: it copies parameters into fields,
 * derives the service-information map and the contact-choice list, builds the two RecyclerView
 * item lists, and then binds the views. Clicks on list items come back through onClickView, which
 * dispatches on the view tag. Legal tags open the browser, and service-information tags open an
 * in-app web page. The contact button shows a dialog whose choices start a mail app, the dialer or
 * an in-app form.
 */
package io.ralbetia.padamvx.contact

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.frontend.PServiceInformationItem
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondaryOutlined
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewTitle
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.PDividerItemDecorator
import io.ralbetia.padamvx.utils.views.contact.ItemContact
import io.ralbetia.padamvx.utils.views.contact.ItemContactAdapter
import io.ralbetia.padamvx.utils.views.contact.ItemContactDelegate
import io.ralbetia.padamvx.utils.views.contact.TermContact
import io.ralbetia.padamvx.utils.views.contact.TermContactAdapter
import io.ralbetia.padamvx.utils.views.contact.TermContactDelegate
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.isNotNullOrEmpty
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringTag

import org.joda.time.DateTime

/**
 * Passes itself as the delegate to both the ItemContactAdapter and the TermContactAdapter it
 * creates, so clicks from either list arrive in the single onClickView.
 */
class ContactFragment :
    NewInstanceFragment(),
    ItemContactDelegate,
    TermContactDelegate {

    /**
     * Screen name sent with the appear event and with both click-tracking calls in this class.
     */
    val SCREEN_NAME: String = PVXAnalyticsManager.Screen.ABOUT.rawValue()

    /**
     * Stays null until initWebViewInfo runs on resume; both String.format calls that insert it run
     * after that step.
     */
    private var mBrandName: String? = null

    /**
     * Documentation URLs; each non-empty one becomes an entry in mServiceInformationMap.
     */
    private var mServicesInformationDocumentationUrl: String? = null
    private var mSchedulesDocumentationUrl: String? = null
    private var mServiceDesignDocumentationUrl: String? = null
    private var mTicketingInformationUrl: String? = null
    private var mEquipmentsDocumentationUrl: String? = null

    /**
     * Contact channels; each non-empty one adds a choice to the contact dialog.
     */
    private var mPhoneContact: String? = null
    private var mMailContact: String? = null
    private var mUrlFormContact: String? = null

    /**
     * Legal URLs; each non-empty one adds a link to the horizontal terms list, and that link opens
     * the URL in the browser.
     */
    private var mCguUrl: String? = null
    private var mLegalTermsUrl: String? = null
    private var mPrivacyPolicyUrl: String? = null

    /**
     * Assigned in initContactLists, which onResume calls before initView reads them; reading
     * either list earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mServiceInformationItemList: ArrayList<ItemContact>
    private lateinit var mLegalTermsList: ArrayList<TermContact>

    /**
     * Keyed by the TAG_SERVICE_INFORMATION constants, so one key both orders the displayed list
     * and resolves a click back to its title and URL.
     */
    private val mServiceInformationMap: HashMap<String, PServiceInformationItem> = HashMap()

    /**
     * Dialog labels kept in phone, email, form order; an empty list hides the whole contact
     * section.
     */
    private val mContactUsMode: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_contact, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Enables options-menu callbacks for this fragment.
        setHasOptionsMenu(true)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Parameters are re-read on every resume, and the order of these calls matters. The first
        // three steps fill the fields, the map and the choice list that initContactLists turns
        // into item lists, and initView needs those lists to be assigned.
        initWebViewInfo()
        initContactInfo()
        initLegalInfo()
        initContactLists()
        initView()
    }

    //region INIT SECTION
    private fun initWebViewInfo() {
        mBrandName = "Demo Transit"
        mServicesInformationDocumentationUrl = ParametersManager.currentTerritoryParams.zoneInfos.serviceInfoDocumentationUrl
        mSchedulesDocumentationUrl = ParametersManager.getScheduleDocumentationUrl()
        mServiceDesignDocumentationUrl = ParametersManager.getServiceDesignDocumentationUrl()
        mTicketingInformationUrl = ParametersManager.serverParameters.contact.ticketingUrl
        mEquipmentsDocumentationUrl = ParametersManager.serverParameters.contact.equipmentUrl

        // Must follow the URL assignments above, because each map entry depends on its URL field.
        initServiceInformationData()
    }

    private fun initServiceInformationData() {
        // The !! calls below are needed because a mutable property cannot be smart-cast after the
        // emptiness check.
        if (mServicesInformationDocumentationUrl.isNotNullOrEmpty()) {
            // Each entry holds the action label as its name, the URL, and a third string; the
            // digit in each key fixes the display order later.
            mServiceInformationMap[TAG_SERVICE_INFORMATION_1_INFORMATION] = PServiceInformationItem(
                getString(R.string.ACTION_INFO_SERVICE_OPERATION),
                mServicesInformationDocumentationUrl!!,
                getString(R.string.SERVICE_INFORMATION)
            )
        }
        if (mSchedulesDocumentationUrl.isNotNullOrEmpty()) {
            mServiceInformationMap[TAG_SERVICE_INFORMATION_2_SCHEDULE] = PServiceInformationItem(
                getString(R.string.ACTION_INFORMATION_SCHEDULE),
                mSchedulesDocumentationUrl!!,
                getString(R.string.SCHEDULE_INFORMATION)
            )
        }

        if (mServiceDesignDocumentationUrl.isNotNullOrEmpty()) {
            mServiceInformationMap[TAG_SERVICE_INFORMATION_3_DESIGN] = PServiceInformationItem(
                getString(R.string.ACTION_INFORMATION_SERVICE_ZONE),
                mServiceDesignDocumentationUrl!!,
                getString(R.string.ZONE_INFORMATION)
            )
        }

        if (mTicketingInformationUrl.isNotNullOrEmpty()) {
            mServiceInformationMap[TAG_SERVICE_INFORMATION_4_TICKETING] = PServiceInformationItem(
                getString(R.string.ACTION_INFORMATION_PRICE),
                mTicketingInformationUrl!!,
                getString(R.string.PRICE_INFORMATION)
            )
        }

        if (mEquipmentsDocumentationUrl.isNotNullOrEmpty()) {
            mServiceInformationMap[TAG_SERVICE_INFORMATION_5_EQUIPMENT] = PServiceInformationItem(
                getString(R.string.ACTION_INFORMATION_EQUIPMENT),
                mEquipmentsDocumentationUrl!!,
                getString(R.string.EQUIPMENT_INFORMATION)
            )
        }
    }

    private fun initContactInfo() {
        mPhoneContact = ParametersManager.serverParameters.contact.phone
        mMailContact = ParametersManager.serverParameters.contact.email
        mUrlFormContact = ParametersManager.serverParameters.contact.url

        // Rebuilds the dialog choices from the three fields just assigned.
        initContactOptions()
    }

    private fun initLegalInfo() {
        mCguUrl = ParametersManager.serverParameters.contact.cvgUrl
        mLegalTermsUrl = ParametersManager.serverParameters.contact.termsUrl
        mPrivacyPolicyUrl = ParametersManager.serverParameters.contact.policyUrl
    }

    private fun initContactLists() {
        // Example: with only the schedule and equipment URLs set, the first list holds two items,
        // schedule then equipment. With only the privacy URL set, the second list holds one term.
        mServiceInformationItemList = initServiceInformationItemsList()
        mLegalTermsList = initLegalTermsList()
    }
    //endregion

    //region VIEW INIT SECTION
    private fun initView() {
        // Runs on every resume, so each return to the screen logs another appear event.
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        initServiceInformationSection()
        initContactSection()
        initLegalTermsSection()
        initCopyrightSection()
    }

    private fun initServiceInformationSection() {
        // An empty list hides both the title and the RecyclerView; otherwise both are shown and
        // filled.
        if (mServiceInformationItemList.isEmpty()) {
            hideServiceInformationSection()
        } else {
            showServiceInformationSection()
        }
    }

    private fun showServiceInformationSection() {
        val titleServiceInform: PUITextviewTitle = requireView().findViewById(R.id.tv_info_title)
        titleServiceInform.show()
        val recyclerViewServiceInform: RecyclerView =
            requireView().findViewById(R.id.recyclerView_contact_item)
        recyclerViewServiceInform.show()
        initServiceInformationTitle()
        initServiceInformationItemsView()
    }

    private fun hideServiceInformationSection() {
        val titleServiceInform: PUITextviewTitle = requireView().findViewById(R.id.tv_info_title)
        titleServiceInform.remove()
        val recyclerViewServiceInform: RecyclerView =
            requireView().findViewById(R.id.recyclerView_contact_item)
        recyclerViewServiceInform.remove()
    }

    private fun initServiceInformationTitle() {
        val titleServiceInform: PUITextviewTitle = requireView().findViewById(R.id.tv_info_title)
        titleServiceInform.text = getString(R.string.ACTION_KNOWMORE)
    }

    private fun initServiceInformationItemsView() {
        val recyclerViewServiceInform: RecyclerView =
            requireView().findViewById(R.id.recyclerView_contact_item)
        // Each resume sets a new layout manager and a new adapter built on the freshly rebuilt
        // list, replacing the previous ones.
        recyclerViewServiceInform.layoutManager = LinearLayoutManager(requireActivity())
        recyclerViewServiceInform.adapter =
            ItemContactAdapter(
                requireActivity(),
                this,
                mServiceInformationItemList
            )
    }

    private fun initContactSection() {
        // Hidden when no phone, email or form value is configured.
        if (mContactUsMode.isEmpty()) {
            hideContactSection()
        } else {
            showContactSection()
        }
    }

    private fun showContactSection() {
        val titleContact: PUITextviewTitle = requireView().findViewById(R.id.tv_contact_title)
        titleContact.show()
        val buttonContact: PUIButtonSecondaryOutlined = requireView().findViewById(R.id.btn_contact)
        buttonContact.show()
        initContactTitle()
        initContactButton()
    }

    private fun hideContactSection() {
        val titleContact: PUITextviewTitle = requireView().findViewById(R.id.tv_contact_title)
        titleContact.remove()
        val buttonContact: PUIButtonSecondaryOutlined = requireView().findViewById(R.id.btn_contact)
        buttonContact.remove()
    }

    private fun initContactTitle() {
        val titleContact: PUITextviewTitle = requireView().findViewById(R.id.tv_contact_title)
        titleContact.text = getString(R.string.PAGE_TITLE_CONTACT)
    }

    private fun initContactButton() {
        val buttonContact: PUIButtonSecondaryOutlined = requireView().findViewById(R.id.btn_contact)
        buttonContact.text = getString(R.string.ACTION_INFO_SERVICE_CONTACT)

        manageContactButton()
    }

    private fun manageContactButton() {
        val contactButton: PUIButtonSecondaryOutlined = requireView().findViewById(R.id.btn_contact)
        // The dialog is built on each click, so it reflects the choice list from the latest
        // resume.
        contactButton.setOnClickListener { view ->
            Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, view.stringTag())
            val builder = AlertDialog.Builder(requireActivity())
            // TEXT_CONTACT_US_BY is a format string that receives the brand name.
            val title = String.format(getString(R.string.TEXT_CONTACT_US_BY), mBrandName)
            builder.setTitle(title)
            // Dialog rows follow mContactUsMode by index, and the chosen row is dispatched by
            // comparing its label with the same string resources initContactOptions used. Example:
            // with no phone but email and form set, the rows are email then form, and index 1
            // leads to openContactForm.
            builder.setItems(mContactUsMode.toTypedArray()) { _, i ->
                when {
                    mContactUsMode[i] == getString(R.string.ACTION_BY_EMAIL) -> sendEmail()
                    mContactUsMode[i] == getString(R.string.ACTION_BY_PHONE) -> dialPhoneNumber()
                    mContactUsMode[i] == getString(R.string.ACTION_CONTACT_FORM) -> openContactForm()
                }
            }
            builder.show()
        }
    }

    private fun initLegalTermsSection() {
        // The !! throws if the divider drawable cannot be loaded.
        val dividerDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.dot_divider)!!
        val dividerItemDecoration = PDividerItemDecorator(dividerDrawable)
        val recyclerViewContactTerms: RecyclerView =
            requireView().findViewById(R.id.recyclerView_contact_terms)
        // The decoration is added on the first resume only, so the dividers are drawn once.
        if (recyclerViewContactTerms.itemDecorationCount == 0) recyclerViewContactTerms.addItemDecoration(dividerItemDecoration)
        // Terms are laid out in a single horizontal row.
        recyclerViewContactTerms.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        recyclerViewContactTerms.adapter =
            TermContactAdapter(
                requireActivity(),
                this,
                mLegalTermsList
            )
    }

    private fun initCopyrightSection() {
        // Joda DateTime() is the current time in the default time zone, so the year shown follows
        // the device clock at resume time.
        val year = DateTime().year
        val textviewCopyright: TextView = requireView().findViewById(R.id.tv_contact_copyright)
        textviewCopyright.text =
            String.format(requireContext().getString(R.string.LABEL_COPYRIGHTS), mBrandName, year)
    }
    //endregion VIEW INIT SECTION

    //region MODEL INIT SECTION
    private fun initServiceInformationItemsList(): ArrayList<ItemContact> {
        val items = ArrayList<ItemContact>()
        // toSortedMap orders entries by key string, so the digits 1 to 5 in the keys set the
        // display order regardless of HashMap iteration order.
        mServiceInformationMap.toSortedMap().forEach {
            // The map key becomes the first ItemContact argument; onClickView later looks up
            // view.tag in the same map.
            it.value?.let { item ->
                items.add(
                    ItemContact(
                        it.key,
                        ContextCompat.getDrawable(requireActivity(), R.drawable.ic_action_link),
                        item.name
                    )
                )
            }
        }
        return items
    }

    private fun initLegalTermsList(): ArrayList<TermContact> {
        val items = ArrayList<TermContact>()
        // Terms are added in the order CGU, legal terms, privacy policy, each only when its URL is
        // non-empty.
        if (mCguUrl.isNotNullOrEmpty()) {
            items.add(
                TermContact(
                    TAG_CGU,
                    getString(R.string.LABEL_TCU)
                )
            )
        }
        if (mLegalTermsUrl.isNotNullOrEmpty()) {
            items.add(
                TermContact(
                    TAG_LEGAL_TERMS,
                    getString(R.string.LABEL_LEGAL)
                )
            )
        }
        if (mPrivacyPolicyUrl.isNotNullOrEmpty()) {
            items.add(
                TermContact(
                    TAG_PRIVACY_POLICY,
                    getString(R.string.LABEL_PRIVACY_POLICY)
                )
            )
        }
        return items
    }
    //endregion MODEL INIT SECTION

    //region ADAPTER DELEGATE SECTION
    override fun onClickView(view: View) {
        // view.tag is first compared with the three legal tags. Any other tag is looked up in
        // mServiceInformationMap, and a tag that is not found there does nothing.
        when (view.tag) {
            TAG_CGU -> {
                manageContactGCUOnClick()
            }
            TAG_LEGAL_TERMS -> {
                manageContactLegalTermsOnClick()
            }
            TAG_PRIVACY_POLICY -> {
                manageContactPrivacyOnClick()
            }
            else -> {
                mServiceInformationMap[view.tag]?.apply {
                    manageOnClickInfo(name, url)
                    // Inside apply, name, url and tag are the item's own properties, so analytics
                    // receives the item's tag rather than view.tag.
                    Ralbetia.analyticsManager?.trackClic(SCREEN_NAME, this.tag)
                }
            }
        }
    }
    //endregion

    //region SPECIFIC ACTION SECTION
    private fun manageOnClickInfo(pageTitle: String, url: String) {
        // The title and URL travel to the help web page under the two EXTRA keys.
        val params = HashMap<String, Any>()
        params[EXTRA_PAGE_TITLE] = pageTitle
        params[EXTRA_URL] = url

        navigateTo(Nodes.helpWebViewPage, params)
    }

    private fun manageContactGCUOnClick() {
        // The elvis return leaves without opening anything when the URL is null. The term is
        // listed only when its URL was non-empty, so a click normally finds it set.
        Toolbox.startIntentBrowser(requireActivity(), mCguUrl ?: return)
    }

    private fun manageContactLegalTermsOnClick() {
        Toolbox.startIntentBrowser(requireActivity(), mLegalTermsUrl ?: return)
    }

    private fun manageContactPrivacyOnClick() {
        Toolbox.startIntentBrowser(requireActivity(), mPrivacyPolicyUrl ?: return)
    }

    private fun addOption(mode: String) {
        mContactUsMode.add(mode)
    }

    private fun sendEmail() {
        // Uri.fromParts builds a mailto URI with the address as its scheme-specific part, and
        // ACTION_SENDTO with that scheme targets email apps.
        startActivity(
            Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mMailContact, null))
        )
    }

    private fun dialPhoneNumber() {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$mPhoneContact")
        startActivity(intent)
    }

    private fun openContactForm() {
        // The form URL only decides whether this choice appears; navigation goes to
        // contactFeedbackPage without using that URL.
        navigateTo(Nodes.contactFeedbackPage)
    }

    private fun initContactOptions() {
        // Cleared first so that repeated resumes do not duplicate dialog choices.
        mContactUsMode.clear()
        if (mPhoneContact.isNotNullOrEmpty()) {
            addOption(getString(R.string.ACTION_BY_PHONE))
        }
        if (mMailContact.isNotNullOrEmpty()) {
            addOption(getString(R.string.ACTION_BY_EMAIL))
        }
        if (mUrlFormContact.isNotNullOrEmpty()) {
            addOption(getString(R.string.ACTION_CONTACT_FORM))
        }
    }
    //endregion

    companion object {
        /**
         * View tags shared by the adapters' items and onClickView; the numbered
         * service-information tags also fix list order through toSortedMap.
         */
        private const val TAG_CGU = "tag-cgu"
        private const val TAG_LEGAL_TERMS = "tag-legal-terms"
        private const val TAG_PRIVACY_POLICY = "tag-privacy-policy"
        private const val TAG_SERVICE_INFORMATION_1_INFORMATION = "tag-service-information-1-information"
        private const val TAG_SERVICE_INFORMATION_2_SCHEDULE = "tag-service-information-2-schedule"
        private const val TAG_SERVICE_INFORMATION_3_DESIGN = "tag-service-information-3-design"
        private const val TAG_SERVICE_INFORMATION_4_TICKETING = "tag-service-information-4-ticketing"
        private const val TAG_SERVICE_INFORMATION_5_EQUIPMENT = "tag-service-information-5-equipment"

        /**
         * Keys of the parameter map passed to helpWebViewPage.
         */
        private const val EXTRA_PAGE_TITLE = "extra-page-title"
        private const val EXTRA_URL = "extra-url"
    }
}
