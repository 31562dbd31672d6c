/*
 * Collects the flow in the owner's lifecycleScope, restarting whenever the lifecycle reaches
 * minActiveState and cancelling when it drops below.
 */
package io.github.symevan.totem.support

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** 以自身 lifecycle 自动订阅：STARTED 启动收集，STOPPED 自动取消。 */
inline fun <T> Flow<T>.launchAndCollectIn(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    crossinline action: suspend CoroutineScope.(value: T) -> Unit
): Job = owner.lifecycleScope.launch {
    // Suspends until the owner is destroyed, so the returned Job lasts that long.
    owner.repeatOnLifecycle(minActiveState) {
        // An action still running is cancelled with collection.
        collect { action(it) }
    }
}
