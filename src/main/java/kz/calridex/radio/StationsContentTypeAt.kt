/*
 * Maps a list index to contentType of the station string there.
 */
package kz.calridex.radio

internal class StationsContentTypeAt(
    val contentType: (String) -> Any?,
    val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
