package io.github.symevan.totem.adapter

/**
 * All items that show in MultipleTypesAdapter should implements this interface.
 */
interface IMultipleTypeItem {
    /**
     * Used directly as the RecyclerView view type, so items with equal values share one layout.
     */
    val itemType: Int
}
