package kz.calridex.radio

import android.net.Uri
import java.util.Locale

data class ChatMessage(
    val id: String = "",
    val name: String,
    val text: String,
    val time: String = "",
    val isAdmin: Boolean = false,
    val replyTo: ReplyData? = null,
    val fileName: String? = null,
    val fileUrl: String? = null,
    val fileSize: String? = null,
    val isUploading: Boolean = false,
    val localUri: Uri? = null
) {
    fun isImage(): Boolean {
        // A literal "null" name counts as no name, a literal "null" URL as an empty one
        val cleanName = if (fileName?.lowercase(Locale.ROOT) == "null") null else fileName
        val cleanUrl = if (fileUrl?.lowercase(Locale.ROOT) == "null") "" else fileUrl
        // The name wins over the URL; a null or literal "null" name falls back to fileUrl.
        val source = cleanName ?: cleanUrl ?: ""
        val lower = source.lowercase(Locale.ROOT)
        // Only the ending is checked, without regard to case, so "IMG.JPG" matches. With no name
        // or URL, this is false.
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
               lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".webp")
    }

    fun isAudio(): Boolean {
        // A literal "null" name counts as no name, a literal "null" URL as an empty one
        val cleanName = if (fileName?.lowercase(Locale.ROOT) == "null") null else fileName
        val cleanUrl = if (fileUrl?.lowercase(Locale.ROOT) == "null") "" else fileUrl
        val source = cleanName ?: cleanUrl ?: ""
        val lower = source.lowercase(Locale.ROOT)
        // ".mp4" counts as audio here.
        return lower.endsWith(".m4a") || lower.endsWith(".mp3") || lower.endsWith(".ogg") ||
               lower.endsWith(".wav") || lower.endsWith(".aac") || lower.endsWith(".mp4")
    }
}
