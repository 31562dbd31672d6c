package io.github.symevan.totem.support

import android.content.res.Resources
import android.util.TypedValue
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * dp non densityDpi. This density dependent.
 */
val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics
    )

/**
 * dp non densityDpi. This density dependent.
 */
val Int.dp: Float
    get() = this.toFloat().dp

/**
 * dp non densityDpi This density dependent.
 */
val Float.dpti: Int
    get() = this.dp.toInt()

/**
 * dp non densityDpi This density dependent.
 */
val Int.dpti: Int
    get() = this.dp.toInt()

/**
 * px to dp
 */
fun Int.pxToDp() = this.toFloat().pxToDp()

/**
 * px to dp
 */
fun Float.pxToDp(): Int {
    // System display metrics are used, not the context's, so a per-context density is ignored.
    val scale = Resources.getSystem().displayMetrics.density
    // Adding 0.5 rounds to nearest: at density 3.0, 46px gives 15.83 -> 15 and 47px gives 16.17 ->
    // 16.
    return (this / scale + 0.5f).toInt()
}

////////////////////////////////////////////////////////////////////////////////////////////////////
//                                     display formatter
////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * 小数点后精确位数
 */
fun Float.digits(n: Int = 2) = StringBuilder("0.").apply {
    // With n = 2 the pattern is "0.##", so 3.14159f formats as "3.14" and 1.0f as "1".
    for (i in 0 until n) {
        append("#")
    }
}.run {
    DecimalFormat("$this").apply {
        roundingMode = RoundingMode.HALF_UP
    }.format(this@digits)
}
