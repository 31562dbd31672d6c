/*
 * Lets a subclass fill one kind of row by giving only a binding callback. The binding class comes
 * from the subclass's type arguments and is inflated by reflection, with one inflater kept from
 * the first parent's context.
 */
package io.github.symevan.totem.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class SingleTypeAdapter<T, VB : ViewBinding> : BaseAdapter<T>() {
    private var mLayoutInflater: LayoutInflater? = null

    private inner class SingleTypeViewHolder(private val viewBinding: VB) : BaseViewHolder(viewBinding.root) {
        override fun bind(item: T) {
            super.bind(item)
            // Runs after the base bind and passes the holder's current adapterPosition.
            this@SingleTypeAdapter.bind(viewBinding, item, adapterPosition)
        }
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = mLayoutInflater
        val viewBinding: VB = if (inflater != null) {
            getViewBinding(inflater, parent)
        } else {
            mLayoutInflater = LayoutInflater.from(parent.context)
            getViewBinding(mLayoutInflater!!, parent)
        }
        return SingleTypeViewHolder(viewBinding)
    }

    // Resolves the binding class from the second class type argument and calls its static inflate(inflater, container, false).
    protected fun <VB : ViewBinding> getViewBinding(
            inflater: LayoutInflater,
            container: ViewGroup?): VB {
        // The cast needs a direct subclass with concrete type arguments, and the filter drops
        // parameterized ones, so index 1 is the binding only when T is a plain class.
        val params = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments.filterIsInstance<Class<*>>()
        val vbClass = params[1]
        val inflate = vbClass.getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java)
        // The receiver is null because inflate is static, and false leaves attaching the root to
        // the caller.
        return inflate.invoke(null, inflater, container, false) as VB
    }

    protected abstract fun bind(viewBinding: VB, item: T, position:Int)
}
