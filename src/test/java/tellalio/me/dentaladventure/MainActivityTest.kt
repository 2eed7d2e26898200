/*
 * Robolectric tests that drive MainActivity through its home screen, game screen, exit dialog,
 * link buttons and delayed loading background. Each test gets a freshly set-up activity, clicks
 * views by id, and checks visibility, the web view's last loaded URL, the dialog and any started
 * intents. Code posted to the main looper, such as dialog handling and the background timer, only
 * runs once a test idles the looper.
 */
package tellalio.me.dentaladventure

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from its own activity already
     * taken through create, start and resume.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView: WebView = activity.findViewById(R.id.webView)
    private val homeViews = listOf(R.id.playGame, R.id.imageGame, R.id.moreGamesWrapper, R.id.otherApplication)
    private val gameViews = listOf(R.id.webView, R.id.backGame)

    /**
     * Checks every id in the list, so one view with the wrong visibility fails the whole group.
     */
    private fun assertShown(ids: List<Int>, visibility: Int) =
        ids.forEach { assertEquals(visibility, activity.findViewById<View>(it).visibility) }

    /**
     * The game screen means all home views are GONE, the web view and back button are VISIBLE, and
     * the given URL was the last one loaded.
     */
    private fun assertInGame(url: String) {
        assertShown(homeViews, View.GONE)
        assertShown(gameViews, View.VISIBLE)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun launchShowsHomeScreenAndAsksForAnAd() {
        assertShown(homeViews, View.VISIBLE)
        assertShown(gameViews, View.GONE)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertNotNull(webView.background)
        // The activity is expected to log the ad load failure under the "MainActivity" tag rather
        // than crash.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg.contains("No ad server") })
        controller.destroy()
        // Destroying the activity has to clear the shared static web view reference and call
        // destroy on the view.
        assertNull(MainActivity.webView)
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun playStartsTheGame() {
        click(R.id.playGame)
        assertInGame("https://games.example/embed/dental-adventure?webview")
    }

    @Test
    fun moreGameOneStartsTheSecondGame() {
        click(R.id.moreGameOne)
        assertInGame("https://games.example/embed/dark-cut?webview")
    }

    @Test
    fun backAsksAndSureReturnsHome() {
        click(R.id.playGame)
        click(R.id.backGame)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("CONFIRM ACTION", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the dialog button, without which the URL and visibility would
        // still show the game.
        ShadowLooper.idleMainLooper()
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertShown(homeViews, View.VISIBLE)
        assertShown(gameViews, View.GONE)
    }

    @Test
    fun backThenNoKeepsTheGame() {
        click(R.id.playGame)
        click(R.id.backGame)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertInGame("https://games.example/embed/dental-adventure?webview")
    }

    @Test
    fun linkButtonsOpenTheStudioLinks() {
        mapOf(
            R.id.homeWebsiteButton to "https://studio.example/",
            R.id.homeDiscordButton to "https://discord.gg/EXAMPLE",
            R.id.homeYoutubeButton to "https://www.youtube.com/@examplestudio",
            R.id.homeTiktokButton to "https://www.tiktok.com/@examplestudio",
        ).forEach { (id, url) ->
            click(id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        // From here on, a VIEW intent that nothing can handle raises ActivityNotFoundException, so
        // the final click passes only if the activity copes with having no handler.
        shadowOf(activity.application).checkActivities(true)
        click(R.id.homeWebsiteButton)
    }

    @Test
    fun loadingBackgroundClearsOnceThreeSecondsAfterTheFirstPage() {
        // Loading the first page starts a three-second timer: at two seconds the background is
        // still there, and at three it is gone.
        webView.webViewClient.onPageFinished(webView, "https://games.example/")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNotNull(webView.background)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(webView.background)

        // Finishing "about:blank" after the background is put back leaves it in place even after
        // three seconds.
        webView.setBackgroundResource(R.drawable.loading)
        webView.webViewClient.onPageFinished(webView, "about:blank")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNotNull(webView.background)

        // A second activity's web view still clears, so the rule that left the first view's
        // background in place is not shared across activities.
        val next: WebView = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById(R.id.webView)
        next.webViewClient.onPageFinished(next, "https://games.example/")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(next.background)
    }
}
