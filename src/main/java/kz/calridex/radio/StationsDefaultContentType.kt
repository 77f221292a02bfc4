package kz.calridex.radio

// Default content type for the stations list: none.
internal object StationsDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all stations share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
