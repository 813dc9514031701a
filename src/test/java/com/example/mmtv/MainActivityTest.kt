package com.example.mmtv

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.mmtv.AppTestSupport.stubs
import com.example.mmtv.AppTestSupport.waitForText
import com.example.mmtv.stubs.StubServers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.net.ServerSocket

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun reset() = AppTestSupport.reset()

    @After
    fun close() {
        scenario?.close()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    private fun login(pass: String) {
        rule.onNodeWithText("Server (http://...)").performTextInput(stubs.url)
        rule.onNodeWithText("Användarnamn").performTextInput(stubs.data.account.username)
        rule.onNodeWithText("Lösenord").performTextInput(pass)
        rule.onNodeWithText("LOGGA IN").performClick()
    }

    @Test
    fun loginReachesHomeWithTheLibraryAndLeavesLoginBehind() {
        val scenario = launch()
        login(stubs.data.account.password)
        rule.waitForText("Sjöarna")
        rule.onNodeWithText("Hem").assertIsDisplayed()

        // Nothing lies under home: back asks to leave the app.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Vill du verkligen avsluta?").assertExists()
        rule.onNodeWithText("LOGGA IN").assertDoesNotExist()
    }

    @Test
    fun aWrongPasswordOrAnEmptyFieldStaysOnLogin() {
        launch()
        rule.onNodeWithText("LOGGA IN").performClick()
        rule.onNodeWithText("Fyll i server, användarnamn och lösenord").assertIsDisplayed()

        login("fel")
        rule.waitForText("Fel användarnamn eller lösenord")
        rule.onNodeWithText("LOGGA IN").assertIsDisplayed()
    }

    @Test
    fun aSavedLoginStartsOnHomeAndBackAsksBeforeLeaving() {
        AppTestSupport.saveLogin()
        val scenario = launch()
        rule.waitForText("Sjöarna")

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Vill du verkligen avsluta?").assertExists()
        rule.onNodeWithText("AVBRYT").performClick()
        rule.onNodeWithText("Vill du verkligen avsluta?").assertDoesNotExist()
    }

    @Test
    fun aFailedCategoryLoadOffersARetry() {
        val port = ServerSocket(0).use { it.localPort }
        AppTestSupport.saveLogin("http://127.0.0.1:$port")
        launch()
        rule.waitForText("Kunde inte hämta kategorier")

        StubServers(port = port).use {
            rule.onNodeWithText("Testa igen").performClick()
            rule.waitForText("Sjöarna")
            rule.onNodeWithText("Kunde inte hämta kategorier").assertDoesNotExist()
        }
    }
}
