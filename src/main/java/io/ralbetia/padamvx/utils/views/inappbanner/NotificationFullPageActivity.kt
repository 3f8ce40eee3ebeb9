/*
 * Shows one marketing event full screen. onCreate sets the layout, reads the event from the
 * launching intent, then fills the long title, the long message, an image pager with tab
 * indicators and an OK button. Each fill step works on the single event fetched at the start.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.views.imagesslider.ImageUrlSliderAdapter
import io.ralbetia.utils.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.utils.show

class NotificationFullPageActivity : ActivityNode(true) {

    // ***********************************************************************************
    // ActivityNode methods

    override val name = "Activity_NOTIFICATION_FULL_PAGE"

    // ***********************************************************************************
    // System methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before initView, because every init step looks up its views with
        // findViewById.
        setContentView(R.layout.activity_notification_full_page)

        initView()
    }

    // ***********************************************************************************
    // Init methods

    private fun initView() {
        // The event lives in a HashMap passed as the serializable extra "extra-hashmap", under
        // EXTRA_MARKETING_EVENT. If the extra is absent or either value has another type, the
        // casts throw during onCreate.
        val pMarketingEvent = getMarketingEventData()

        initLongTitle(pMarketingEvent.longTitle)
        initLongMessage(pMarketingEvent.longText)
        initImageSlider(pMarketingEvent.imageUrls)
        initOkButton()
    }

    // ***********************************************************************************
    // Extras data

    private fun getMarketingEventData(): PMarketingEvent =
        (intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>)[EXTRA_MARKETING_EVENT] as PMarketingEvent

    // ***********************************************************************************
    // Long title methods

    private fun initLongTitle(longTitle: String?) {
        // A null title leaves the TextView as the layout defines it. Otherwise the text is set,
        // made bold, coloured with colorText and sized to 20 sp.
        if (longTitle != null) {
            findViewById<TextView>(R.id.tv_notification_long_title).text = longTitle
            findViewById<TextView>(R.id.tv_notification_long_title).setBoldText()
            findViewById<TextView>(R.id.tv_notification_long_title).setTextColor(ContextCompat.getColor(this, R.color.colorText))
            findViewById<TextView>(R.id.tv_notification_long_title).textSize = 20.0f
        }
    }

    // ***********************************************************************************
    // Long message methods

    private fun initLongMessage(longMessage: String?) {
        // A null message leaves the layout's content untouched; a present one is shown at 16 sp.
        if (longMessage != null) {
            findViewById<TextView>(R.id.tv_notification_long_message).text = longMessage
            findViewById<TextView>(R.id.tv_notification_long_message).textSize = 16.0f
        }
    }

    // ***********************************************************************************
    // ImageSlider methods

    private fun initImageSlider(imageUrls: java.util.ArrayList<String>?) {
        // A null list and an empty list are treated alike. remove() is called on the pager, and no
        // adapter or tabs are set up.
        if (imageUrls.isNullOrEmpty()) {
            findViewById<ViewPager>(R.id.viewPager_images).remove()
        } else {
            findViewById<ViewPager>(R.id.viewPager_images).show()
            val adapter = ImageUrlSliderAdapter(supportFragmentManager, imageUrls)
            findViewById<ViewPager>(R.id.viewPager_images).adapter = adapter

            // Tabs are linked after the adapter is attached, so the TabLayout builds one tab per
            // page; three URLs give three tabs.
            initTabLayout()
        }
    }

    private fun initTabLayout() {
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager_images))
    }

    // ***********************************************************************************
    // Button methods

    private fun initOkButton() {
        findViewById<PUIButtonPrimary>(R.id.btn_ok).setText(getString(R.string.ACTION_OK))

        manageOnClickOkButton()
    }

    private fun manageOnClickOkButton() {
        // Tapping OK only finishes the activity; no result is set.
        findViewById<PUIButtonPrimary>(R.id.btn_ok).setOnClickListener {
            finish()
        }
    }

    /**
     * getMarketingEventData looks the event up by this exact string, so whatever code builds the
     * extras map must use the same key.
     */
    companion object {

        // ***********************************************************************************
        // Constants

        private const val EXTRA_MARKETING_EVENT = "extra-marketing-event"
    }
}
