/*
 * Shows a bus's plate and model in a layout inflated into the given parent, or a no-info message
 * when there is nothing to show. The constructor replaces whatever the parent held.
 * updateDriverInfo is the only public entry: it picks one of two states. Each state's helpers call
 * show() on their own TextViews and remove() on the other state's, so the two states are never
 * visible together.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.ralbetia.models.backend.PBusProfile
import io.ralbetia.padamvx.R
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

class RideDriverInfoView(private val context: Context, parent: ViewGroup) {

    /**
     * Inflated with attachToRoot false so that the init block can first clear the parent and then
     * add the view itself.
     */
    private val mView = LayoutInflater.from(context).inflate(R.layout.view_ride_driver_info, parent, false)

    init {
        parent.removeAllViews()
        parent.addView(mView)
    }

    private fun showDriverInfo(driverInfo: PBusProfile) {
        showDriverInfoPlate(driverInfo.plate)
        showDriverInfoModel(driverInfo.model)
    }

    private fun showDriverInfoPlate(busPlate: String) {
        mView.findViewById<TextView>(R.id.tv_driver_info_plate).show()
        initDriverPlateText(busPlate)
    }

    private fun showDriverInfoModel(busModel: String) {
        mView.findViewById<TextView>(R.id.tv_driver_info_model).show()
        initDriverInfoModelText(busModel)
    }

    private fun showNoDriverInfoView() {
        mView.findViewById<TextView>(R.id.tv_no_driver_info).show()
        initNoDriverInfoView()
    }

    private fun hideNoDriverInfoView() {
        mView.findViewById<TextView>(R.id.tv_no_driver_info).remove()
    }

    private fun hideDriverInfo() {
        mView.findViewById<TextView>(R.id.tv_driver_info_plate).remove()
        mView.findViewById<TextView>(R.id.tv_driver_info_model).remove()
    }

    private fun initNoDriverInfoView() {
        mView.findViewById<TextView>(R.id.tv_no_driver_info).text = context.getString(R.string.TEXT_NO_BUS_INFO)
    }

    private fun initDriverPlateText(busPlate: String) {
        mView.findViewById<TextView>(R.id.tv_driver_info_plate).text = busPlate
        mView.findViewById<TextView>(R.id.tv_driver_info_plate).setTextColor(ContextCompat.getColor(mView.context, R.color.ralbetiaColor2Black))
    }

    private fun initDriverInfoModelText(busModel: String) {
        mView.findViewById<TextView>(R.id.tv_driver_info_model).text = busModel
        mView.findViewById<TextView>(R.id.tv_driver_info_model).setTextColor(ContextCompat.getColor(mView.context, R.color.ralbetiaColor2Black))
    }

    fun updateDriverInfo(driverInfo: PBusProfile?) {
        // Only the plate decides the branch. A profile whose plate is "" gets the no-info message,
        // while a non-empty plate with an empty model still shows both lines.
        if (driverInfo != null && driverInfo.plate.length > 0) {
            hideNoDriverInfoView()
            showDriverInfo(driverInfo)
        } else {
            hideDriverInfo()
            showNoDriverInfoView()
        }
    }

}
