package kz.calridex.radio

// Default content type for the schedule list: none.
internal object ScheduleDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all schedule rows share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
