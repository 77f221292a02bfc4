/*
 * Draws one chat message as a row in a lazy list and reports the user's taps by writing to state
 * holders the caller owns. ChatMessageItem reads the message at index from items and decides
 * whether it is the user's own by matching names. It cleans the file fields, then draws either an
 * image layout or a card whose content ChatMessageBody supplies. A long press puts the message
 * into messageActionsDialog, and a tap on a ready image puts its URL into fullScreenImageUrl. A
 * tap on a reply preview starts a coroutine in scope that scrolls listState to the quoted message
 * found in messages.
 */
package kz.calridex.radio

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Must run inside a lazy list item, and index must be valid for items, because items[index] throws
 * otherwise. Ownership decides the side of the row, the avatar's position and colour, and which
 * bubble corner gets the small radius.
 */
@Composable
fun LazyItemScope.ChatMessageItem(
    index: Int,
    items: List<ChatMessage>,
    senderName: MutableState<String>,
    messageActionsDialog: MutableState<ChatMessage?>,
    fullScreenImageUrl: MutableState<String?>,
    messages: List<ChatMessage>,
    scope: CoroutineScope,
    listState: LazyListState,
    context: Context,
    isAdminLoggedIn: MutableState<Boolean>
) {
    val message = items[index]
    // A blank senderName never counts as a match, so before the user has a name every message
    // shows on the left. The comparison ignores case, so "Alex" and "alex" are treated as the same
    // sender.
    val isOwnMessage = senderName.value.isNotBlank() && 
        message.name.equals(senderName.value, ignoreCase = true)
    
    // Генерация инициалов для аватара
    val initials = getInitials(message.name)
    
    // Проверка и нормализация fileName и fileUrl
    val fileName = run {
        // The literal text "null" in any case counts as a missing value, the same as null or
        // blank. The value is trimmed only after the check, so " photo.jpg " becomes "photo.jpg"
        // and "NULL" becomes "".
        val nameLower = message.fileName?.lowercase()
        if (nameLower != "null" && message.fileName != null && message.fileName.isNotBlank()) {
            message.fileName.trim()
        } else "" // Пустая строка вместо null для fileName
    }
    
    // Follows the same rules as fileName, so later code only has to test for an empty string.
    val fileUrl = run {
        val urlLower = message.fileUrl?.lowercase()
        if (urlLower != "null" && message.fileUrl != null && message.fileUrl.isNotBlank()) {
            message.fileUrl.trim()
        } else "" // Пустая строка вместо null для fileUrl
    }
    
    // Compact message row with avatar
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isOwnMessage) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Avatar for other people's messages
        if (!isOwnMessage) {
            // A 32dp circle; clip comes before background so the fill is round rather than square.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            // Other people's avatars take their colour from the message's own
                            // isAdmin flag.
                            message.isAdmin -> Color(0xFFFFB800) // Gold for admin
                            else -> Color(0xFF2A75F3) // Blue for users
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = initials,
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Keeps a 6dp gap between the avatar and the bubble; the own-message side puts the
            // same gap before its avatar.
            Spacer(modifier = Modifier.width(6.dp))
        }
        
        // The image layout needs a file name, a URL or an upload in progress. An image message
        // with none of these falls through to the plain card below.
        if (message.isImage() && (fileName.isNotEmpty() || fileUrl.isNotEmpty() || message.isUploading)) {
            // Max width for images
            val maxWidth = 280.dp
            
            // Image message: tap opens the image full screen, long press opens message actions
            Column(
                modifier = Modifier
                    .widthIn(max = maxWidth)
                    .combinedClickable(
                        onLongClick = remember(message) { { messageActionsDialog.value = message } },
                        onClick = remember(message, fileUrl) {
                            {
                                // The tap does nothing while an upload is running or when there is
                                // no URL, so the full-screen viewer never receives an empty
                                // address.
                                if (!message.isUploading && fileUrl.isNotEmpty()) {
                                    fullScreenImageUrl.value = fileUrl
                                }
                            }
                        }
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Name and time at top above image (outside bubble)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name colour follows the message's isAdmin flag and uses the same gold as
                    // the admin avatar.
                    Text(
                        text = message.name,
                        color = when {
                            message.isAdmin -> Color(0xFFFFB800)
                            else -> Color(0xFF62A0FF)
                        },
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The time is shown only when it is present, so a message with an empty time
                    // shows just the name.
                    if (message.time.isNotEmpty()) {
                        Text(
                            text = message.time,
                            color = Color(0xAAFFFFFF),
                            fontSize = 10.sp
                        )
                    }
                }
                
                // Reply preview (если есть)
                message.replyTo?.let { reply ->
                    // Scrolls the list to the message being replied to
                    val replyClickHandler = remember(message, scope, listState, messages) {
                        {
                            // The quoted message is found by exact name and text, and the first
                            // match wins. Among duplicates it scrolls to the earliest one, and it
                            // does nothing when nothing matches.
                            val targetIndex = messages.indexOfFirst {
                                it.name == reply.name && it.text == reply.text
                            }
                            // The index found in messages goes straight to animateScrollToItem, so
                            // it scrolls to that position in the list. The scroll is a suspend
                            // call, so it runs in the caller's scope.
                            if (targetIndex >= 0) {
                                scope.launch { listState.animateScrollToItem(targetIndex) }
                            }
                        }
                    }
                    // The preview fills the column's width and adds a 4dp gap above the image.
                    ReplyPreview(reply, replyClickHandler, Modifier.fillMaxWidth().padding(bottom = 4.dp))
                }
                
                // Image with fixed height, cropped to fill the width
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // During an upload the local URI is shown, so the picture appears before a
                    // remote URL exists. After the upload the cleaned fileUrl is used. The fixed
                    // 200dp height with Crop keeps every image the same height in the list.
                    AsyncImage(
                        model = if (message.isUploading) message.localUri else fileUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.Crop
                    )
                    // The overlay has the same size and clip as the image, so it covers exactly
                    // the picture with a half-transparent dark layer and a spinner.
                    if (message.isUploading) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color.Black.copy(alpha = 0.5f)),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                color = Color.White,
                                strokeWidth = 3.dp
                            )
                        }
                    }
                }
                
                // Text описание (если есть, под изображением)
                if (message.text.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    // The 4dp top corners sit close against the image above. At the bottom, the
                    // corner on the sender's side has a 2dp radius, the same rule as the plain
                    // card.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(
                            topStart = 4.dp,
                            topEnd = 4.dp,
                            bottomEnd = if (isOwnMessage) 2.dp else 14.dp,
                            bottomStart = if (isOwnMessage) 14.dp else 2.dp
                        ),
                        colors = CardDefaults.cardColors(
                            containerColor = if (isOwnMessage)
                                Color(0xFF1E53A3)
                            else
                                Color(0xFF252C3A)
                        )
                    ) {
                        Text(
                            text = message.text,
                            color = Color.White,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                }
            }
        } else {
            // Обычное сообщение в карточке
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.82f)
                    .combinedClickable(
                        onLongClick = remember(message) { { messageActionsDialog.value = message } },
                        onClick = {}
                    ),
                shape = RoundedCornerShape(
                    topStart = 14.dp,
                    topEnd = 14.dp,
                    bottomEnd = if (isOwnMessage) 2.dp else 14.dp,
                    bottomStart = if (isOwnMessage) 14.dp else 2.dp
                ),
                colors = CardDefaults.cardColors(
                    containerColor = if (isOwnMessage)
                        Color(0xFF1E53A3)
                    else
                        Color(0xFF252C3A)
                )
            ) {
                // The plain card takes 82% of the row width left after the avatar. Its content
                // comes from ChatMessageBody, which receives the cleaned fileName and fileUrl so
                // it does not repeat the null checks. The card has an empty onClick because
                // combinedClickable requires one; only a long press does anything.
                ChatMessageBody(
                    message = message,
                    messages = messages,
                    scope = scope,
                    listState = listState,
                    fileName = fileName,
                    fileUrl = fileUrl,
                    context = context,
                    isOwnMessage = isOwnMessage
                )
            }
        }
        
        // Avatar for own messages (after message)
        if (isOwnMessage) {
            // The own avatar's colour comes from isAdminLoggedIn, the current user's login state,
            // not from message.isAdmin.
            Spacer(modifier = Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(
                        if (isAdminLoggedIn.value) Color(0xFFFFB800) else Color(0xFF1E53A3)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = initials,
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The quoted message of a reply: a blue bar, "@name" and one line of its text; a tap runs onClick.
 * The caller's modifier gives its width and outer padding.
 */
@Composable
fun ReplyPreview(reply: ReplyData, onClick: () -> Unit, modifier: Modifier) {
    // The order of the modifiers matters. The clip comes before the background and clickable, so
    // the fill and ripple are rounded, and the padding comes last, so the padded area is also
    // tappable.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color.Black.copy(alpha = 0.3f))
            .clickable(onClick = onClick)
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 3x24dp vertical bar marks the block as a quote.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(24.dp)
                .background(Color(0xFF2A75F3))
        )
        Spacer(modifier = Modifier.width(4.dp))
        Column {
            // The author is shown with an "@" added in front of the name.
            Text(
                text = "@${reply.name}",
                color = Color(0xFF62A0FF),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
            // The quoted text is cut to one line with an ellipsis, so the preview stays short
            // however long the original message is.
            Text(
                text = reply.text,
                color = Color.White,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
