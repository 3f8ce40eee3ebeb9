/*
 * Plain value holder for one contact term row: a tag and a title.
 */
package io.ralbetia.padamvx.utils.views.contact

class TermContact(val tag: String, val title: String)
