/*
 * Robolectric tests of the live TV, favourites, full guide and PPV screens after a login with the
 * stub account. Before each test the app is reset and launched, then the test waits until
 * discovery movies have loaded and uiState is no longer loading. Favourites are checked in two
 * places: the FAVORITES live category, through liveFavourites, and the rows in mediaDao. onLast
 * picks the last of several nodes with the same text.
 */
package com.example.mmtv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.example.mmtv.AppTestSupport.viewModel
import com.example.mmtv.AppTestSupport.waitFor
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.model.MediaType
import com.example.mmtv.ui.MediaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LiveTvTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val viewModel: MediaViewModel get() = scenario.viewModel()

    @Before
    fun start() {
        AppTestSupport.reset()
        AppTestSupport.saveLogin()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Discovery movies alone do not show the load has ended, so the wait also requires
        // isLoading to be false.
        rule.waitFor(20_000) { viewModel.discoveryMovies.isNotEmpty() && !viewModel.uiState.isLoading }
    }

    @After
    fun close() = scenario.close()

    /**
     * Names in category order. first throws when no FAVORITES category exists, which ends the wait
     * with an error rather than a false.
     */
    private fun liveFavourites() = viewModel.uiState.liveCategories.first { it.categoryId == "FAVORITES" }.items.map { it.name }

    @Test
    fun categoriesChannelsAndTvFavourites() {
        rule.onNodeWithText("Live-TV").performClick()
        rule.waitForText("Sverige")
        rule.onNodeWithText("Sport").assertExists()
        rule.onNodeWithText("Sverige").performClick()
        rule.waitForText("SVT2")
        rule.onNodeWithText("TV4 HD").assertExists()

        rule.onNodeWithText("Hantera TV-favoriter").performClick()
        rule.waitForText("Sportkanalen")
        // The same channel name matches more than one node here, and the last match is clicked.
        rule.onAllNodesWithText("Sportkanalen").onLast().performClick()
        rule.onAllNodesWithText("SVT2").onLast().performClick()
        rule.onNodeWithText("Spara").performClick()
        // Sportkanalen was picked before SVT2, and the category is expected to keep that order.
        rule.waitFor(5_000) { liveFavourites() == listOf("Sportkanalen", "SVT2") }
        // Sorting the stored rows by favoriteDate gives the ids in the order they were picked:
        // 201, then 102.
        assertEquals(listOf(201, 102), runBlocking { viewModel.mediaDao.getFavorites() }.sortedBy { it.favoriteDate }.map { it.id })

        // The channel menu turns one off again.
        rule.onNodeWithText("SVT2").performTouchInput { longClick() }
        // The long press opens the channel menu, and this entry removes SVT2 from the favourites.
        rule.onNodeWithText("Ta bort från favoriter").performClick()
        rule.waitFor(5_000) { liveFavourites() == listOf("Sportkanalen") }

        // deleteAllFavorites is expected to empty both the live category and the stored
        // favourites.
        viewModel.deleteAllFavorites()
        rule.waitFor(5_000) { liveFavourites().isEmpty() }
        assertEquals(emptyList<Int>(), runBlocking { viewModel.mediaDao.getFavorites() }.map { it.id })
    }

    @Test
    fun aChannelWithoutAnEpgIdGetsItsOwnFullGuide() {
        // Channel 103 is read from the DAO as a LIVE row and turned into a MediaSource. The !!
        // fails the test if the row is missing.
        val tv4 = viewModel.toMediaSource(runBlocking { viewModel.mediaDao.getMediaById(103, MediaType.LIVE) }!!)
        viewModel.loadFullEpg(tv4)
        // The guide is looked up by the channel's id, 103, not by an EPG id.
        rule.waitFor(5_000) { viewModel.getCachedFullEpgForId(103).any { it.title == "Idol" } }
        assertEquals(null, viewModel.fullEpgPrograms[""])
    }

    @Test
    fun thePpvScreenListsThePpvCategorysEvents() {
        rule.onNodeWithText("PPV").performClick()
        rule.waitForText("PPV Evenemang")
        rule.waitForText("PPV 1: Boxning")
        // single() also checks that there is exactly one PPV category, holding exactly one event,
        // and that the event is a LIVE item.
        assertEquals(MediaType.LIVE, viewModel.uiState.ppvCategories.single().items.single().type)
    }
}

/**
 * Fetches the matching nodes once to count them, then returns the interaction at the last index.
 */
private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onLast() = this[fetchSemanticsNodes().size - 1]
