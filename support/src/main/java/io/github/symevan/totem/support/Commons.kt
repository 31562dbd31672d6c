/*
 * Makes random ARGB colour ints from one shared Random, seeded with the clock on first use.
 */
package io.github.symevan.totem.support

import java.util.Random

private val colorRandom by lazy {
    Random(System.currentTimeMillis())
}

/**
 * 随机颜色
 */
fun randomColor(isAlpha: Boolean = false): Int
        = if (isAlpha) {
    // Alpha sits in bits 24–31 and ranges 0–254; RGB ranges 0 to 0xfffffe.
    colorRandom.nextInt(255) shl (6 * 4) or colorRandom.nextInt(0xffffff)
} else {
    0xff shl (6 * 4) or colorRandom.nextInt(0xffffff)
}
