/*
 * Lays out one message card's contents top to bottom in the caller's column: a header row, then an
 * optional reply preview, an optional attachment row and optional text. Each section after the
 * header appears only when its data is present. Taps are passed to action objects built from the
 * shared message list, coroutine scope, list state and context, so this composable keeps no state
 * of its own.
 */
package kz.calridex.radio

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * The inside of a message card: name and time, the reply preview, the file row and the text.
 * fileName and fileUrl come normalised by ChatMessageItem, never null and maybe "".
 */
@Composable
fun ColumnScope.ChatMessageBody(
    message: ChatMessage,
    messages: List<ChatMessage>,
    scope: CoroutineScope,
    listState: LazyListState,
    fileName: String,
    fileUrl: String,
    context: Context,
    isOwnMessage: Boolean
) {
    // The header puts the name at the start and the time at the end, because of SpaceBetween.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 10.dp, top = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Admin names get a different colour from everyone else's.
        Text(
            text = message.name,
            color = if (message.isAdmin) Color(0xFFFFB800) else Color(0xFF62A0FF),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        // The time can be empty, and then only the name shows.
        if (message.time.isNotEmpty()) {
            Text(text = message.time, color = Color(0xAAFFFFFF), fontSize = 10.sp)
        }
    }

    // Tapping the preview runs a ScrollToReplyAction, which gets the full list and the list state
    // it needs to move the chat.
    message.replyTo?.let { reply ->
        ReplyPreview(
            reply,
            ScrollToReplyAction(messages, scope, message, listState),
            Modifier.fillMaxWidth().padding(start = 10.dp, end = 10.dp, top = 4.dp)
        )
    }

    // The attachment row shows when either the name or the URL is non-empty.
    if (fileName.isNotEmpty() || fileUrl.isNotEmpty()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp, top = 4.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(if (isOwnMessage) Color(0xFF2A75F3) else Color(0xFF1C1D2B))
                .clickable(onClick = OpenAttachmentAction(message, fileUrl, context))
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // isAudio judges by the file ending, so "song.mp3" gets the note icon and "a.png" gets
            // the document icon.
            Text(text = if (message.isAudio()) "🎵" else "📄", fontSize = 20.sp)
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                Text(
                    text = fileName.ifEmpty { fileUrl.substringAfterLast('/') },
                    color = Color.White,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The subtitle joins "Аудио" and the size with " · ", for example "Аудио · 12 KB".
                // A null part is dropped, and when both are missing the text is empty.
                Text(
                    text = listOfNotNull(if (message.isAudio()) "Аудио" else null, message.fileSize)
                        .joinToString(" · "),
                    color = Color(0xAAFFFFFF),
                    fontSize = 10.sp
                )
            }
        }
    }

    // A message that is only a file shows no text block.
    if (message.text.isNotEmpty()) {
        ChatMessageText(message)
    }
}
