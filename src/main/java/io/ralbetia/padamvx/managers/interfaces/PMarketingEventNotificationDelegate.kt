/*
 * Two click callbacks with empty defaults, so implementers override only those they need.
 */
package io.ralbetia.padamvx.managers.interfaces

interface PMarketingEventNotificationDelegate {
	fun onClickCloseBanner() {}
	fun onClickNotificationView() {}
}
