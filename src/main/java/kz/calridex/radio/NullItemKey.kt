/*
 * A key function that returns null for every item it gets.
 */
package kz.calridex.radio

internal object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
