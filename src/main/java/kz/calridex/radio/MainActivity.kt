/*
 * Runs a three-tab radio screen whose chat tab talks to a socket.io server and uploads attachments
 * over HTTP to the same base URL. Chat state is held in Compose snapshot fields of the activity,
 * and incoming "message" events are pushed to the front of the list, which a reversed LazyColumn
 * draws with the newest at the bottom. Sending text never adds it locally: it reappears only when
 * the server echoes it with an id and a time. A file first gets a local uploading placeholder,
 * which is removed on failure and otherwise handed with the server's answer to notifyFileUpload.
 * onCreate restores the name, admin flag and password from shared preferences, and the login path
 * writes them back.
 */
package kz.calridex.radio

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

// The stations tab's tracks and the schedule tab's programmes.
val stationTracks = listOf(
    "Калридекс FM — Утренний рок",
    "Степной ветер — Акустика",
    "Алматы Ночью — Джаз",
    "Гитарный час — Инди"
)

/**
 * Only the evening entry is highlighted, and the others take the default of false.
 */
val scheduleItems = listOf(
    ScheduleItem("08:00", "Утреннее шоу"),
    ScheduleItem("12:00", "Дневной эфир"),
    ScheduleItem("18:00", "Вечерний чат в прямом эфире", isHighlight = true),
    ScheduleItem("22:00", "Ночной плейлист")
)

val emojis: List<Any> = listOf("😀", "😂", "😍", "😎", "😢", "🙏", "👍", "🔥", "🎉", "❤️", "🎸", "🎵")

// A received `message` event: what was sent, with id and time added by the server.
private fun JSONObject.toChatMessage() = ChatMessage(
    id = optString("id"),
    name = optString("name"),
    text = optString("text"),
    time = optString("time"),
    isAdmin = optBoolean("isAdmin"),
    replyTo = optJSONObject("replyTo")?.let { ReplyData(it.optString("name"), it.optString("text")) },
    fileName = optString("fileName", null),
    fileUrl = optString("fileUrl", null),
    fileSize = optString("fileSize", null)
)

/**
 * All fields are snapshot state, so any change made on the main thread recomposes the screen that
 * reads it.
 */
class MainActivity : ComponentActivity() {
    // The list is ordered newest first, with index 0 being the latest message. It is internal so
    // the tests can read and add to it.
    internal val messages = mutableStateListOf<ChatMessage>()
    // An empty or blank name means the user has not logged in yet. Sending or attaching then opens
    // the login dialog instead.
    internal val senderName = mutableStateOf("")
    internal val isAdminLoggedIn = mutableStateOf(false)
    // This is the saved admin password. It is copied into every outgoing message JSON.
    private val adminPass = mutableStateOf("")
    // This is what is typed in the dialog's password field. It lives on the activity, so it
    // survives closing and reopening the dialog.
    private val tempPass = mutableStateOf("")
    private val showLoginDialog = mutableStateOf(false)
    private val messageText = mutableStateOf("")
    private val replyingToMessage = mutableStateOf<ChatMessage?>(null)
    // This is the message whose action dialog is open. Null means the dialog is closed, and
    // fullScreenImageUrl below works the same way.
    private val messageActionsDialog = mutableStateOf<ChatMessage?>(null)
    private val fullScreenImageUrl = mutableStateOf<String?>(null)
    private val showEmoji = mutableStateOf(false)
    // It is assigned first thing in onCreate, before any code reads it.
    private lateinit var sharedPrefs: SharedPreferences
    // It is internal so FilesTest can disconnect it to simulate a lost connection.
    internal lateinit var socket: Socket

