/*
 * Drives the adapter library's list adapters inside a Robolectric activity, using bindings built
 * in code in place of inflated layouts. Each test gives an adapter to one RecyclerView through
 * show. show attaches the adapter and forces a full measure and layout, so holders exist. The test
 * then reads back the bound holders through holders and texts. Changes made to the items after
 * show need another layOut call before they appear among the children. The checks cover single and
 * multiple item types; adding, removing and replacing items; item and child-view clicks; and the
 * hooks run for each bound holder.
 */
package io.github.symevan.totem.adapter

import android.app.Activity
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import io.github.symevan.totem.support.Logcat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** An app's item binding, built in code: a text and a button with [BUTTON_ID]. */
class ItemBinding(private val root: LinearLayout, val text: TextView, val button: Button) : ViewBinding {
    override fun getRoot(): View = root

    companion object {
        /**
         * Id that the child-view tests use to find the button and to register listeners. It must
         * match the id set on the button in inflate.
         */
        const val BUTTON_ID = 0x7f0b0001

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemBinding {
            val text = TextView(inflater.context)
            val button = Button(inflater.context).apply { id = BUTTON_ID }
            // The text is added first and the button second, because texts() reads child 0 of an
            // item row as its text.
            val root = LinearLayout(inflater.context).apply { addView(text); addView(button) }
            if (attachToParent) parent?.addView(root)
            return ItemBinding(root, text, button)
        }
    }
}

/** A second item layout for the multi-type list: a lone text. */
class HeaderBinding(private val root: TextView) : ViewBinding {
    override fun getRoot(): View = root

