package io.github.symevan.totem.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * All adapters that use MultipleTypesAdapter should implements this interface.
 */
interface IItemViewBindingInflater {
  /**
   * itemType is the view type that RecyclerView passes when it creates a holder.
   */
  fun onCreateItemView(inflater: LayoutInflater, parent: ViewGroup, itemType: Int): ViewBinding
}
