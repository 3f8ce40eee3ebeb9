/*
 * Robolectric tests that build design-system views from hand-made attribute sets and check the
 * state that results: a primary button that looks disabled yet still clicks, a toggle's drawables,
 * opacity and switching on touch, a tag's icon, and the children an information banner inflates.
 * Each view is constructed directly on the shared themed context.
 */
package io.ralbetia.ralbetia_android_design_system_module

import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonToggle
import io.ralbetia.ralbetia_android_design_system_module.pui2.puicustomview.PUIBannerInformation
import io.ralbetia.ralbetia_android_design_system_module.pui2.puitextview.PUITextviewPopupTitle
import io.ralbetia.ralbetia_android_design_system_module.puitextview.PUITextviewTag
import io.ralbetia.ralbetia_android_design_system_module.puitextview.TagType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PUIViewsAttributesTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light)

    @Test
    fun disabledButClickablePrimaryButtonLooksDisabledAndStillClicks() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.isDisableButClickable, "true").build()
        val button = PUIButtonPrimary(context, attrs)
        var clicked = false
        button.setOnClickListener { clicked = true }

        // The attribute changes only the look, so the view must stay enabled.
        assertTrue(button.isEnabled)
        // 0xFFC7C7C7 is a Long literal in Kotlin because it exceeds Int's range; toInt keeps the
        // same 32 bits, which gives the signed ARGB int that the background's colour list holds.
        assertEquals(0xFFC7C7C7.toInt(), (button.background as GradientDrawable).color!!.defaultColor)
        // View.performClick returns true only when an attached click listener ran.
        assertTrue(button.performClick())
        assertTrue(clicked)
    }

    @Test
    fun toggleKeepsItsDrawablesAndSwitchesOnPress() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.checkedDrawable, "@drawable/ic_green_check")
            .addAttribute(R.attr.uncheckedDrawable, "@drawable/ic_grey_cross")
            .addAttribute(R.attr.checkedTintDrawable, "#FF00FF00")
            .addAttribute(R.attr.iconOpacity, "0.5")
            .build()
        val toggle = PUIButtonToggle(context, attrs)

        assertNotNull(toggle.checkedDrawable)
        assertSame(toggle.uncheckedDrawable, toggle.drawable)
        // An opacity of 0.5 of the full alpha of 255 is 127.5; the test expects 127, so the
        // fraction is truncated rather than rounded.
        assertEquals(127, toggle.uncheckedDrawable!!.alpha)

        touch(toggle, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        assertTrue(toggle.isChecked)
        assertSame(toggle.checkedDrawable, toggle.drawable)
        // A gesture that turns into a scroll is cancelled: the state stays.
        touch(toggle, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)
        assertTrue(toggle.isChecked)

        // Built in code, without attributes, it switches as well.
        val plain = PUIButtonToggle(context)
        touch(plain, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        assertTrue(plain.isChecked)
    }

    /**
     * Each action becomes its own event at the view's origin with zero times, sent through
     * dispatchTouchEvent so that the view's own touch handling runs.
     */
    private fun touch(v: View, vararg actions: Int) = actions.forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }

    @Test
    fun tagTypeSetsItsIcon() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.type, "DATE")
            .addAttribute(R.attr.drawableColor, "@color/ralbetiaColor2Error")
            .build()
        val tag = PUITextviewTag(context, attrs)

        assertEquals(TagType.DATE, tag.type)
        // The colour reference is kept as the resource id, not resolved to a colour value.
        assertEquals(R.color.ralbetiaColor2Error, tag.iconTint)
        // compoundDrawables lists left, top, right and bottom, so index 0 is the icon placed
        // before the text.
        assertSame(tag.icon, tag.compoundDrawables[0])
    }

    @Test
    fun informationBannerInflatesItsLayout() {
        val banner = PUIBannerInformation(context, Robolectric.buildAttributeSet().build())
        banner.initBannerText("Info")

        assertEquals("Info", banner.findViewById<PUITextviewPopupTitle>(R.id.tv_banner_message).text.toString())
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.imageView_close_banner).visibility)
        // With only a message set, the close icon shows and the link stays hidden.
        assertEquals(View.GONE, banner.findViewById<View>(R.id.tv_banner_link).visibility)
    }
}
