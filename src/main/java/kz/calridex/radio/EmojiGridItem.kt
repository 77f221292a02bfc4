/*
 * Draws one emoji cell of a lazy grid from a shared item list; a tap builds and runs
 * AppendEmojiAction with that cell's emoji and the message text state.
 */
package kz.calridex.radio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EmojiGridItem(
    private val items: List<Any>,
    private val messageText: MutableState<String>,
) {
    /**
     * Lets the grid's item content call this object directly with an index.
     */
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) = Content(index)

    @Composable
    private fun LazyGridItemScope.Content(index: Int) {
        // Every item must be a String, or this cast throws ClassCastException.
        val emoji = items[index] as String
        // Keyed on the emoji, so the click lambda is reused across recompositions until the cell
        // shows a different emoji.
        val onClick = remember(
            emoji
        ) {
            {
                AppendEmojiAction(
                    emoji,
                    messageText
                )()
            }
        }

        Box(
            modifier = Modifier
                .size(40.dp)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = emoji,
                fontSize = 22.sp
            )
        }
    }
}
