package kz.calridex.radio

// The message a reply points at, found again by its name and text.
data class ReplyData(
    val name: String,
    val text: String
)
