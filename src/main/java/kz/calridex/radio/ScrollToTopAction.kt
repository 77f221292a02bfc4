/*
 * Waits 100 ms, then animates the list to item 0; it must run inside a coroutine.
 */
package kz.calridex.radio

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

class ScrollToTopAction(
    private val listState: LazyListState
) {
    suspend fun run() {
        delay(100)
        listState.animateScrollToItem(0)
    }
}
