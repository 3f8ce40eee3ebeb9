/*
 * Success callback for confirming a booking comment: closes the loading and comment dialogs, saves
 * the comment on the activity's booking, shows a temporary success dialog, then updates the bottom
 * sheet.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride

import androidx.appcompat.app.AlertDialog

import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R

internal class ConfirmClickedSuccessHandler(
    private val loading: AlertDialog,
    private val activity: UpcomingRideActivity
) : (String) -> Unit {
    override fun invoke(comment: String) {
        loading.dismiss()
        activity.commentBookingDialog?.dismiss()
        activity.mBooking.comment = comment
        PUIKitToolbox.showSuccessTempDialog(
            activity,
            activity.getString(R.string.FLOW_HELPER_INDICATION)
        )
        // The comment is read back from the booking, so the sheet shows the value that was just
        // stored on it.
        activity.upcomingRideBottomSheet.updateBookingComment(comment = activity.mBooking.comment)
    }
}
