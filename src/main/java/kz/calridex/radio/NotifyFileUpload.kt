/*
 * Emits the file message when a socket exists and removes the temporary placeholder either way,
 * showing a short toast when there is no socket.
 */
package kz.calridex.radio

import android.content.Context
import android.widget.Toast

import io.socket.client.Socket

import org.json.JSONObject

internal fun notifyFileUpload(
    socket: Socket?,
    socketJson: JSONObject,
    messages: MutableList<ChatMessage>,
    context: Context,
    tempId: String
) {
    if (socket != null) {
        socket.emit(
            "message_with_file",
            socketJson
        )

        // Removal follows the emit at once, without waiting for any server reply.
        messages.removeAll {
            it.id == tempId
        }

    } else {
        messages.removeAll {
            it.id == tempId
        }

        Toast.makeText(
            context,
            "Нет соединения с сервером",
            Toast.LENGTH_SHORT
        ).show()
    }
}
