/*
 * Robolectric runs these UI tests on the JVM, launching MainActivity through a Compose rule and
 * checking its tab bar and the stations and schedule tabs by visible text against the
 * stationTracks and scheduleItems lists.
 */
package kz.calridex.radio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsThreeTabs() {
        rule.onNodeWithText("Чат").assertExists()
        rule.onNodeWithText("Станции").assertExists()
        rule.onNodeWithText("Расписание").assertExists()
    }

    @Test
    fun stationsTabListsTracks() {
        rule.onNodeWithText("Станции").performClick()
        stationTracks.forEach { rule.onNodeWithText(it).assertExists() }
        // Counts nodes whose text is exactly the guitar emoji and expects one per track.
        assertEquals(stationTracks.size, rule.onAllNodesWithText("🎸").fetchSemanticsNodes().size)
    }

    @Test
    fun scheduleTabListsTimesAndTitles() {
        rule.onNodeWithText("Расписание").performClick()
        // Times and titles are looked up separately, so the test does not check which time belongs
        // to which title.
        scheduleItems.forEach {
            rule.onNodeWithText(it.time).assertExists()
            rule.onNodeWithText(it.title).assertExists()
        }
    }
}
