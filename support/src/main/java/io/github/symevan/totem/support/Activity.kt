/*
 * Builds a WindowInsetsControllerCompat from the Activity's window and its android.R.id.content
 * view, then toggles whether the status bar or navigation bar is drawn with a light appearance.
 */
package io.github.symevan.totem.support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat

/**
 * 获取Activity根View.
 */
val Activity.contentView: View
    inline get() = this.findViewById<View>(android.R.id.content) as ViewGroup

/**
 * 设置状态栏高亮模式
 */
fun Activity.statusBarLightMode() {
    // A light appearance gives dark icons for a light bar background; each call gets a fresh
    // controller, so no state is kept between calls.
    WindowCompat.getInsetsController(window, contentView)
        .apply { isAppearanceLightStatusBars = true }
}
/**
 * 设置状态栏暗模式
 */
fun Activity.statusBarDarkMode() {
    WindowCompat.getInsetsController(window, contentView)
        .apply { isAppearanceLightStatusBars = false }
}

/**
 * 设置虚拟键高亮模式
 */
fun Activity.navigationLightMode() {
    WindowCompat.getInsetsController(window, contentView)
        .apply { isAppearanceLightNavigationBars = true }
}

/**
 * 设置虚拟键暗模式
 */
fun Activity.navigationDarkMode() {
    WindowCompat.getInsetsController(window, contentView)
        .apply { isAppearanceLightNavigationBars = false }
}
