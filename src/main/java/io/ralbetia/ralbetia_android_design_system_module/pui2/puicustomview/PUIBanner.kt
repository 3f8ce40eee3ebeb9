/*
 * Builds a banner view by inflating a layout into itself and offering setters for its message,
 * link, icon, background and close button; each setter looks up its child by id on every call. The
 * constructor wires the close icon to clear the banner's children. Link and press handlers are
 * attached later through initBannerLink or setClickAction. Press feedback switches the whole
 * banner's alpha between two dimension values, and a release runs the caller's action. Subclasses
 * call the setters from their own init, which works because this class's init has already inflated
 * the layout.
 */
package io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import io.ralbetia.ralbetia_android_design_system_module.R
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewLink
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPopupTitle
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.ralbetia_android_design_system_module.puiutils.hide
import io.ralbetia.ralbetia_android_design_system_module.puiutils.remove
import io.ralbetia.ralbetia_android_design_system_module.puiutils.show

/**
 * It takes an AttributeSet, so it is built from XML layouts, and it is open so preset variants can
 * restyle it in their init.
 */
open class PUIBanner(
    context: Context,
    attributeSet: AttributeSet
) : ConstraintLayout(context, attributeSet) {

    init {
        // Inflation must come first, since the close-icon listener and every setter find their
        // views in this inflated hierarchy.
        inflate(context, R.layout.view_banner, this)
        manageOnClickRemoveIcon()
    }

    // Dims the banner while pressed, then runs the action and restores full opacity on release
    private fun manageOnPress(action: (() -> Unit)? = null) {
        this.findViewById<ConstraintLayout>(R.id.content)
            .setOnTouchListener(View.OnTouchListener { view, event ->
                when (event.action) {
                    android.view.MotionEvent.ACTION_DOWN -> {
                        val outValue = TypedValue()
                        // The opacity is read as a float from a dimension resource, and
                        // resolveRefs true follows any reference to its final value.
                        this.resources.getValue(R.dimen.base_color_opacity, outValue, true)
                        // Alpha is set on the banner as a whole, so the icon, text and close
                        // button dim together.
                        this.alpha = outValue.float
                    }

                    android.view.MotionEvent.ACTION_UP,
                    android.view.MotionEvent.ACTION_CANCEL -> {
                        // The action runs only on ACTION_UP; a cancelled press just restores opacity.
                        if (event.action == android.view.MotionEvent.ACTION_UP) {
                            executeCustomAction(action)
                        }
                        val outValue = TypedValue()
                        this.resources.getValue(R.dimen.no_opacity, outValue, true)
                        this.alpha = outValue.float
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after this listener.
                return@OnTouchListener false
            })
    }

    /**
     * Only the press handler is attached, and a view holds one touch listener, so calling this
     * again replaces the earlier action.
     */
    fun setClickAction(action: (() -> Unit)? = null) {
        manageOnPress(action)
    }

    /**
     * Makes the link visible and runs the same action from two places: a click on the link text
     * and a release on the content area.
     */
    fun initBannerLink(text: String, action: (() -> Unit)? = null) {
        val linkTextview: PUITextviewLink = findViewById<PUITextviewLink>(R.id.tv_banner_link)
        linkTextview.text = text
        showLink()
        manageOnClickLink(action)
        manageOnPress(action)
    }

    fun initBannerText(text: String) {
        val messageTextview: PUITextviewPopupTitle =
            findViewById<PUITextviewPopupTitle>(R.id.tv_banner_message)
        messageTextview.text = text
    }

    fun setBannerBackground(drawable: Drawable) {
        val bannerContainer = findViewById<ConstraintLayout>(R.id.content)
        bannerContainer.background = drawable
    }

    fun setBannerBackgroundColor(@ColorInt color :Int) {
        val bannerContainer = findViewById<ConstraintLayout>(R.id.content)
        bannerContainer.setBackgroundColor(color)
    }

    fun setBannerIcon(drawable: Drawable) {
        val bannerIcon = findViewById<ImageView>(R.id.imageView_banner_icon)
        bannerIcon.setImageDrawable(drawable)
    }

    fun setBannerIconColor(@ColorInt color: Int) {

        val bannerIcon = findViewById<ImageView>(R.id.imageView_banner_icon)
        // The tint is applied to the drawable already on the icon, so call this after
        // setBannerIcon, or replacing the icon discards the tint.
        val originalDrawable = bannerIcon.drawable

        val drawableWithTint =
            PUIKitToolbox.tintWithColor(this.context, originalDrawable, color)

        findViewById<ImageView>(R.id.imageView_banner_icon).setImageDrawable(drawableWithTint)
    }

    fun setBannerTextTypeface(font :Int) {
        // font is a font resource id, such as R.font.nunito.
        val typeface: Typeface? = ResourcesCompat.getFont(this.context, font)

        val bannerContainer: ConstraintLayout = findViewById<ConstraintLayout>(R.id.content)
        val bannerText =
            bannerContainer.findViewById<PUITextviewPopupTitle>(R.id.tv_banner_message)
        bannerText.setTypeface(typeface)
    }

    fun setBannerTextSize(textSize :Float) {
        val bannerContainer = findViewById<ConstraintLayout>(R.id.content)
        val bannerText =
            bannerContainer.findViewById<PUITextviewPopupTitle>(R.id.tv_banner_message)
        // TextView.textSize is in scaled pixels, so 16f means 16sp.
        bannerText.textSize = textSize
    }

    fun showCloseButton() {
        val closeButton = findViewById<ImageView>(R.id.imageView_close_banner)
        closeButton.show()
    }

    fun hideCloseButton() {
        val closeButton = findViewById<ImageView>(R.id.imageView_close_banner)
        closeButton.hide()
    }

    fun showLink() {
        val linkTextview = findViewById<PUITextviewLink>(R.id.tv_banner_link)
        linkTextview.show()
    }

    fun hideLink() {
        val linkTextview = findViewById<PUITextviewLink>(R.id.tv_banner_link)
        linkTextview.remove()
    }

    private fun manageOnClickRemoveIcon() {
        findViewById<ImageView>(R.id.imageView_close_banner).setOnClickListener {
            // Clears the banner's inflated children rather than detaching the banner from its
            // parent; afterwards the setters' id lookups find nothing, so they must not be called.
            this.removeAllViews()
        }
    }

    private fun executeCustomAction(action: (() -> Unit)? = null) {
        // A null action is allowed and does nothing.
        action?.invoke()
    }

    private fun manageOnClickLink(action: (() -> Unit)? = null) {
        findViewById<PUITextviewLink>(R.id.tv_banner_link)
            .setOnClickListener {
                executeCustomAction(action)
            }
    }

}
