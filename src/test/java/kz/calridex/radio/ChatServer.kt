/*
 * Provides test support shared by the Robolectric UI tests: a once-per-JVM Node chat server
 * started from the stubs folder, plus two rule extensions. One fills in the login dialog and the
 * other waits for text. Test classes call start() in their init so the server is up before the
 * activity connects.
 */
package kz.calridex.radio

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.net.Socket

// Starts stubs/server.js once per test JVM, on the port of R.string.server_url, and stops it by
// its pid when the JVM ends.
object ChatServer {
    const val ADMIN_PASSWORD = "test-admin-password"

    /**
     * The lazy delegate makes the start happen once. The server gets up to 100 connection attempts
     * 100 ms apart, about 10 seconds in total, before failing.
     */
    private val process: Process by lazy {
        val builder = ProcessBuilder("node", "server.js").directory(File("stubs")).inheritIO()
        builder.environment()["ADMIN_PASSWORD"] = ADMIN_PASSWORD
        val started = builder.start()
        // The shutdown hook stops the node process even when tests fail.
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        repeat(100) {
            try {
                Socket("127.0.0.1", 3000).close()
                return@lazy started
            } catch (e: Exception) {
                Thread.sleep(100)
            }
        }
        error("the chat server stand-in did not start")
    }

    /**
     * Reading the property is what triggers the one-time start.
     */
    fun start() {
        process
    }
}

// Sets the sender name (and admin password) through the app's login dialog.
fun AndroidComposeTestRule<*, MainActivity>.login(name: String, password: String = "") {
    // Fields are found by their label text. The password is typed only when one is given.
    onNodeWithText("Указать имя").performClick()
    onNode(hasSetTextAction() and hasText("Имя")).performTextInput(name)
    if (password.isNotEmpty()) onNode(hasSetTextAction() and hasText("Пароль админа")).performTextInput(password)
    onNodeWithText("Войти").performClick()
}

/**
 * Matching by substring lets a message be found inside a longer node text. It waits up to 10
 * seconds.
 */
fun AndroidComposeTestRule<*, MainActivity>.waitForText(text: String) = waitUntil(10_000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}
