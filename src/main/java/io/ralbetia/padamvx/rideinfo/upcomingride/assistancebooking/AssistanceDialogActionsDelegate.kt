/*
 * Declares an empty interface; implementing it requires no methods.
 */
package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking

interface AssistanceDialogActionsDelegate
