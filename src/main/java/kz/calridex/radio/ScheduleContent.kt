/*
 * Composes one row of the schedule list. It folds the change state of the scope and index into a
 * dirty mask and asks the composer whether to run. It then either draws items[index] inside a
 * replace group with optional trace events, or skips to the group's end.
 */
package kz.calridex.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@OptIn(InternalComposeApi::class)
internal class ScheduleContent(
    val items: List<ScheduleItem>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Change flags for the scope and index parameters.
        var dirty = changed
        // Bits 2 and 4 hold the scope's state; when both are clear the caller gave none, so the
        // composer is asked and 4 (changed) or 2 (same) is set.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Same for index with bits 16 and 32; two unchanged parameters give dirty = 18.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The first argument is false only when dirty and 147 equals 146, that is bits 2, 16 and
        // 128 set and bit 1 clear; dirty = 18 masks to 18, so it is true.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // Throws IndexOutOfBoundsException unless index is in 0 until items.size.
            val item = items[index]
            composer.startReplaceGroup(922924726)
            sourceInformation(composer, "CN(item)*500@23911L624:MainActivity.kt#ajinrd")
            // Non-highlighted items get the bare Modifier, so then(outlineMod) adds nothing; the
            // outline comes after clip and background but before padding, so it hugs the rounded
            // edge.
            val outlineMod =
                if (item.isHighlight) {
                    Modifier.border(1.dp, Color(0xFF2A75F3).copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                } else {
                    Modifier
                }
            val content: @Composable () -> Unit = {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (item.isHighlight) Color(0xFF2A1B3D) else Color(0xFF1C1D2B))
                        .then(outlineMod)
                        .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // isHighlight also switches both text colors and makes the title Bold instead of
                // Medium.
                Text(
                    text = item.time,
                    color = if (item.isHighlight) Color(0xFF93C5FD) else Color.Gray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = item.title,
                    color = if (item.isHighlight) Color(0xFFE0F2FE) else Color.White,
                    fontSize = 14.sp,
                    fontWeight = if (item.isHighlight) FontWeight.Bold else FontWeight.Medium,
                )
            }
            }
            // Passes 0 as changed, so the row composes inside the replace group opened above.
            @Suppress("UNCHECKED_CAST")
            (content as (Composer, Int) -> Unit).invoke(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
