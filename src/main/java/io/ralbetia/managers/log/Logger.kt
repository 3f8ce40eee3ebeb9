/*
 * A thin pass-through to android.util.Log; a null tag is handed on unchanged.
 */
package io.ralbetia.managers.log

import android.util.Log

/**
 * Logcat writer used across the SDK and the app: v for traces, e for errors.
 */
object Logger {
    fun v(tag: String?, message: String) {
        Log.v(tag, message)
    }

    fun e(tag: String?, message: String) {
        Log.e(tag, message)
    }
}
