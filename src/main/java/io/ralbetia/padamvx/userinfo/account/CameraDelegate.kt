/*
 * Declares one callback, onClickCamera, that implementers supply for a camera click.
 */
package io.ralbetia.padamvx.userinfo.account

interface CameraDelegate {

    fun onClickCamera()
}
