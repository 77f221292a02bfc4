/*
 * Draws a chat message's text in white at 14 sp, with 10 dp horizontal and 6 dp vertical padding;
 * because it extends ColumnScope, it can only be called inside a Column.
 */
package kz.calridex.radio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.ChatMessageText(msg: ChatMessage) {
    Text(
        text = msg.text,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 14.sp
    )
}
