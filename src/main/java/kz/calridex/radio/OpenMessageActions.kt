/*
 * Opens the actions dialog by storing this message in the dialog state; it does nothing while the
 * message is uploading.
 */
package kz.calridex.radio

import androidx.compose.runtime.MutableState

class OpenMessageActions(
    private val msg: ChatMessage,
    private val messageActionsDialog: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        if (!msg.isUploading) {
            messageActionsDialog.value = msg
        }
    }
}
