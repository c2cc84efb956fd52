/*
 * Runs the app end to end under Robolectric. Each test starts MainActivity from its launch intent
 * against a StubBackend and drives it through Compose semantics, by visible text and content
 * descriptions. setUp points Backend.url at the current stub and resets the stored session and
 * both preferences, so every test begins as a first launch; tearDown closes the activity, if one
 * was launched, and then the stub. The helpers wait up to ten seconds for nodes, because loading
 * and saving finish on background coroutines.
 */
package com.norrotia.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norrotia.app.data.Backend
import com.norrotia.app.data.NoteRepository
import com.norrotia.app.data.SessionHolder
import com.norrotia.app.prefs.AppPreferences
import com.norrotia.app.prefs.SessionStore
import com.norrotia.app.prefs.SortMode
import com.norrotia.app.prefs.ThemeMode
import com.norrotia.app.ui.theme.LightBg
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubBackend

/** Each job as a person does it: MainActivity started as the launcher does, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AppTest {
    /**
     * An empty compose rule, because ActivityScenario starts the activity and not the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A var, so a test can swap in a fresh stub with no users; tearDown closes whichever stub is
     * current.
     */
    private var backend = StubBackend()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() = runBlocking {
        Backend.url = backend.url
        SessionStore(app).clear()
        AppPreferences(app).setThemeMode(ThemeMode.DARK)
        AppPreferences(app).setSortMode(SortMode.EDITED)
    }

    @After fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        backend.close()
    }

    private fun launch() {
        scenario = ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /**
     * Polls until at least one node matches, and fails the test after 10,000 ms.
     */
    private fun waitFor(node: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }

    private fun waitFor(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))
    private fun tap(node: SemanticsMatcher) = waitFor(node).also { rule.onNode(node).performClick() }
    private fun tap(text: String) = tap(hasText(text))
    private fun tapIcon(description: String) = tap(hasContentDescription(description))
    /**
     * Picks text fields by position: on the editor, 0 is the title and 1 is the body.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * True only if every title is found and each one sits strictly above the next. A missing title
     * makes onNodeWithText throw, which yields false, so the check can be polled.
     */
    private fun listed(vararg titles: String) =
        runCatching { titles.map(::top).zipWithNext().all { (a, b) -> a < b } }.getOrDefault(false)

    private fun addNote(title: String, content: String = "") {
        tapIcon("New note")
        // The spaces around the title check that the saved title is trimmed, as
        // newNoteIsTrimmedAndBlankSaveStoresNothing asserts.
        field(0).performTextInput("  $title ")
        field(1).performTextInput(content)
        tapIcon("Save")
        waitFor(title)
    }

    @Test fun startShowsTheNotesOfANewGuest() {
        launch()
        waitFor("No notes yet")
        assertEquals(1, backend.users.size)
        assertTrue(SessionHolder.isAnonymous)
    }

    /**
     * The second launch must renew the stored session rather than sign up again, so the user count
     * stays at one. The new stub knows no users, so the refresh is refused and a new guest starts
     * with an empty list.
     */
    @Test fun guestKeepsNotesAcrossLaunchesAndIsRenewedWhenRefused() {
        launch()
        addNote("Kept")
        scenario.close()
        launch()
        waitFor("Kept")
        assertEquals(1, backend.users.size)
        scenario.close()
        backend = StubBackend().also { Backend.url = it.url }
        launch()
        waitFor("No notes yet")
        assertEquals(1, backend.users.size)
    }

    @Test fun newNoteIsTrimmedAndBlankSaveStoresNothing() {
        launch()
        addNote("Alpha", "one two three")
        assertEquals("Alpha", backend.notes.single().getString("title"))
        tapIcon("New note")
        // Saving with both fields blank goes back without a request, which leaves one stored note.
        tapIcon("Save")
        waitFor("Alpha")
        assertEquals(1, backend.notes.size)
    }

    @Test fun editShowsTheNoteAndSavesTheChange() {
        launch()
        addNote("Alpha", "one two three")
        tap("Alpha")
        // The body 'one two three' gives a count of 3, and the 'Edited' label needs the stored
        // updatedAt to parse.
        waitFor("3 words")
        waitFor("Edited", substring = true)
        field(0).performTextReplacement(" Beta ")
        tapIcon("Save")
        waitFor("Beta")
        assertEquals("Beta", backend.notes.single().getString("title"))
    }

    @Test fun pinnedNoteIsMarkedListedFirstAndStored() {
        launch()
        addNote("Older")
        addNote("Newer")
        assertTrue(listed("Newer", "Older"))
        // Index 1 is the lower card, the older note, since the list shows the newer note first;
        // pinning must lift the older one to the top.
        rule.onAllNodes(hasContentDescription("Pin"))[1].performClick()
        rule.waitUntil(10_000) { backend.notes.any { it.getBoolean("pinned") } }
        rule.onNodeWithContentDescription("Unpin").assertExists()
        assertTrue(listed("Older", "Newer"))
    }

    @Test fun deleteRemovesTheNoteAndAFailureShowsTheError() {
        launch()
        addNote("Gone")
        tapIcon("Delete")
        rule.waitUntil(10_000) { backend.notes.isEmpty() }
        waitFor("No notes yet")
        addNote("Stays")
        // With the stub closed, the delete call fails to connect, and that exception's message
        // must reach the snackbar.
        backend.close()
        tapIcon("Delete")
        waitFor("Failed to connect", substring = true)
    }

    @Test fun themeChoiceRecoloursTheAppAndIsKept() {
        launch()
        waitFor("No notes yet")
        tapIcon("Settings")
        tap("Light")
        rule.waitUntil(10_000) { statusBar() == LightBg.toArgb() }
        scenario.close()
        launch()
        rule.waitUntil(10_000) { statusBar() == LightBg.toArgb() }
    }

    private fun statusBar(): Int {
        var color = 0
        // The status bar colour is read inside onActivity and taken as proof that the light theme
        // applied.
        scenario.onActivity { color = it.window.statusBarColor }
        return color
    }

    @Test fun sortChoiceReordersTheListAndIsKept() {
        launch()
        addNote("bravo")
        addNote("alpha")
        addNote("charlie")
        tapIcon("Settings")
        // The count text also shows that the settings screen received the current note count.
        waitFor("You have 3 notes")
        tap("Title")
        tapIcon("Back")
        rule.waitUntil(10_000) { listed("alpha", "bravo", "charlie") }
        scenario.close()
        launch()
        rule.waitUntil(10_000) { listed("alpha", "bravo", "charlie") }
    }

    @Test fun googleSignInShowsTheAccountAndItsNotesAndSignOutMakesAGuest() {
        // Registers a Google-type account with Robolectric's AccountManager so the sign-in flow
        // finds one; after sign-in, the new account starts with no notes.
        shadowOf(AccountManager.get(app)).addAccount(Account("jo@example.com", "com.google"))
        launch()
        addNote("Guest note")
        tapIcon("Settings")
        tap("Sign in with Google")
        waitFor("jo@example.com")
        tapIcon("Back")
        waitFor("No notes yet")
        addNote("Jo's note")
        tapIcon("Settings")
        tap("Sign out")
        waitFor("Sign in with Google")
        assertTrue(SessionHolder.isAnonymous)
        tapIcon("Back")
        waitFor("No notes yet")
    }

    @Test fun signInWithoutAGoogleAccountSaysSo() {
        launch()
        waitFor("No notes yet")
        tapIcon("Settings")
        tap("Sign in with Google")
        waitFor("No Google account found on this device.")
    }

    @Test fun aboutOpensThePolicyAndTheWebsite() {
        launch()
        waitFor("No notes yet")
        tapIcon("Settings")
        tap("Privacy Policy")
        tap("Close")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Close").fetchSemanticsNodes().isEmpty() }
        tap("jordanlee.example")
        scenario.onActivity {
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://jordanlee.example", intent.dataString)
        }
    }

    @Test fun aRefusedRequestCarriesTheBackendsMessage() = runBlocking {
        SessionHolder.session = null
        // With no session, the request carries only the key as its bearer token; the stub refuses
        // it, and Backend's exception must carry the stub's message.
        val error = runCatching { NoteRepository().fetchNotes(SortMode.TITLE.order) }.exceptionOrNull()
        assertEquals("Invalid or missing access token", error?.message)
    }

    @Test fun unknownStoredIdsFallBackToDarkAndEdited() {
        // 7 is not a known stored id for either enum, so both fall back to their defaults.
        assertEquals(ThemeMode.DARK, ThemeMode.from(7))
        assertEquals(SortMode.EDITED, SortMode.from(7))
    }

    @Test fun backReturnsToTheList() {
        launch()
        waitFor("No notes yet")
        tapIcon("New note")
        waitFor("New note")
        Espresso.pressBack()
        waitFor("No notes yet")
        tapIcon("Settings")
        waitFor("Sort by")
        Espresso.pressBack()
        waitFor("No notes yet")
    }
}
