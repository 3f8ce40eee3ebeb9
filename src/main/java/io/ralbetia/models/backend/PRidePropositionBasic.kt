/*
 * Adds only a factory to the on-demand proposition: any response that has a "sections" key, even
 * one holding null, is read as a fixed-line proposition.
 */
package io.ralbetia.models.backend

import io.ralbetia.models.backend.interfaces.PRideProposition
import org.json.JSONObject

/**
 * A proposition of an on-demand ride, as the searches answer them.
 */
class PRidePropositionBasic(json: JSONObject) : PDRTProposition(json) {
    companion object {
        /** A fixed line proposition when it comes in sections, else an on-demand one. */
        fun fromResponse(json: JSONObject): PRideProposition =
            if (json.has("sections")) PFixedLineProposition(json) else PRidePropositionBasic(json)
    }
}
