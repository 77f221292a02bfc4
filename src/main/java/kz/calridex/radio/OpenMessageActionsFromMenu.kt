/*
 * Has the same effect as OpenMessageActions: it stores the message in the dialog state unless the
 * message is still uploading.
 */
package kz.calridex.radio

import androidx.compose.runtime.MutableState

class OpenMessageActionsFromMenu(
    private val msg: ChatMessage,
    private val messageActionsDialog: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        if (!msg.isUploading) {
            messageActionsDialog.value = msg
        }
    }
}
