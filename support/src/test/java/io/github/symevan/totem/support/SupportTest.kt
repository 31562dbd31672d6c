/*
 * Exercises the support module's Context, View, number and logging helpers under Robolectric, one
 * helper group per test. The tests use the Robolectric application or a freshly set-up activity.
 * They change shared state on the fly, such as qualifiers, package flags, Logcat options and
 * viewClickInterval, so several clear or restore that state around their asserts. Expected values
 * are worked out from the configured density, the rounding rule and the elapsed main-looper time.
 */
package io.github.symevan.totem.support

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun themeLookupsGiveTheSelectableBackgrounds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = intArrayOf(android.R.attr.selectableItemBackground, android.R.attr.selectableItemBackgroundBorderless)
        val styled = activity.obtainStyledAttributes(attrs)
        // The helpers return the theme's resource ids for the two attributes, read here by index
        // in attrs order.
        assertEquals(styled.getResourceId(0, 0), activity.selectItemBackground)
        assertEquals(styled.getResourceId(1, 0), activity.selectableItemBackgroundBorderless)
        assertNotEquals(activity.selectItemBackground, activity.selectableItemBackgroundBorderless)
        styled.recycle()
    }

    @Test
    fun nightModeAndDebugFollowTheContext() {
        assertFalse(app.isNightMode)
        // Adding the night qualifier alone flips isNightMode.
        RuntimeEnvironment.setQualifiers("+night")
        assertTrue(app.isNightMode)

        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // isAppDebug follows only the FLAG_DEBUGGABLE bit on the package's own ApplicationInfo,
        // cleared here and set below.
        info.flags = info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertFalse(app.isAppDebug)
        info.flags = info.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertTrue(app.isAppDebug)
    }

    @Test
    fun checkPermissionIsTrueWhileNotGranted() {
        // The sense is inverted: checkPermission returns true while the permission is still
        // missing.
        assertTrue(app.checkPermission(Manifest.permission.CAMERA))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertFalse(app.checkPermission(Manifest.permission.CAMERA))
    }

    @Test
    fun toastsShowShortToasts() {
        val toast = app.toast("hello")
        assertSame(toast, ShadowToast.getLatestToast())
        assertEquals(Toast.LENGTH_SHORT, toast.duration)
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        // The resource-id overload shows the resolved string.
        app.toast(android.R.string.ok)
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast())
        // Returns the same toast, so the call can be chained.
        assertSame(toast, toast.fixBadTokenException())
    }

    @Test
    fun randomColorIsOpaqueUnlessAlphaIsAsked() {
        val opaque = List(200) { randomColor() }
        // Shifting right by 24 leaves only the alpha byte, 0 to 255.
        val alphas = List(200) { randomColor(isAlpha = true) ushr 24 }
        assertTrue(opaque.all { it ushr 24 == 0xff })
        // More than one distinct value across 200 draws shows the colour is random.
        assertTrue(opaque.distinct().size > 1)
        // With alpha asked for, none of 200 draws is fully opaque, and the alphas vary.
        assertTrue(alphas.all { it < 0xff } && alphas.distinct().size > 1)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun dimensionsUseTheSystemDensity() {
        // xxhdpi has density 3, so 10 dp is 30 px and 10.5 dp is 31.5 px. dpti gives 31 for 31.5,
        // dropping the fraction.
        assertEquals(30f, 10.dp, 0f)
        assertEquals(31.5f, 10.5f.dp, 0.001f)
        assertEquals(30, 10.dpti)
        assertEquals(31, 10.5f.dpti)
        // pxToDp divides by 3 and rounds to the nearest whole number: 46 gives 15.33, so 15, and
        // 47 gives 15.67, so 16.
        assertEquals(15, 46.pxToDp())
        assertEquals(16, 47f.pxToDp())
    }

    @Test
    fun digitsRoundsHalfUpAndDropsTrailingZeros() {
        // Uses two decimals by default: 3.14159 gives 3.14, and 0.125 rounds half up to 0.13. With
        // 3 digits, 1.0 prints as 1 because trailing zeros are dropped.
        assertEquals("3.14", 3.14159f.digits())
        assertEquals("0.13", 0.125f.digits())
        assertEquals("1", 1.0f.digits(3))
    }

    @Test
    fun logcatLogsOnlyTheLevelsTurnedOnUnderTheCallersClass() {
        ShadowLog.clear()
        // all = false turns every level off, so this error is not logged.
        Logcat.option(all = false)
        Logcat.e(message = "off")
        // Only debug and error are on, so the v, i and w calls are dropped.
        Logcat.option(debug = true, error = true)
        Logcat.v(message = "v")
        Logcat.d(message = "d")
        Logcat.i(message = "i")
        Logcat.w(message = "w")
        Logcat.e(message = "e")
        Logcat.option(all = true)
        // With every level on, an explicit tag replaces the caller's class name.
        Logcat.w(tag = "own", message = "w")
        // Entries without a tag go under the calling class's simple name, SupportTest.
        assertEquals(listOf(Log.DEBUG to "d", Log.ERROR to "e"), ShadowLog.getLogsForTag("SupportTest").map { it.type to it.msg })
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("own").single().type)
    }

    @Test
    fun goneAndVisibleSetVisibility() {
        val view = View(app)
        view.gone()
        assertEquals(View.GONE, view.visibility)
        view.visible()
        assertEquals(View.VISIBLE, view.visibility)
    }

    @Test
    fun doOnClickDropsTapsUntilTheDelayHasPassed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val given = View(activity)
        val byDefault = View(activity)
        activity.setContentView(given)
        activity.addContentView(byDefault, given.layoutParams)
        val clicks = mutableListOf<View>()
        // The tap results show the interval is taken when doOnClick is called. So 100 applies only
        // around the registration, and the value is restored to 500 afterwards.
        viewClickInterval = 100
        try {
            given.doOnClick(300) { clicks += it }
            byDefault.doOnClick { clicks += it }
        } finally {
            viewClickInterval = 500
        }
        // Each round clicks each view twice in quick succession, so the second click of each pair
        // falls inside its interval and is dropped.
        fun tap() = listOf(given, byDefault, given, byDefault).forEach { it.performClick() }
        tap()
        assertEquals(listOf(given, byDefault), clicks)
        // After 100 ms, byDefault (100 ms interval) accepts a click again. given (300 ms interval)
        // still drops both of its clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tap()
        assertEquals(listOf(given, byDefault, byDefault), clicks)
        // At 300 ms in total, both views accept one click each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        tap()
        assertEquals(listOf(given, byDefault, byDefault, given, byDefault), clicks)
    }
}
