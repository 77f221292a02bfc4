package kz.calridex.radio

private class IndexedItemTypeLambda(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned.
        items[index]
        // A null content type puts every item in one shared reuse pool.
        return null
    }
}
