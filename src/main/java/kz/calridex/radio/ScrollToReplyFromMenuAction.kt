/*
 * Called from the menu, it finds the replied-to message as the first entry matching the replyTo's
 * name and text, then animates the list there.
 */
package kz.calridex.radio

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToReplyFromMenuAction(
    private val messages: List<ChatMessage>,
    private val scope: CoroutineScope,
    private val msg: ChatMessage,
    private val listState: LazyListState
) : () -> Unit {
    override fun invoke() {
        val targetIndex = messages.indexOfFirst {
            // If no entry matches, -1 comes back and no scroll starts; a null replyTo throws.
            it.name == msg.replyTo!!.name && it.text == msg.replyTo!!.text
        }
        if (targetIndex != -1) {
            scope.launch {
                listState.animateScrollToItem(targetIndex)
            }
        }
    }
}
