/*
 * Robolectric UI tests of the chat tab against the real Node server. Each one launches
 * MainActivity through the compose rule, acts through the visible controls and then checks both
 * the screen and the activity's state. Server round trips are awaited with waitUntil and
 * waitForText.
 */
package kz.calridex.radio

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * The server is started before the rule launches the activity, so the socket can connect.
     */
    init {
        ChatServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The helper types into the field labelled "Сообщение" and presses send.
     */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction() and hasText("Сообщение")).performTextInput(text)
        rule.onNodeWithText("Отправить").performClick()
    }

    @Test
    fun sentTextComesBackFromServerAsOwnMessage() {
        rule.login("Алия")
        send("Привет из теста")
        rule.waitForText("Привет из теста")
        val message = rule.activity.messages[0]
        assertEquals("Алия", message.name)
        assertTrue(message.id.isNotEmpty() && message.time.isNotEmpty())
        rule.onNode(hasSetTextAction() and hasText("Сообщение")).assertExists()
    }

    @Test
    fun adminLoginChecksPasswordAndEmptyNameSendsNothing() {
        // An empty name with a password stops at the name check, and no admin_login is sent.
        rule.login("", "wrong-password")
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast())

        // The password typed earlier is still in the field because tempPass lives on the activity.
        rule.onNode(hasSetTextAction() and hasText("Имя")).performTextInput("Админ")
        rule.onNodeWithText("Войти").performClick()
        // waitForIdle inside the wait lets posted UI-thread callbacks such as the ack handler run.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Неверный пароль админа" }
        assertFalse(rule.activity.isAdminLoggedIn.value)
        rule.onNodeWithText("Пароль админа").assertExists()
    }

    @Test
    fun rightAdminPasswordMakesAdminAndIsSaved() {
        // The admin state must survive recreate() through shared preferences. The echoed message
        // must carry isAdmin.
        rule.login("Админ", ChatServer.ADMIN_PASSWORD)
        rule.waitUntil(10_000) { rule.waitForIdle(); rule.activity.isAdminLoggedIn.value }
        rule.onNodeWithText("Админ (админ)").assertExists()
        val prefs = rule.activity.getSharedPreferences("radio", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("saved_is_admin", false))
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Админ (админ)").assertExists()
        send("Сообщение админа")
        rule.waitForText("Сообщение админа")
        assertTrue(rule.activity.messages[0].isAdmin)
    }

    @Test
    fun emojiCellAppendsToText() {
        rule.onNode(hasSetTextAction() and hasText("Сообщение")).performTextInput("Ура")
        // The first click opens the grid, and 🔥 is then a grid cell.
        rule.onNodeWithText("😀").performClick()
        rule.onNodeWithText("🔥").performClick()
        rule.onNode(hasSetTextAction() and hasText("Ура🔥")).assertExists()
    }

    @Test
    fun replyIsSentWithTheMessage() {
        rule.login("Болат")
        send("Исходное сообщение")
        rule.waitForText("Исходное сообщение")
        // A long press opens the message actions dialog.
        rule.onNodeWithText("Исходное сообщение").performTouchInput { longClick() }
        rule.onNodeWithText("Ответить").performClick()
        rule.onNodeWithText("@Болат").assertExists()
        send("Ответ на него")
        rule.waitForText("Ответ на него")
        assertEquals(ReplyData("Болат", "Исходное сообщение"), rule.activity.messages[0].replyTo)
        // The reply bar is cleared on send, so this match comes from the new message's card.
        rule.onNodeWithText("@Болат").assertExists()
    }
}
