package io.github.symevan.totem.support

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Fragment ViewBinding 委托。
 */
class FragmentViewBindingDelegate<VB : ViewBinding>(
    val inflateFunc: (LayoutInflater) -> VB
) : LifecycleEventObserver {

    internal var viewBinding: VB? = null

    fun bindView(fragment: Fragment): VB {
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)
        return inflateFunc(fragment.layoutInflater)
    }

    /**
     * Inflates once and caches the result. After the view's ON_DESTROY clears the cache, the next
     * call inflates a fresh binding and registers this observer on the new view.
     */
    fun getValue(fragment: Fragment): VB =
        if (viewBinding == null) bindView(fragment).also { viewBinding = it }
        else viewBinding!!

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Drops the view reference so it is not held past destruction.
            viewBinding = null
        }
    }
}
