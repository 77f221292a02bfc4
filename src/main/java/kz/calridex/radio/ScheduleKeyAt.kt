/*
 * Maps a list index to the key of the schedule item there.
 */
package kz.calridex.radio

internal class ScheduleKeyAt(
    val key: (ScheduleItem) -> Any,
    val items: List<ScheduleItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