    // The saved values are restored before setContent, so the first frame already shows the stored
    // name and admin suffix.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPrefs = getSharedPreferences("radio", MODE_PRIVATE)
        senderName.value = sharedPrefs.getString("saved_name", "") ?: ""
        isAdminLoggedIn.value = sharedPrefs.getBoolean("saved_is_admin", false)
        adminPass.value = sharedPrefs.getString("saved_pass", "") ?: ""
        // server_url is also the base of the /upload URL, so chat and uploads go to one host.
        socket = IO.socket(getString(R.string.server_url))
        // The listener runs on the socket's own thread, so the insert is posted to the UI thread.
        // Snapshot lists must not be changed from there. Payloads that are not a JSONObject are
        // ignored.
        socket.on("message") { args ->
            val message = (args.firstOrNull() as? JSONObject)?.toChatMessage()
            if (message != null) runOnUiThread { messages.add(0, message) }
        }
        // Connecting after registering the listener means no early event is missed.
        socket.connect()
        setContent { MaterialTheme(colorScheme = darkColorScheme()) { RadioScreen() } }
    }

    // off() drops every listener first, so a late event cannot touch the destroyed activity's
    // list.
    override fun onDestroy() {
        socket.off()
        socket.disconnect()
        super.onDestroy()
    }

    // The JSON of a message from this user, with the reply target when replying.
    private fun messageJson(text: String) = JSONObject()
        .put("name", senderName.value)
        .put("text", text)
        .put("isAdmin", isAdminLoggedIn.value)
        .put("adminPass", adminPass.value)
        .put("replyTo", replyingToMessage.value?.let { JSONObject().put("name", it.name).put("text", it.text) })

    // Both the blank-text check and the name check return before anything is emitted.
    private fun sendMessage(scope: CoroutineScope, listState: LazyListState) {
        if (messageText.value.isBlank()) return
        // The typed text is kept, so it can be sent after the user picks a name.
        if (senderName.value.isBlank()) {
            showLoginDialog.value = true
            return
        }
        // Nothing is added locally here. The message appears once the server echoes it back
        // through the listener in onCreate.
        socket.emit("message", messageJson(messageText.value))
        messageText.value = ""
        // Clearing the reply target after sending means the next message is not a reply unless the
        // user picks one again.
        replyingToMessage.value = null
        // The scroll runs in a coroutine because this is called from a click handler.
        scope.launch { ScrollToTopAction(listState).run() }
    }

    // Shows the file at once as an uploading placeholder, uploads it, then sends the file message.
    private fun sendFile(uri: Uri, scope: CoroutineScope, listState: LazyListState) {
        // The "uploading-" prefix plus nanoTime marks a local id that can be found again to remove
        // the placeholder.
        val tempId = "uploading-" + System.nanoTime()
        // The display name comes from the content resolver first, then the URI's last path
        // segment, and finally the literal "file".
        val fileName = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
        // The socket JSON is built now because it reads messageText, which is cleared a few lines
        // below.
        val socketJson = messageJson(messageText.value)
        val uploadingMsg = ChatMessage(
            id = tempId,
            name = senderName.value,
            text = messageText.value,
            replyTo = replyingToMessage.value?.let { ReplyData(it.name, it.text) },
            fileName = fileName,
            isUploading = true,
            localUri = uri
        )
        // The input is cleared at once, while the caption survives in socketJson and uploadingMsg.
        messageText.value = ""
        scope.launch {
            // The placeholder is handed over before any network work, so it shows even while the
            // upload blocks.
            addUploadingMessage(messages, uploadingMsg, listState, replyingToMessage)
            // The blocking upload runs on the IO dispatcher. Any exception, including a non-2xx
            // status or an unreadable file, becomes null.
            val answer = withContext(Dispatchers.IO) {
                try {
                    upload(uri, fileName)
                } catch (e: Exception) {
                    null
                }
            }
            // Back on the main thread the code changes the snapshot list and shows a Toast, and
            // both need the main thread.
            withContext(Dispatchers.Main) {
                if (answer == null) {
                    // Failure removes the placeholder by its temporary id. FilesTest expects an
                    // empty list and the toast text.
                    messages.removeAll { it.id == tempId }
                    Toast.makeText(this@MainActivity, "Не удалось загрузить файл", Toast.LENGTH_SHORT).show()
                } else {
                    // The server's fileName, url and fileSize are copied into the caption JSON
                    // prepared before the upload.
                    socketJson.put("fileName", answer.getString("fileName"))
                        .put("fileUrl", answer.getString("url"))
                        .put("fileSize", answer.getString("fileSize"))
                    // A socket that is not connected is passed as null. FilesTest expects the
                    // toast "Нет соединения с сервером" and no messages left in that case.
                    notifyFileUpload(socket.takeIf { it.connected() }, socketJson, messages, this@MainActivity, tempId)
                }
            }
        }
    }

    // POST /upload of the chat server; its answer is {url, fileName, fileSize}.
    private fun upload(uri: Uri, fileName: String): JSONObject {
        // The whole file is read into memory before the request is built. A null stream or a read
        // error throws into sendFile's catch.
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // The multipart form carries one "file" part named after the display name.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, bytes.toRequestBody(contentResolver.getType(uri)?.toMediaTypeOrNull()))
            .build()
        // The upload URL is the chat server base plus "/upload".
        val request = Request.Builder().url(getString(R.string.server_url) + "/upload").post(body).build()
        // execute() blocks, which is why the caller runs this on Dispatchers.IO. use closes the
        // response even on the throw.
        OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("upload failed: HTTP ${response.code}")
            return JSONObject(response.body!!.string())
        }
    }

    // A name alone becomes the sender name; with a password the server checks it first.
    private fun login(name: String) {
        // Only the trimmed name is checked and stored. For example, "  Алия " becomes "Алия".
        val cleanName = name.trim()
        // An empty name only shows a toast and leaves the dialog open. ChatTest relies on that.
        if (cleanName.isEmpty()) {
            Toast.makeText(this, "Введите имя", Toast.LENGTH_SHORT).show()
        } else if (tempPass.value.isBlank()) {
            senderName.value = cleanName
            sharedPrefs.edit().putString("saved_name", cleanName).apply()
            showLoginDialog.value = false
        } else {
            // With a password, the server is asked over admin_login. The ack arrives on a socket
            // thread, so its handling is posted to the UI thread.
            socket.emit("admin_login", JSONObject().put("name", cleanName).put("password", tempPass.value.trim()), Ack { args ->
                runOnUiThread {
                    // ChatTest expects a wrong password to leave the dialog open with a toast. It
                    // expects a right one to set the admin flag and save it so it survives
                    // recreation.
                    AdminLoginResultHandler(
                        args, cleanName, sharedPrefs, this, senderName, tempPass, adminPass,
                        isAdminLoggedIn, showLoginDialog
                    ).run()
                }
            })
        }
    }

    @Composable
    private fun RadioScreen() {
        // The plain remember is not saved, so recreating the activity returns to the chat tab.
        val tab = remember { mutableIntStateOf(0) }
        Column(modifier = Modifier.fillMaxSize().background(Color(0xFF12131C))) {
            TabRow(selectedTabIndex = tab.intValue, containerColor = Color(0xFF1C1D2B), contentColor = Color.White) {
                listOf("Чат", "Станции", "Расписание").forEachIndexed { i, title ->
                    Tab(selected = tab.intValue == i, onClick = { tab.intValue = i }, text = { Text(title) })
                }
            }
            // Index 0 is the chat, 1 is the stations list, and any other index is the schedule.
            when (tab.intValue) {
                0 -> ChatTab()
                1 -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(stationTracks.size, contentType = StationsContentTypeAt(StationsDefaultContentType, stationTracks)) {
                        StationContent(stationTracks).invoke(this, it, currentComposer, 0)
                    }
                }
                else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(scheduleItems.size, contentType = ScheduleContentTypeAt(ScheduleDefaultContentType, scheduleItems)) {
                        ScheduleContent(scheduleItems).invoke(this, it, currentComposer, 0)
                    }
                }
            }
        }
    }

    @Composable
    private fun ChatTab() {
        // The same list state and scope are passed to sending, file picking and the reply-scroll
        // actions, so they all move this one list.
        val listState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        // GetContent delivers null when the picker is cancelled, and then nothing is sent.
        val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) sendFile(uri, scope, listState)
        }
        Column(modifier = Modifier.fillMaxSize()) {
            // The button opens the login dialog. Its label shows the name with " (админ)" for an
            // admin, for example "Админ (админ)".
            TextButton(onClick = { showLoginDialog.value = true }) {
                Text(
                    if (senderName.value.isBlank()) "Указать имя"
                    else senderName.value + if (isAdminLoggedIn.value) " (админ)" else ""
                )
            }
            // Index 0 is the newest message, shown at the bottom.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                state = listState,
                reverseLayout = true,
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Items are addressed by index into messages, so ChatMessageItem looks its message
                // up in the list it receives.
                items(messages.size) {
                    ChatMessageItem(
                        it, messages, senderName, messageActionsDialog, fullScreenImageUrl,
                        messages, scope, listState, this@MainActivity, isAdminLoggedIn
                    )
                }
            }
            // The reply bar shows while a reply target is set. Отмена clears it without sending
            // anything.
            replyingToMessage.value?.let { reply ->
                Row(
                    modifier = Modifier.fillMaxWidth().background(Color(0xFF1C1D2B)).padding(start = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("@${reply.name}", color = Color(0xFF62A0FF), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(reply.text, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    TextButton(onClick = { replyingToMessage.value = null }) { Text("Отмена") }
                }
            }
            if (showEmoji.value) {
                // The grid item is remembered together with messageText, so a tapped emoji is
                // appended to the current input. ChatTest expects "Ура" plus 🔥 to give "Ура🔥".
                val emojiGridItem = remember { EmojiGridItem(emojis, messageText) }
                // Cells are at least 40 dp wide, and the grid is fixed at 120 dp tall and scrolls
                // inside that.
                LazyVerticalGrid(columns = GridCells.Adaptive(40.dp), modifier = Modifier.height(120.dp)) {
                    items(
                        emojis.size,
                        span = ItemSpanLambda({ _, _ -> GridItemSpan(1) }, emojis),
                        contentType = ItemContentTypeLambda(NullItemKey, emojis)
                    ) { with(emojiGridItem) { invoke(it) } }
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // While the grid is hidden, this is the only "😀" on screen. Once it opens, the
                // first grid cell shows the same text.
                IconButton(onClick = { showEmoji.value = !showEmoji.value }) { Text("😀") }
                IconButton(onClick = {
                    if (senderName.value.isBlank()) showLoginDialog.value = true else pickFile.launch("*/*")
                }) { Text("📎") }
                OutlinedTextField(
                    value = messageText.value,
                    onValueChange = { messageText.value = it },
                    placeholder = { Text("Сообщение") },
                    modifier = Modifier.weight(1f)
                )
                // Sending uses this composition's scope and list state so the scroll after sending
                // moves this list.
                TextButton(onClick = { sendMessage(scope, listState) }) { Text("Отправить") }
            }
        }
        // The actions dialog offers "К цитате" only for a message that has a replyTo.
        messageActionsDialog.value?.let { message ->
            AlertDialog(
                onDismissRequest = { messageActionsDialog.value = null },
                title = { Text(message.name) },
                text = { Text(message.text) },
                confirmButton = {
                    if (message.replyTo != null) {
                        // The dialog is closed after the scroll action is started.
                        TextButton(onClick = {
                            ScrollToReplyFromMenuAction(messages, scope, message, listState)()
                            messageActionsDialog.value = null
                        }) { Text("К цитате") }
                    }
                    TextButton(onClick = {
                        replyingToMessage.value = message
                        messageActionsDialog.value = null
                    }) { Text("Ответить") }
                },
                dismissButton = { TextButton(onClick = { messageActionsDialog.value = null }) { Text("Закрыть") } }
            )
        }
        // The image fills the screen because the platform's default dialog width is turned off. A
        // tap anywhere closes it.
        fullScreenImageUrl.value?.let { url ->
            Dialog(
                onDismissRequest = { fullScreenImageUrl.value = null },
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                AsyncImage(
                    model = url,
                    contentDescription = "Изображение",
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                        .clickable { fullScreenImageUrl.value = null },
                    contentScale = ContentScale.Fit
                )
            }
        }
        // The name draft is remembered only while the dialog is shown, so each opening starts from
        // the current sender name.
        if (showLoginDialog.value) {
            val name = remember { mutableStateOf(senderName.value) }
            AlertDialog(
                onDismissRequest = { showLoginDialog.value = false },
                title = { Text("Ваше имя") },
                text = {
                    Column {
                        OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("Имя") })
                        OutlinedTextField(
                            value = tempPass.value,
                            onValueChange = { tempPass.value = it },
                            label = { Text("Пароль админа") },
                            visualTransformation = PasswordVisualTransformation()
                        )
                    }
                },
                confirmButton = { TextButton(onClick = { login(name.value) }) { Text("Войти") } },
                dismissButton = { TextButton(onClick = { showLoginDialog.value = false }) { Text("Отмена") } }
            )
        }
    }
}
