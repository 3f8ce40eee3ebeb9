/*
 * Implements every call of RalbetiaAPICallBuilder by reporting failure at once with one fixed
 * message and the code 300, so success is never invoked and no request is made. The inherited
 * Failure-taking overload delegates to the first override here and fails the same way, with a null
 * error body.
 */
package io.ralbetia.api.ralbetiaAPICallBuilder

import io.ralbetia.api.PRestBuilder
import io.ralbetia.core.RalbetiaUserType
import io.ralbetia.core.interfaces.RalbetiaGeneralParameters
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONObject

/**
 * Each override ignores the parameters, the maps and the dispatcher; nothing is scheduled on the
 * dispatcher.
 */
class RalbetiaAPICallMocker(private val filesPath : String) : RalbetiaAPICallBuilder {
    companion object {
        private const val NOTHING_IMPLEMENT_ERROR = "c'est normal que ça te pète dans les chico tonton par ce qu'il n'y a rien d'implémenté dans la class RalbetiaAPICallMocker..."
        private const val FILE_NOT_FOUNDED_ERROR = "No json file founded"
        /**
         * Callers that branch on the failure code see 300 from every call here, never a server
         * status.
         */
        private const val FILE_NOT_FOUNDED_CODE = 300
    }

    override fun ralbetiaCall(
        parameters: RalbetiaGeneralParameters,
        callType: PRestBuilder.HTTPVerb,
        functionName: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        success: (String) -> Unit,
        failure: (String, Int) -> Unit
    ) {
        // Failure is reported synchronously, on the caller's thread, before ralbetiaCall returns.
        failure(NOTHING_IMPLEMENT_ERROR, FILE_NOT_FOUNDED_CODE)
    }

    override fun ralbetiaCall(
        callType: PRestBuilder.HTTPVerb,
        functionName: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        dispatcher: CoroutineDispatcher?,
        success: (json: JSONObject) -> Unit,
        failure: (String, Int, JSONObject?) -> Unit
    ) {
        // Gives a null error object, so callers that read error details from it must handle null.
        failure(NOTHING_IMPLEMENT_ERROR, FILE_NOT_FOUNDED_CODE, null)
    }

    override fun ralbetiaCallV2(
        callType: PRestBuilder.HTTPVerb,
        path: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        dispatcher: CoroutineDispatcher?,
        success: (json: JSONObject) -> Unit,
        failure: (String, Int, JSONObject?) -> Unit
    ) {
        // The V2 path is answered exactly like the function-name calls; the path is not read.
        failure(NOTHING_IMPLEMENT_ERROR, FILE_NOT_FOUNDED_CODE, null)
    }

    override fun ralbetiaCall(
        token: String?,
        callType: PRestBuilder.HTTPVerb,
        userType: RalbetiaUserType,
        domain: String,
        territory: String?,
        appVersion: String,
        platformToken: String?,
        functionName: String,
        getParams: Map<String, Any>?,
        postParams: Map<String, Any>?,
        dispatcher: CoroutineDispatcher?,
        success: (json: JSONObject) -> Unit,
        failure: (String, Int, JSONObject?) -> Unit
    ) {
        // The token, user type and domain are not read, and failure comes back before this call
        // returns.
        failure(NOTHING_IMPLEMENT_ERROR, FILE_NOT_FOUNDED_CODE, null)
    }
}
