/*
 * Unit tests for how isImage and isAudio classify a message by its file name or URL ending, and
 * for getInitials.
 */
package kz.calridex.radio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatMessageRulesTest {
    /**
     * Only the two file fields vary, and the text is always empty.
     */
    private fun msg(fileName: String?, fileUrl: String?) =
        ChatMessage(name = "A", text = "", fileName = fileName, fileUrl = fileUrl)

    @Test
    fun imageAndAudioByEndingIgnoringCase() {
        assertTrue(msg("IMG.JPG", null).isImage())
        assertTrue(msg(null, "http://h/uploads/a.webp").isImage())
        assertFalse(msg("a.txt", null).isImage())
        assertFalse(msg(null, null).isImage())
        assertTrue(msg("Song.MP3", null).isAudio())
        assertTrue(msg("clip.mp4", null).isAudio())
        assertFalse(msg("a.png", null).isAudio())
    }

    @Test
    fun nameWinsOverUrlAndLiteralNullNameFallsBackToUrl() {
        assertFalse(msg("notes.txt", "http://h/a.png").isImage())
        assertTrue(msg("null", "http://h/a.png").isImage())
        assertTrue(msg("NULL", "http://h/a.mp3").isAudio())
        assertTrue(msg(null, "http://h/a.png").isImage())
    }

    @Test
    fun initialsOfFirstTwoWordsUpperCase() {
        assertEquals("ИП", getInitials("иван петров сидорович"))
        assertEquals("A", getInitials("  alex "))
        assertEquals("?", getInitials("   "))
    }
}
