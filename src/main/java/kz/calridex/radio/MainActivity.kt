package kz.calridex.radio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// The stations tab's tracks and the schedule tab's programmes.
val stationTracks = listOf(
    "Калридекс FM — Утренний рок",
    "Степной ветер — Акустика",
    "Алматы Ночью — Джаз",
    "Гитарный час — Инди"
)

val scheduleItems = listOf(
    ScheduleItem("08:00", "Утреннее шоу"),
    ScheduleItem("12:00", "Дневной эфир"),
    ScheduleItem("18:00", "Вечерний чат в прямом эфире", isHighlight = true),
    ScheduleItem("22:00", "Ночной плейлист")
)

class MainActivity : ComponentActivity() {
    private val messages = mutableStateListOf<ChatMessage>()
    private val senderName = mutableStateOf("")
    private val isAdminLoggedIn = mutableStateOf(false)
    private val messageActionsDialog = mutableStateOf<ChatMessage?>(null)
    private val fullScreenImageUrl = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { RadioScreen() }
    }

    @Composable
    private fun RadioScreen() {
        val tab = remember { mutableIntStateOf(0) }
        Column(modifier = Modifier.fillMaxSize().background(Color(0xFF12131C))) {
            TabRow(selectedTabIndex = tab.intValue, containerColor = Color(0xFF1C1D2B), contentColor = Color.White) {
                listOf("Чат", "Станции", "Расписание").forEachIndexed { i, title ->
                    Tab(selected = tab.intValue == i, onClick = { tab.intValue = i }, text = { Text(title) })
                }
            }
            when (tab.intValue) {
                0 -> ChatTab()
                1 -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(stationTracks.size, contentType = StationsContentTypeAt(StationsDefaultKey, stationTracks)) {
                        StationContent(stationTracks).invoke(this, it, currentComposer, 0)
                    }
                }
                else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(scheduleItems.size, contentType = ScheduleContentTypeAt(ScheduleDefaultKey, scheduleItems)) {
                        ScheduleContent(scheduleItems).invoke(this, it, currentComposer, 0)
                    }
                }
            }
        }
    }

    @Composable
    private fun ChatTab() {
        val listState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        // Index 0 is the newest message, shown at the bottom.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            reverseLayout = true,
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            items(messages.size) {
                ChatMessageItem(
                    it, messages, senderName, messageActionsDialog, fullScreenImageUrl,
                    messages, scope, listState, this@MainActivity, isAdminLoggedIn
                )
            }
        }
    }
}
