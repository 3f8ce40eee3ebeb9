package io.ralbetia.utils

import android.os.Handler
import android.os.Looper
import android.util.Base64

import io.ralbetia.api.PRestBuilder
import io.ralbetia.managers.log.RestAPICallLogger
import io.ralbetia.models.backend.PCaptcha

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * A class that is in charge of getting a simple captcha
 */

class CaptchaApi(logger: RestAPICallLogger? = null) {

    companion object {
        /** Base URL of the captcha service: a setting, so that a run can point it at another host. */
        var rootPath = "https://captcha-api.example/api/"
    }

    // The root url
    private val CAPTCHA_API_VERSION = "v1.0/"
    private val CAPTCHA_API_ROOT_PATH = "$rootPath$CAPTCHA_API_VERSION"
    private val CAPTCHA_SIMPLE_API_PATH = CAPTCHA_API_ROOT_PATH + "captcha/"
    /**
     * The %s is filled with the captcha id, giving captcha/audio/gtts/<id>.
     */
    private val CAPTCHA_AUDIO_API_PATH = CAPTCHA_API_ROOT_PATH + "captcha/audio/gtts/%s"

    // Taking a reference over the log (if set)
    private var APILogger: WeakReference<RestAPICallLogger>? = null

    // The timeout
    private val TIMEOUT: Long = 1000

    /**
     * The logger is held weakly, so calls made after it is collected simply go unlogged.
     */
    init {
        if (logger != null) {
            APILogger = WeakReference(logger)
        }
    }

    /**
     * Call to get the future captcha puzzle
     */
    fun getCaptcha(success: (PCaptcha) -> Unit, failure: (String, Int) -> Unit) {

        // Generating the url
        val url = CAPTCHA_SIMPLE_API_PATH

        // Initializing the request
        val handler = Handler(Looper.getMainLooper())
        PRestBuilder.initCall(
                PRestBuilder.HTTPVerb.GET, url, null, null,
                null, TIMEOUT, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Transport errors report -1 as the code, which no HTTP status uses.
                handler.post { failure(e.toString(), -1) }
            }

            override fun onResponse(call: Call, response: Response) {

                // Getting the response message
                val message = response.body()!!.string()

                // Updating UI
                handler.post {
                    // Only codes 200 to 206 count as success; any other status goes to failure
                    // with its HTTP code.
                    if (response.code() in 200..206) {  // 2xx
                        val jsonResponse = JSONObject(message)
                        success(PCaptcha(jsonResponse))
                    } else {
                        failure(response.message(), response.code())
                    }
                }
            }

        })
    }

    /**
     * A method to get back the audio captcha
     * @params: captchaID the id of the captcha ot make a duplicated from
     * @params: success: the actual success where the raw data base-64 encoded will be handled
     * @return: Void (the success and failure return blocks will do the job)
     */
    fun getAudioCaptcha(captchaId: String, success: (String) -> Unit, failure: (String, Int) -> Unit) {
        // Generating the url
        val url = String.format(CAPTCHA_AUDIO_API_PATH, captchaId)
        // Initializing the request
        val handler = Handler(Looper.getMainLooper())

        // The device language is sent so the spoken captcha matches the user's locale.
        val requestBuilder = Request.Builder().addHeader("Accept-Language", Locale.getDefault().getLanguage()).url(url)
        PRestBuilder.initCall(PRestBuilder.HTTPVerb.GET, requestBuilder, null,
                TIMEOUT, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { failure(e.toString(), -1) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Getting the response message
                val message = response.body()!!.bytes()
                // Updating UI
                handler.post {
                    if (response.code() in 200..206) {  // 2xx
                        // The audio is returned as a data URI, so it can be played without writing
                        // a file.
                        success("data:audio/amr;base64,${ Base64.encodeToString(message, Base64.DEFAULT)}")
                    } else {
                        failure(response.message(), response.code())
                    }
                }
            }

        })
    }

}
