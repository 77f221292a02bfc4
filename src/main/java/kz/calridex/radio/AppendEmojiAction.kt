/*
 * When invoked, adds the fixed emoji string to the end of the current message text.
 */
package kz.calridex.radio

import androidx.compose.runtime.MutableState

class AppendEmojiAction(
    private val emoji: String,
    private val messageText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        messageText.value = messageText.value + emoji
    }
}
