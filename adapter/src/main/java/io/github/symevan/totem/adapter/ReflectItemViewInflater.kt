/*
 * Creates item ViewBindings by reflection from a map of item type to binding class, calling that
 * class's static inflate(inflater, parent, false).
 */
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
        // An item type missing from the map throws a NullPointerException here.
        val vbClass = map[itemType]!!
        val method = vbClass.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        )
        return method.invoke(null, inflater, parent, false) as ViewBinding
    }
}
