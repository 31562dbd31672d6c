/*
 * Gives activities and fragments lazy view-binding properties. The activity version inflates and
 * installs the layout on first read, while the fragment version defers every read to
 * FragmentViewBindingDelegate.
 */
package io.github.symevan.totem.support

import android.app.Activity
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

fun <VB : ViewBinding> Activity.bindView(
    inflater: (LayoutInflater) -> VB
): Lazy<VB> = lazy {
    // The layout is only set as the content view on the first read of value, so the binding must
    // be read for the screen to show it.
    val binding = inflater(layoutInflater)
    setContentView(binding.root)
    binding
}

fun <VB : ViewBinding> Fragment.bindView(
    inflater: (LayoutInflater) -> VB
): Lazy<VB> = FragmentViewBindingDelegate(inflater).let { delegate ->
    // Each read asks the delegate, so a recreated view gets a fresh binding.
    object : Lazy<VB> {
        override val value: VB get() = delegate.getValue(this@bindView)
        // Reports whether the delegate holds a binding now, not whether value was ever read.
        override fun isInitialized() = delegate.viewBinding != null
    }
}
