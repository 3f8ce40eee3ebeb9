/*
 * Declares VXToolbox, an empty class with no members.
 */
package io.ralbetia.padamvx.utils

class VXToolbox
