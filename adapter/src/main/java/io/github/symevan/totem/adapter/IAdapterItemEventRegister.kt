/*
 * Lets callers attach click and long-click callbacks to item child views by view id.
 */
package io.github.symevan.totem.adapter

interface IAdapterItemEventRegister<T> {

    fun doOnClick(id: Int, doOnClick: (BaseAdapter<T>.BaseViewHolder) -> Unit)

    fun doOnLongClick(id: Int, doOnLongClick: (BaseAdapter<T>.BaseViewHolder) -> Boolean)
}
