/*
 * Maps a list index to the key of the station string there.
 */
package kz.calridex.radio

internal class StationsKeyAt(
    val key: (String) -> Any,
    val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
