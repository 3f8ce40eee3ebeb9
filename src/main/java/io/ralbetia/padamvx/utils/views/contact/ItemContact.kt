/*
 * Plain value holder for one contact row: a tag, an optional icon and a title.
 */
package io.ralbetia.padamvx.utils.views.contact

import android.graphics.drawable.Drawable

class ItemContact(val tag: String, val icon: Drawable?, val title: String)
