/*
 * Holds the text, an optional link and tag, and the optional flag for one checkbox row.
 */
package io.ralbetia.padamvx.utils.formular

class CheckBoxForm(
        var checkboxText: String,
        var additionalLinkText: String? = null,
        var additionalLinkUrl: String? = null,
        var tagText: String? = null,
        var isOptional : Boolean
)
