/*
 * Adds Context and Toast helpers: theme lookups that return drawable resource ids, night-mode and
 * debuggable checks, and short toasts. Every toast goes through fixBadTokenException before
 * show(), and the shown Toast is returned. On one API level, that function uses reflection to
 * replace the toast's internal handler, so a BadTokenException thrown while showing it is dropped.
 */
package io.github.symevan.totem.support

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import java.lang.reflect.Field

/**
 * 获取selectable控件背景
 */
val Context.selectItemBackground
    /**
     * resolveAttribute follows references in the current theme; if the attribute is not resolved,
     * resourceId stays 0.
     */
    inline get() = with(TypedValue()) {
        theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
        resourceId
    }

/**
 * 获取selectable控件背景borderless
 */
val Context.selectableItemBackgroundBorderless
    inline get() = with(TypedValue()) {
        theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, this, true)
        resourceId
    }

/**
 * 判断是否是暗黑模式
 */
val Context.isNightMode
    inline get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * 判断是否是调试模式
 */
val Context.isAppDebug
    /**
     * Infix and binds tighter than !=, so this tests whether FLAG_DEBUGGABLE is set.
     */
    inline get() = 0 != packageManager.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_DEBUGGABLE

/**
 * check permission
 */
fun Context.checkPermission(permission: String) =
    ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED

/**
 * toast
 */
fun Context.toast(message: CharSequence?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).fixBadTokenException().apply { show() }
fun Context.toast(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).fixBadTokenException().apply { show() }

/**
 * fix bad token exception
 */
fun Toast.fixBadTokenException(): Toast {
    // The patch applies only on API 25 (N_MR1); other versions get the Toast back unchanged.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1)
        return this
    try {
        val mTN: Field = Toast::class.java.getDeclaredField("mTN")
        mTN.isAccessible = true
        val mTNVar = mTN.get(this)
        val mHandlerField = mTN.type.getDeclaredField("mHandler")
        mHandlerField.isAccessible = true
        val mHandler = mHandlerField[mTNVar] as Handler
        // The replacement handler is bound to the caller's looper. A thread without a prepared
        // Looper fails here with IllegalStateException, which is not caught below.
        val looper = checkNotNull(Looper.myLooper()) {
            "Can't toast on a thread that has not called Looper.prepare()"
        }
        mHandlerField[mTNVar] = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                try {
                    // Messages are delegated to the original handler, and BadTokenException is
                    // discarded.
                    mHandler.handleMessage(msg)
                } catch (e: WindowManager.BadTokenException) {
                }
            }
        }
    } catch (e: IllegalAccessException) {
    } catch (e: NoSuchFieldException) {
    }
    // If the fields are missing or inaccessible, the toast is returned unpatched.
    return this
}
