/*
 * Declares the ways the app calls its Ralbetia backend, which differ in how request context is
 * passed: a parameters object, explicit token, user type, domain, territory and version fields, or
 * nothing at all. The overloads with JSONObject callbacks also take an optional coroutine
 * dispatcher and give failure a nullable error object. The one overload with a body adapts the
 * Failure type onto the first overload and needs no implementation.
 */
package io.ralbetia.api.ralbetiaAPICallBuilder

import io.ralbetia.api.Failure
import io.ralbetia.api.PRestBuilder
import io.ralbetia.core.RalbetiaUserType
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONObject

interface RalbetiaAPICallBuilder {

    /**
     * Success receives the raw response text; failure gets only a message and a code.
     */
    fun ralbetiaCall(parameters : RalbetiaGeneralParameters, callType: PRestBuilder.HTTPVerb, functionName: String,
                  getParams: Map<String, Any>? = null, postParams: Map<String, Any>? = null,
                  success: (String) -> Unit, failure: (String, Int) -> Unit)

    /**
     * The older form under the names StripeAPI calls it with; its failure gets no error body.
     */
    fun ralbetiaCall(parameters: RalbetiaGeneralParameters, httpVerb: PRestBuilder.HTTPVerb, endPoint: String,
                  parametersBody: Map<String, Any>? = null, success: (String) -> Unit, failure: Failure) =
        ralbetiaCall(parameters, httpVerb, endPoint, null, parametersBody, success) { error, code -> failure(error, code, null) }

    fun ralbetiaCall(token: String? = null, callType : PRestBuilder.HTTPVerb, userType: RalbetiaUserType, domain : String, territory : String?,
                  appVersion : String, platformToken : String?, functionName: String,
                  getParams: Map<String, Any>?, postParams: Map<String, Any>?,
                  dispatcher: CoroutineDispatcher? = null,
                  success: (json: JSONObject) -> Unit, failure: (String, Int, JSONObject?) -> Unit)

    fun ralbetiaCall(callType: PRestBuilder.HTTPVerb, functionName: String, getParams : Map<String, Any>?, postParams : Map<String, Any>?,
                  dispatcher: CoroutineDispatcher?, success: (json: JSONObject) -> Unit, failure: (String, Int, JSONObject?) -> Unit)

    /**
     * Takes the same callbacks as the overload above, but is addressed by a path instead of a
     * function name.
     */
    fun ralbetiaCallV2(callType: PRestBuilder.HTTPVerb, path: String, getParams : Map<String, Any>?, postParams : Map<String, Any>?,
                    dispatcher: CoroutineDispatcher?, success: (json: JSONObject) -> Unit, failure: (String, Int, JSONObject?) -> Unit)
}
