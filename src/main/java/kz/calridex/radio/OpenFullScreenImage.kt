/*
 * Puts the message's URL into the full-screen image state, unless the message is uploading or the
 * URL is empty.
 */
package kz.calridex.radio

import androidx.compose.runtime.MutableState

class OpenFullScreenImage(
    private val msg: ChatMessage,
    private val fUrl: String,
    private val fullScreenImageUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (!msg.isUploading && fUrl.isNotEmpty()) {
            fullScreenImageUrl.value = fUrl
        }
    }
}
