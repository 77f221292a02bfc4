/*
 * Suspends while animating the list back to its first item, index 0.
 */
package kz.calridex.radio

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToStart(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