    companion object {
        /**
         * Ignores parent and attachToParent, so a header root is never attached here.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            HeaderBinding(TextView(inflater.context))
    }
}

/**
 * Binds the position together with the item, so a text like "1:b" shows that both the item and its
 * index reached bind.
 */
class TextAdapter : SingleTypeAdapter<String, ItemBinding>() {
    override fun bind(viewBinding: ItemBinding, item: String, position: Int) {
        viewBinding.text.text = "$position:$item"
    }
}

/**
 * itemType chooses the layout through RowAdapter's map: 1 gives a header and 2 gives an item.
 */
data class Row(override val itemType: Int, val title: String) : IMultipleTypeItem

class RowAdapter : MultipleTypesAdapter() {
    /**
     * Maps each item type to the binding class to create for it. Types 1 and 2 are the only ones
     * the tests use.
     */
    private val inflater = ReflectItemViewInflater(mapOf(1 to HeaderBinding::class.java, 2 to ItemBinding::class.java))

    override fun onCreateItemView(inflater: LayoutInflater, parent: ViewGroup, itemType: Int) =
        this.inflater.onCreateItemView(inflater, parent, itemType)

    override fun bind(viewBinding: ViewBinding, item: IMultipleTypeItem, position: Int) {
        // Every item given to this adapter in the tests is a Row, so the cast holds.
        val title = (item as Row).title
        when (viewBinding) {
            is HeaderBinding -> (viewBinding.root as TextView).text = "header $title"
            is ItemBinding -> viewBinding.text.text = "item $title"
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    /**
     * Set up to the resumed state, so the RecyclerView set as its content can be measured and laid
     * out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val recyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(context)
        activity.setContentView(this)
    }

    private fun show(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
        layOut()
    }

    /**
     * Runs pending main-looper work first, so posted adapter updates land. It then measures and
     * lays out at a fixed 1000 by 5000 size, tall enough that every item in these short lists gets
     * a holder.
     */
    private fun layOut() {
        shadowOf(Looper.getMainLooper()).idle()
        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY)
        )
        recyclerView.layout(0, 0, 1000, 5000)
    }

    /** The holders of the shown items, leaving out the ones that animate away. */
    private fun holders() = (0 until recyclerView.childCount).map {
        // The cast lets the tests read view, currentItem and adapterPosition from each holder,
        // whatever its item type.
        @Suppress("UNCHECKED_CAST")
        recyclerView.getChildViewHolder(recyclerView.getChildAt(it)) as BaseAdapter<Any>.BaseViewHolder
    }.filter { it.adapterPosition != RecyclerView.NO_POSITION }

    /**
     * For an ItemBinding row it reads the first child, which is the text. For a HeaderBinding the
     * root itself is the text.
     */
    private fun texts() = holders().map {
        ((it.view as? LinearLayout)?.getChildAt(0) ?: it.view).let { view -> (view as TextView).text.toString() }
    }

    @Test
    fun singleTypeAdapterBindsEachItemIntoItsInflatedBinding() {
        // Each text carries its position, so order and index are checked together.
        show(TextAdapter().apply { setItemList(mutableListOf("a", "b", "c")) })
        assertEquals(listOf("0:a", "1:b", "2:c"), texts())
    }

    @Test
    fun multipleTypesAdapterPicksTheBindingByItemType() {
        show(RowAdapter().apply { setItemList(mutableListOf(Row(1, "top"), Row(2, "x"), Row(2, "y"))) })
        assertEquals(listOf("header top", "item x", "item y"), texts())
        // Holder view types are the Row itemType values, passed through unchanged.
        assertEquals(listOf(1, 2, 2), holders().map { it.itemViewType })
    }

    @Test
    fun addAndRemoveChangeTheShownListAndAnAbsentItemIsIgnored() {
        val adapter = TextAdapter().apply { setItemList(mutableListOf("a", "b", "a")) }
        show(adapter)
        adapter.addItem("c")
        // removeItem drops only the first "a", so [a, b, a] plus "c" becomes [b, a, c]. Removing
        // the absent "z" changes nothing.
        adapter.removeItem("a")
        adapter.removeItem("z")
        // Lays out again so the pending changes reach the shown children.
        layOut()
        assertEquals(listOf("b", "a", "c"), holders().map { it.currentItem })
    }

    @Test
    fun setItemListReplacesAShownListOfAnyLength() {
        val adapter = TextAdapter().apply { setItemList(mutableListOf("1", "2", "3", "4", "5")) }
        show(adapter)
        // Shrinks the list from five items to two, and the next step grows it to four, so
        // replacement is checked in both directions.
        adapter.setItemList(mutableListOf("x", "y"))
        layOut()
        assertEquals(listOf("0:x", "1:y"), texts())
        adapter.setItemList(mutableListOf("p", "q", "r", "s"))
        layOut()
        assertEquals(listOf("0:p", "1:q", "2:r", "3:s"), texts())
    }

    @Test
    fun itemClicksGetTheClickedHolder() {
        val clicked = mutableListOf<Any?>()
        show(TextAdapter().apply {
            // Listeners receive the holder, so they read the clicked item from currentItem.
            setOnItemClickListener { clicked += it.currentItem }
            // Returning true marks the long click as handled, which is what performLongClick
            // reports back below.
            setOnItemLongClickListener { clicked += "long ${it.currentItem}"; true }
            setItemList(mutableListOf("a", "b"))
        })
        holders()[1].view.performClick()
        assertTrue(holders()[0].view.performLongClick())
        assertEquals(listOf("b", "long a"), clicked)
    }

    @Test
    fun childViewClicksReachTheRegisteredIdAndAreLogged() {
        // Turns debug logging on, since the test expects one debug entry under the register's tag.
        Logcat.option(debug = true)
        ShadowLog.clear()
        val clicked = mutableListOf<Any?>()
        show(TextAdapter().apply {
            // Child-view listeners are keyed by view id, so they fire only for the button inside
            // each row.
            itemEventRegister.doOnClick(ItemBinding.BUTTON_ID) { clicked += it.currentItem }
            itemEventRegister.doOnLongClick(ItemBinding.BUTTON_ID) { clicked += "long ${it.currentItem}"; false }
            setItemList(mutableListOf("a", "b"))
        })
        holders()[1].view.findViewById<View>(ItemBinding.BUTTON_ID)!!.performClick()
        holders()[0].view.findViewById<View>(ItemBinding.BUTTON_ID)!!.performLongClick()
        // A click on the row itself adds nothing, because no item click listener is set here.
        holders()[0].view.performClick()
        assertEquals(listOf("b", "long a"), clicked)
        // The three clicks together must leave exactly one debug entry under this tag.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("AdapterItemEventRegister").single().type)
    }

    @Test
    fun bindHooksRunForEveryHolderCreated() {
        val hooked = mutableListOf<BaseAdapter<String>.BaseViewHolder>()
        show(TextAdapter().apply {
            addOnItemBindViewListener { hooked += it }
            setItemList(mutableListOf("a", "b", "c"))
        })
        // The hook must have run once per bound holder, in the same order as the shown children.
        assertEquals(holders(), hooked)
    }
}
