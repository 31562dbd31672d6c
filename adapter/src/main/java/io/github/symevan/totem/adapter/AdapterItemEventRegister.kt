/*
 * Attaches click and long-click callbacks to child views of each item, found by view id. The
 * callbacks live in two maps keyed by id. A bind listener added to the adapter applies them when a
 * view holder is created, so a callback registered later reaches only holders created after it.
 */
package io.github.symevan.totem.adapter

import android.view.View
import android.view.ViewGroup
import io.github.symevan.totem.support.Logcat

internal class AdapterItemEventRegister<T>(
    adapter: BaseAdapter<T>
) : IAdapterItemEventRegister<T> {

    private val mClickEventMap = mutableMapOf<Int, (BaseAdapter<T>.BaseViewHolder) -> Unit>()
    private val mLongClickEventMap = mutableMapOf<Int, (BaseAdapter<T>.BaseViewHolder) -> Boolean>()

    init {
        // Item views that are not a ViewGroup get no id-based listeners.
        adapter.addOnItemBindViewListener { viewHolder ->
            (viewHolder.view as? ViewGroup)?.apply {
                mClickEventMap.forEach { entry ->
                    findViewById<View>(entry.key)?.setOnClickListener { entry.value.invoke(viewHolder) }
                }
                mLongClickEventMap.forEach { entry ->
                    findViewById<View>(entry.key)?.setOnLongClickListener { entry.value.invoke(viewHolder) }
                }
            }
        }
    }

    override fun doOnClick(
        id: Int,
        doOnClick: (BaseAdapter<T>.BaseViewHolder) -> Unit) {
        // A second registration for the same id replaces the first.
        mClickEventMap[id] = doOnClick
        Logcat.d(message = "register click:id = $id $mClickEventMap")
    }

    override fun doOnLongClick(
        id: Int,
        doOnLongClick: (BaseAdapter<T>.BaseViewHolder) -> Boolean) {
        mLongClickEventMap[id] = doOnLongClick
    }
}
