/*
 * Gates Android log calls behind five per-level flags, all off until option enables them, so
 * nothing is written by default. Calls that omit a tag get one from the call stack through getTag,
 * which names the calling class.
 */
package io.github.symevan.totem.support

import android.os.Build
import android.util.Log
import java.util.regex.Pattern

object Logcat {

    /**
     * Each level starts disabled; a message is only passed to Log once its flag is turned on.
     */
    private var verbose: Boolean = false
    private var debug: Boolean = false
    private var info: Boolean = false
    private var warn: Boolean = false
    private var error: Boolean = false

    fun option(
        verbose: Boolean = false,
        debug: Boolean = false,
        info: Boolean = false,
        warn: Boolean = false,
        error: Boolean = false
    ) {
        Logcat.verbose = verbose
        Logcat.debug = debug
        Logcat.info = info
        Logcat.warn = warn
        Logcat.error = error
    }

    /**
     * Sets every level to one value, so option(true) enables all five.
     */
    fun option(all: Boolean = false) {
        option(all, all, all, all, all)
    }

    /**
     * The default tag is worked out from the stack before the level check, even when the message
     * is then dropped.
     */
    fun v(tag: String = getTag(), message: String) {
        if (verbose) Log.v(tag, message)
    }

    fun d(tag: String = getTag(), message: String) {
        if (debug) Log.d(tag, message)
    }

    fun i(tag: String = getTag(), message: String) {
        if (info) Log.i(tag, message)
    }

    fun w(tag: String = getTag(), message: String) {
        if (warn) Log.w(tag, message)
    }

    fun e(tag: String = getTag(), message: String) {
        if (error) Log.e(tag, message)
    }

    // Derives the simple class name of the calling class, without anonymous-class suffixes
    private fun getTag(): String {
        // Index 2 skips getTag itself and the frame that computes the default tag, reaching the
        // code that called the logging method.
        val stackTrace = Throwable().stackTrace
        check(stackTrace.size >= 3) { "Don't have enough elements. Are you using proguard?" }
        var tag = stackTrace[2].className

        // Strips trailing anonymous-class numbers: "com.app.MainActivity$1$2" becomes
        // "com.app.MainActivity", then the package is cut to leave "MainActivity"; a named nested
        // class such as "$Inner" is kept.
        val m = Pattern.compile("(\\\$\\d+)+\$").matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }

        tag = tag.substring(tag.lastIndexOf(".") + 1)
        // Tags are limited to 23 characters before API 24
        return if (tag.length >= 24 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tag.substring(0, 23)
        } else tag
    }
}
