/*
 * A plain mutable holder of a name, url and tag.
 */
package io.ralbetia.models.frontend

class PServiceInformationItem(var name: String, var url: String, var tag: String)
