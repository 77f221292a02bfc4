/*
 * Wraps an (index, item) key function so callers pass only the index.
 */
package kz.calridex.radio

private class IndexedItemKeyLambda(
    private val key: (Int, Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(index, items[index])
}
