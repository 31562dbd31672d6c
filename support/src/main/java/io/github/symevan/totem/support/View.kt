/*
 * Adds visibility shortcuts and a click listener that drops repeated taps, using a view tag as the
 * lock.
 */
package io.github.symevan.totem.support

import android.view.View

/**
 * Default lock time in milliseconds, read when doOnClick is called, so a change affects only
 * listeners set up afterwards.
 */
var viewClickInterval: Long = 500

fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

// Ignores further clicks until the delay has passed
fun View.doOnClick(delay: Long = viewClickInterval, block: (View) -> Unit) {
    setOnClickListener {
        if (it.getTag(R.id.view_click_lock_tag_key) != true) {
            it.setTag(R.id.view_click_lock_tag_key, true)
            block(this)
            // With the default 500, a second tap 200 ms later is ignored, and the lock is cleared
            // at 500 ms.
            it.postDelayed(
                {
                    it.setTag(R.id.view_click_lock_tag_key, false)
                },
                delay
            )
        }
    }
}
