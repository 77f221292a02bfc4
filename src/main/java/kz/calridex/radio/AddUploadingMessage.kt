/*
 * Shows an uploading placeholder at the top of the chat, clears any reply target, then scrolls
 * there.
 */
package kz.calridex.radio

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal suspend fun addUploadingMessage(
    messages: MutableList<ChatMessage>,
    uploadingMsg: ChatMessage,
    listState: LazyListState,
    replyingToMessage: MutableState<ChatMessage?>
) {
    // The scroll runs after insertion, so item 0 is already this placeholder.
    messages.add(
        0,
        uploadingMsg
    )

    replyingToMessage.value = null

    listState.animateScrollToItem(0)
}
