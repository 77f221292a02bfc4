/*
 * Holds one schedule row: its time, title and highlight flag.
 */
package kz.calridex.radio

data class ScheduleItem(
    val time: String,
    val title: String,
    val isHighlight: Boolean = false
)
