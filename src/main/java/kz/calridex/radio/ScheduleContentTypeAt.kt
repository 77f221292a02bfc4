/*
 * Maps a list index to contentType of the schedule item there.
 */
package kz.calridex.radio

internal class ScheduleContentTypeAt(
    val contentType: (ScheduleItem) -> Any?,
    val items: List<ScheduleItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
