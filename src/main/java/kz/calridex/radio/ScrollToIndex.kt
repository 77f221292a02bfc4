/*
 * Suspends while animating the list to the item at targetIndex.
 */
package kz.calridex.radio

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToIndex(listState: LazyListState, targetIndex: Int) {
    listState.animateScrollToItem(targetIndex)
}
