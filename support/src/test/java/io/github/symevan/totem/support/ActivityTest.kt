/*
 * Checks the support module's Activity and Fragment helpers under Robolectric: content-view
 * lookup, light and dark bar appearance, lifecycle-bound flow collection, and lazily inflated view
 * bindings. TextBinding keeps the inflater it was made with, so the binding tests can tell which
 * LayoutInflater a delegate used. BoundFragment returns its delegate's binding root as its view.
 * The lifecycle test moves a controller through start, stop and destroy, idling the main looper
 * after each step so queued coroutine work runs before asserting.
 */
package io.github.symevan.totem.support

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An app's binding, built in code: a lone text, with the inflater that made it. */
class TextBinding(private val root: TextView, val inflater: LayoutInflater) : ViewBinding {
    override fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = TextBinding(TextView(inflater.context), inflater)
    }
}

class BoundFragment : Fragment() {
    /**
     * First read in onCreateView. The back-stack test expects a new binding each time the view is
     * recreated.
     */
    val binding by bindView(TextBinding::inflate)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        binding.root
}

@RunWith(RobolectricTestRunner::class)
class ActivityTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun contentViewIsTheContentRoot() {
        val view = View(activity)
        activity.setContentView(view)
        // contentView is expected to be the android.R.id.content container, which becomes the
        // direct parent of the set view.
        assertSame(activity.findViewById(android.R.id.content), activity.contentView)
        assertSame(activity.contentView, view.parent)
    }

    @Test
    fun barModesSetEachBarsAppearance() {
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        fun appearance() = listOf(bars.isAppearanceLightStatusBars, bars.isAppearanceLightNavigationBars)
        // Each call changes only its own bar, so the pair flips one entry at a time: status first,
        // then navigation.
        activity.statusBarLightMode()
        assertEquals(listOf(true, false), appearance())
        activity.navigationLightMode()
        assertEquals(listOf(true, true), appearance())
        activity.statusBarDarkMode()
        assertEquals(listOf(false, true), appearance())
        activity.navigationDarkMode()
        assertEquals(listOf(false, false), appearance())
    }

    @Test
    fun launchAndCollectInCollectsOnlyWhileStarted() {
        // Created but not started, so collection must not begin yet.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val flow = MutableStateFlow(1)
        val seen = mutableListOf<Int>()
        val job = flow.launchAndCollectIn(controller.get()) { seen += it }
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        idle()
        // Still empty while only created: the initial value 1 waits for start.
        assertEquals(emptyList<Int>(), seen)
        controller.start()
        idle()
        flow.value = 2
        idle()
        controller.stop()
        // Set while stopped. A StateFlow holds only its latest value, so 3 is collected once the
        // activity starts again.
        flow.value = 3
        idle()
        assertEquals(listOf(1, 2), seen)
        controller.start()
        idle()
        assertEquals(listOf(1, 2, 3), seen)
        // Destroying ends the lifecycle, and the collecting job is expected to complete with it.
        controller.stop().destroy()
        idle()
        assertTrue(job.isCompleted)
    }

    @Test
    fun activityBindViewInflatesOnceAndSetsTheContentView() {
        val binding = activity.bindView(TextBinding::inflate)
        // Lazy: every read returns the same instance.
        assertSame(binding.value, binding.value)
        assertSame(activity.layoutInflater, binding.value.inflater)
        // Reading the value also sets the binding root as the activity's content.
        assertSame(activity.contentView, binding.value.root.parent)
    }

    @Test
    fun fragmentBindViewInflatesFromTheFragmentsInflater() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BoundFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(fragment.view, fragment.binding.root)
        assertSame(fragment.layoutInflater, fragment.binding.inflater)

        val first = fragment.binding
        // Replacing the fragment on the back stack destroys its view. Popping the back stack
        // creates a new view, which must come with a new binding.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment())
            .addToBackStack(null).commit()
        host.supportFragmentManager.executePendingTransactions()
        host.supportFragmentManager.popBackStackImmediate()
        assertNotSame(first, fragment.binding)
        assertSame(fragment.view, fragment.binding.root)

        // A delegate used directly, outside a property, still returns one cached binding per
        // fragment view.
        val delegate = FragmentViewBindingDelegate(TextBinding::inflate)
        assertSame(delegate.getValue(fragment), delegate.getValue(fragment))
    }
}
