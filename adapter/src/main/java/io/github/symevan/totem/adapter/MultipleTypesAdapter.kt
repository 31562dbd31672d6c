/*
 * Adapts a list of typed items, each choosing its view type through itemType, to view holders that
 * wrap a ViewBinding. RecyclerView passes that type to onCreateBaseViewHolder, which asks the
 * subclass's onCreateItemView for a binding. On bind, the holder records the item and forwards the
 * binding, item and position to the subclass's abstract bind.
 */
package io.github.symevan.totem.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * 具体实现时，需要注意以下几点：
 * 1. Item需要实现IMultipleTypeItem，getItemViewType返回其itemType；
 * 2. 需要在onCreateItemView里面创建不同type对应的ViewBinding，并在bind里面绑定数据。
 */
abstract class MultipleTypesAdapter : BaseAdapter<IMultipleTypeItem>(), IItemViewBindingInflater {

    private var mLayoutInflater: LayoutInflater? = null

    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The inflater is created once from the first parent's context and reused for all later
        // holders.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        val viewBinding = onCreateItemView(mLayoutInflater!!, parent, viewType)
        return MultipleTypeViewHolder(viewBinding)
    }

    override fun getItemViewType(position: Int): Int {
        return mItemList[position].itemType
    }

    @Suppress("UNCHECKED_CAST")
    protected inline fun <reified VB : ViewBinding> getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB {
        // Reads the concrete class's generic superclass and takes its second Class type argument;
        // the reified VB only types the result.
        val superClass = javaClass.genericSuperclass as ParameterizedType
        // The concrete class's direct superclass must be parameterized with at least two class
        // arguments. Otherwise the cast or the lookup at index 1 throws.
        val vbClass = superClass.actualTypeArguments.filterIsInstance<Class<*>>()[1]
        val method = vbClass.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        )
        return method.invoke(null,  inflater, container, false) as VB
    }

    protected abstract fun bind(viewBinding: ViewBinding, item: IMultipleTypeItem, position: Int)

    private inner class MultipleTypeViewHolder(val viewBinding: ViewBinding): BaseViewHolder(viewBinding.root) {
        override fun bind(item: IMultipleTypeItem) {
            super.bind(item)
            bind(viewBinding, item, adapterPosition)
        }
    }
}
