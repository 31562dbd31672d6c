/*
 * Provides a list-backed RecyclerView adapter; subclasses only create the view holders. Item
 * listeners and bind callbacks are applied once per holder inside onCreateViewHolder, not on every
 * bind, so they must be set before holders are created. onBindViewHolder only hands the item at
 * the position to the holder's bind, which records it as currentItem.
 */
package io.github.symevan.totem.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseAdapter<T>.BaseViewHolder>() {
    protected var mItemList: MutableList<T> = mutableListOf()

    protected var mItemClickListener: ((BaseAdapter<T>.BaseViewHolder) -> Unit)? = null
    protected var mItemLongClickListener: ((BaseAdapter<T>.BaseViewHolder) -> Boolean)? = null
    protected var mItemBindViewListenerList = mutableListOf<(BaseAdapter<T>.BaseViewHolder) -> Unit>()

    /**
     * Property initializers run in declaration order, and this register adds a bind listener in
     * its init, so it relies on mItemBindViewListenerList being created above it.
     */
    val itemEventRegister: IAdapterItemEventRegister<T> = AdapterItemEventRegister(this)

    open fun setItemList(itemList: MutableList<T>) {
        // The given list is kept by reference, so addItem and removeItem later change the caller's
        // list too.
        mItemList = itemList
        notifyDataSetChanged()
    }

    open fun addItem(item: T) {
        mItemList.add(item)
        // After the add, the new item sits at the last index: with three items, the size becomes 4
        // and position 3 is reported.
        notifyItemInserted(itemCount - 1)
    }

    open fun removeItem(item: T) {
        // Only the first equal item is removed; an absent item gives -1 and nothing changes.
        val index = mItemList.indexOf(item)
        if (index < 0) return
        mItemList.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * set item click listener for all item views.
     */
    fun setOnItemClickListener(onItemClickListener: (BaseAdapter<T>.BaseViewHolder) -> Unit) {
        mItemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: (BaseAdapter<T>.BaseViewHolder) -> Boolean) {
        mItemLongClickListener = onItemLongClickListener
    }

    /**
     * add callback while binding view in onCreateViewHolder.
     */
    fun addOnItemBindViewListener(onItemBindViewListener: (BaseAdapter<T>.BaseViewHolder) -> Unit) {
        mItemBindViewListenerList.add(onItemBindViewListener)
    }

    abstract fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder = onCreateBaseViewHolder(parent, viewType)
        bindItemListener(viewHolder)
        return viewHolder
    }

    protected open fun bindItemListener(viewHolder: BaseViewHolder) {
        // Bind listeners run before the root-view click and long-click listeners are set.
        mItemBindViewListenerList.forEach { it.invoke(viewHolder) }
        mItemClickListener?.run {
            viewHolder.view.setOnClickListener { invoke(viewHolder) }
        }
        mItemLongClickListener?.run {
            viewHolder.view.setOnLongClickListener { invoke(viewHolder) }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(mItemList[position])
    }

    override fun getItemCount(): Int = mItemList.size

    open inner class BaseViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        var currentItem: T? = null

        open fun bind(item: T) {
            currentItem = item
        }
    }
}
