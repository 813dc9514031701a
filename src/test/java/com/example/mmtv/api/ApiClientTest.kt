/*
 * Checks the HTTP client against a local stub server: login is judged by the password, live
 * categories and streams decode into the model, and outside URLs go to the stub once
 * outsideBaseUrl is set. One StubServers instance in the companion serves every test in the class.
 * It is closed once, after the last test. Each test instance builds its own client for the stub's
 * url.
 */
package com.example.mmtv.api

import com.example.mmtv.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiClientTest {
    companion object {
        private val stubs = StubServers()

        @JvmStatic
        @AfterClass
        fun stop() = stubs.close()
    }

    private val api = ApiClient.getClient(stubs.url)
    private val account = stubs.data.account

    @Test
    fun loginAcceptsOnlyTheRightPassword() = runBlocking {
        // The stub answers a right login with auth 1 and a wrong password with auth 0. Both cases
        // come back as a decoded userInfo rather than an error.
        assertEquals(1, api.login(account.username, account.password).userInfo?.auth)
        assertEquals(0, api.login(account.username, "wrong").userInfo?.auth)
    }

    @Test
    fun categoriesAndStreamsDecodeIntoTheModel() = runBlocking {
        val categories = api.getLiveCategories(account.username, account.password)
        assertEquals("Sverige", categories.first { it.categoryId == "1" }.categoryName)

        val svt1 = api.getLiveStreams(account.username, account.password).first { it.streamId == 101 }
        assertEquals("svt1.se", svt1.epgChannelId)
        assertEquals(1, svt1.tvArchive)
        assertEquals("1", svt1.categoryId)
        // The stub builds each stream icon from its own base URL, so the icon must start with
        // stubs.url.
        assertTrue(svt1.streamIcon!!.startsWith(stubs.url))
    }

    @Test
    fun outsideUrlsGoToTheOutsideBaseUrlWhenSet() = runBlocking {
        // outsideBaseUrl lives on the ApiClient object, not on this client, so it is shared by
        // every test. The finally block resets it to null even if an assertion throws, so later
        // tests are not sent to the stub.
        ApiClient.outsideBaseUrl = stubs.url
        try {
            val files = api.getGithubFiles("https://api.github.com/repos/tv-logo/tv-logos/contents/countries/nordic/sweden")
            assertTrue(files.any { it.name == "svt1-se.png" && it.downloadUrl == "${stubs.url}/picons/svt1-se.png" })
        } finally {
            ApiClient.outsideBaseUrl = null
        }
    }
}
