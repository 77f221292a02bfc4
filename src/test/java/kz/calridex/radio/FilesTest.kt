/*
 * Robolectric tests of file attachments against the real Node server. pick writes a 3000-byte file
 * to the cache, presses the paperclip and hands the file URI back as the picker's result through
 * Robolectric's shadow activity. That runs sendFile as a real pick would. The tests then check the
 * uploading placeholder, the server echo, the failure toasts and how the attachment opens.
 */
package kz.calridex.radio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    init {
        ChatServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun pick(name: String): File {
        // Bytes 0, 1, 2 and so on, wrapping as bytes do, give a download something concrete to
        // compare against.
        val file = File(rule.activity.cacheDir, name).apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        rule.onNodeWithText("📎").performClick()
        val activity = shadowOf(rule.activity)
        // The launched GetContent intent is taken from the shadow and answered with RESULT_OK and
        // the file URI.
        val intent = activity.nextStartedActivityForResult.intent
        activity.receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return file
    }

    /**
     * Only an echoed server message has a fileUrl, since the local placeholder is created without
     * one.
     */
    private fun waitForServerMessage() = rule.waitUntil(10_000) {
        rule.waitForIdle()
        rule.activity.messages.any { it.fileUrl != null }
    }

    @Test
    fun imageShowsPlaceholderThenComesBackAndOpensFullScreen() {
        rule.login("Фотограф")
        // Freezing the clock keeps the placeholder visible. advanceTimeByFrame then composes
        // exactly one frame.
        rule.mainClock.autoAdvance = false
        val file = pick("photo.png")
        rule.mainClock.advanceTimeByFrame()
        assertTrue(rule.activity.messages[0].isUploading)
        // An uploading message shows an indeterminate progress indicator.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        rule.mainClock.autoAdvance = true
        waitForServerMessage()
        // single() also proves the placeholder is gone once the echo arrives.
        val message = rule.activity.messages.single()
        assertEquals("photo.png", message.fileName)
        // The file fetched back from the server's URL must match the picked bytes exactly.
        assertArrayEquals(file.readBytes(), URL(message.fileUrl).readBytes())

        // Tapping the card, found by its time and a click action, opens the full-screen image.
        // Tapping the image closes it.
        rule.onNode(hasText(message.time) and hasClickAction()).performClick()
        rule.onNodeWithContentDescription("Изображение").performClick()
        rule.onNodeWithContentDescription("Изображение").assertDoesNotExist()
    }

    @Test
    fun withoutConnectionPlaceholderGoesAndToastShows() {
        rule.login("Без связи")
        // Disconnecting before the pick makes sendFile pass a null socket.
        rule.activity.socket.disconnect()
        pick("offline.png")
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Нет соединения с сервером" }
        assertTrue(rule.activity.messages.isEmpty())
    }

    @Test
    fun unreadableFileRemovesPlaceholderWithToast() {
        rule.login("Ошибка")
        // The file is deleted right after the pick, so reading it for the upload fails.
        pick("gone.png").delete()
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Не удалось загрузить файл" }
        assertTrue(rule.activity.messages.isEmpty())
    }

    @Test
    fun audioFileIsMarkedAndOpensWithViewer() {
        rule.login("Меломан")
        pick("song.mp3")
        waitForServerMessage()
        rule.onNodeWithText("Аудио", substring = true).assertExists()
        // Tapping the file name must start ACTION_VIEW on the message's fileUrl.
        rule.onNodeWithText("song.mp3").performClick()
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(rule.activity.messages[0].fileUrl, started.dataString)

        // A literal "null" name falls back to the URL, so the row shows "b.mp3" and is counted as
        // audio.
        rule.activity.messages.add(0, ChatMessage(name = "Б", text = "", fileName = "null", fileUrl = "http://h/uploads/b.mp3"))
        rule.onNodeWithText("b.mp3").assertExists()
        assertEquals(2, rule.onAllNodesWithText("Аудио", substring = true).fetchSemanticsNodes().size)
    }
}
