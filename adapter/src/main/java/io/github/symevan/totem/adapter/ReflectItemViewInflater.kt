package io.github.symevan.totem.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

class ReflectItemViewInflater(private val map: Map<Int, Class<out ViewBinding>>) : IItemViewBindingInflater {
    override fun onCreateItemView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        itemType: Int
    ): ViewBinding {
        // An itemType missing from the map throws NullPointerException here.
        val c = map[itemType]!!
        val m = c.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        )
        // Static inflate call. Passing false leaves attaching the view to RecyclerView.
        return m.invoke(null, inflater, parent, false) as ViewBinding
    }
}
