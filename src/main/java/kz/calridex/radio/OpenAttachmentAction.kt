/*
 * Opens a message's attachment URL with an ACTION_VIEW intent, but only when the message is not
 * uploading and the URL is non-empty.
 */
package kz.calridex.radio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

class OpenAttachmentAction(
    private val msg: ChatMessage,
    private val fUrl: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        if (!msg.isUploading && fUrl.isNotEmpty()) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fUrl)))
            } catch (e: Exception) {
                Log.e("Chat", "Error opening file", e)
            }
        }
    }
}
