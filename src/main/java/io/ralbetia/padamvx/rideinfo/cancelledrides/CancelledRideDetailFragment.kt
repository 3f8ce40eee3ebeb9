/*
 * Shows the cancellation details of one booking, read from the fragment arguments, in one of three
 * panels: a driver no-show notice, the reason already given, or a form for sending a reason. When
 * no reason exists yet, the reasons are fetched from the API behind a loading dialog, and then the
 * form is built and its send button wired. A successful send writes the reason and comment into
 * the local booking and swaps the form for the reason view.
 */
package io.ralbetia.padamvx.rideinfo.cancelledrides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PBooking
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonPrimary
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.NewInstanceFragment
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class CancelledRideDetailFragment : NewInstanceFragment() {


    /**
     * Set in onViewCreated from the argument map and passed on to every panel builder.
     */
    private var mBooking: PBooking? = null
    /**
     * Assigned only in initCancellationForm, and only when a context exists; the send button's
     * listener reads it.
     */
    internal lateinit var cancellationForm: CancellationForm


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cancelled_ride_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments must hold a serializable HashMap under "extra-hashmap", and that map must hold
        // a PBooking under EXTRA_BOOKING_DETAILS.
        val hashMapArguments = arguments?.getSerializable("extra-hashmap") as HashMap<String, Any>

        mBooking = hashMapArguments[EXTRA_BOOKING_DETAILS] as PBooking

        initView(mBooking!!)

        setHasOptionsMenu(true)
    }

    private fun initView(booking: PBooking) {

        // Order matters: a booking cancelled by the driver shows the no-show panel even if it also
        // has a cancellation reason.
        when {
            booking.hasBeenCancelledByDriver() -> initCancelledByDriverFeedbackView()
            booking.hasCancelledReason() -> initCancellationInfo(booking)
            else -> loadCancellationReasons(booking)
        }
    }

    internal fun initCancellationInfo(booking: PBooking) {
        context?.let { _context ->
            requireView().findViewById<ConstraintLayout>(R.id.block_cancellation_reason).let { cancellationView ->
                CancellationInfoView(context = _context, parent = cancellationView, booking = booking)
            }
        }
        // Runs even when the context is null, so the reason block is shown and the form block
        // removed either way.
        showCancellationReason()
    }

    internal fun initCancellationForm(booking: PBooking, reasons: List<String>) {
        context?.let { _context ->
            requireView().findViewById<ConstraintLayout>(R.id.cancellation_form).let { cancellationView ->
                cancellationForm = CancellationForm(context = _context, parent = cancellationView, cancelationReasons = reasons)
            }
        }
        // Runs after the form is assigned, so the listener's use of cancellationForm finds it set
        // whenever a context was present.
        manageOnClickSend(booking)
        showCancellationForm()
    }

    private fun initCancelledByDriverFeedbackView() {
        context?.let { _context ->
            requireView().findViewById<ConstraintLayout>(io.ralbetia.padamvx.R.id.block_cancellation_by_driver).let { cancellationView ->
                val title = _context.getString(R.string.LABEL_NO_SHOW)
                val motive = _context.getString(R.string.TEXT_MOTIVE_NO_SHOW)
                // Fills the driver block with the fixed no-show label and motive text rather than
                // data from the booking.
                BookingCancellationFeedbackView(context = _context, parent = cancellationView, title = title, message = motive)
            }
        }
        // Show view
        requireView().findViewById<ConstraintLayout>(R.id.block_cancellation_by_driver).show()
    }

    private fun manageOnClickSend(booking: PBooking) {

        requireView().findViewById<PUIButtonPrimary>(R.id.btn_send).text = getString(R.string.ACTION_SEND)
        requireView().findViewById<PUIButtonPrimary>(R.id.btn_send).setOnClickListener {
            // The lambda is the success callback, so the local booking is changed only after the
            // server accepts the reason.
            cancellationForm.commentCancelledBooking(booking.id, cancellationForm.selectedReason, cancellationForm.comment, {
                // Update local booking info
                booking.userFeedback!!.cancellationReason = cancellationForm.selectedReason
                // A null comment leaves any existing comment in place; the view check skips the
                // refresh if the fragment's view is gone.
                if (cancellationForm.comment != null) booking.userFeedback!!.comment = cancellationForm.comment!!
                // Refresh Booking Cancellation View
                if (view != null) initCancellationInfo(booking)
            })
        }
    }

    private fun loadCancellationReasons(booking: PBooking) {
        val loading = context?.let {
            Toolbox.showLoadingDialog(context = it)
        }
        // The first lambda gets the reason list and the second the error message and code, and
        // each dismisses the loading dialog first.
        Ralbetia.api.getCancellationReasons({ reasons ->
            loading?.let { it.dismiss() }

            // Skips building the form if the view was destroyed while the request was pending.
            if (view != null) initCancellationForm(booking, reasons)
        }, { errorMsg, errorCode ->
            loading?.let { it.dismiss() }
            context?.let {
                Toolbox.showErrorDialog(context = it,
                        error = errorMsg,
                        negativeButtonText = it.getString(R.string.ACTION_OK))
            }
        })
    }

    /**
     * The form and reason blocks are toggled together so that only one of them is visible.
     */
    private fun showCancellationForm() {
        // Show cancellation form block
        requireView().findViewById<ConstraintLayout>(R.id.block_cancellation_form).show()
        // Hide cancellation reason block
        requireView().findViewById<ConstraintLayout>(R.id.block_cancellation_reason).remove()
    }

    private fun showCancellationReason() {
        // Show cancellation reason block
        requireView().findViewById<ConstraintLayout>(R.id.block_cancellation_reason).show()
        // Hide cancellation form block
        requireView().findViewById<ConstraintLayout>(R.id.block_cancellation_form).remove()
    }

    companion object {

        /**
         * Key under which the booking is stored in the argument map.
         */
        private const val EXTRA_BOOKING_DETAILS = "extra-booking-details"
    }

}
