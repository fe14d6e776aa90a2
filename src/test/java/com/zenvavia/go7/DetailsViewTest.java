/*
 * Robolectric tests of the DetailsView listing screen, run against the local listing server that
 * Launch.host starts before each test. Each test opens listing 1 through open, which stores the
 * language in the lng preference and overrides chosen extras from stubs/listing.properties.
 * Actions go through click, so the main looper runs until the requests are answered. Assertions
 * read the screen's fields directly, the private media player by reflection, started intents
 * through the activity shadow, and hit counts from ListingServer.stats. Those counts outlive a
 * single test, so tests that count compare against the value read before opening.
 */
package com.zenvavia.go7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayerView;
import com.sun.net.httpserver.HttpServer;
import com.zenvavia.go7.constants.Constants;
import com.zenvavia.go7.constants.UtilityMethods;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.ListingServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsViewTest {
    /**
     * Replaced on every open; click settles whichever controller was opened last.
     */
    private ActivityController<DetailsView> controller;
    private DetailsView view;

    /**
     * Runs before every test, so each one gets the server, Picasso's provider and the fixed media
     * length that Launch.host sets up.
     */
    @Before
    public void host() throws Exception {
        Launch.host();
    }

    /** Opens listing 1 of stubs/ in the stored language, with the extras given as key, value pairs changed. */
    private DetailsView open(String lng, String... changes) throws Exception {
        UtilityMethods.SavePreferencesString("lng", lng, RuntimeEnvironment.getApplication());
        Properties extras = Launch.extras("stubs/listing.properties");
        // Changes are read in pairs: ("street", "") sets street to empty. An odd count throws
        // ArrayIndexOutOfBoundsException at changes[i + 1].
        for (int i = 0; i < changes.length; i += 2) {
            extras.setProperty(changes[i], changes[i + 1]);
        }
        controller = Launch.open(extras);
        // Points view at the newest activity, so after a second open in the same test the helpers
        // read the new screen.
        return view = controller.get();
    }

    private void click(View target) throws Exception {
        target.performClick();
        Launch.settle(controller);
    }

    private MediaPlayer mediaPlayer() {
        // Reads DetailsView's private field named mediaPlayer by reflection, so renaming that
        // field breaks these tests.
        return ReflectionHelpers.getField(view, "mediaPlayer");
    }

    private int image(View target) {
        // Tells the play and pause images apart by the resource id the background drawable was
        // created from.
        return shadowOf(target.getBackground()).getCreatedFromResId();
    }

    private Intent started() {
        // Each call takes the next started intent off the shadow's queue and returns null once
        // none are left, so it has to follow the click it checks.
        return shadowOf(view).getNextStartedActivity();
    }

    private static int stats(String event) {
        // A key that was never counted reads 0; these tests expect "1:0" to count opens of listing
        // 1 and "1:1" to count its audio plays.
        return ListingServer.stats.getOrDefault(event, 0);
    }

    @Test
    public void opensListing() throws Exception {
        // Read before opening, because the server's counts carry over from earlier tests.
        int opened = stats("1:0");
        open("1");
        assertEquals("Old Port Market", view.title.getText().toString());
        assertSame(view.bangla_font, view.title.getTypeface());
        assertNotNull(view.bgTitle.getDrawable());
        assertEquals("12 Harbour Street", view.street.getText().toString());
        assertEquals("Montreal, QC, H2Y 1A1", view.town.getText().toString());
        assertTrue(view.description.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = view.description.getUrls();
        // The description has to contain a link, which shows up as a URLSpan here and is clickable
        // through LinkMovementMethod.
        assertEquals("https://example.org/market", links[0].getURL());
        assertEquals(View.VISIBLE, view.view_map.getVisibility());
        assertEquals(View.VISIBLE, view.tv_audio.getVisibility());
        assertEquals(View.VISIBLE, view.videoBtn.getVisibility());
        assertEquals("View Map", view.view_map.getText().toString());
        assertEquals("French", view.french.getText().toString());
        // A single open adds exactly one to the count.
        assertEquals(opened + 1, stats("1:0"));
    }

    @Test
    public void emptyPartsAreHidden() throws Exception {
        // Trace: with province empty, town "Montreal" and postal "H2Y 1A1" are joined as
        // "Montreal, H2Y 1A1", with no empty slot between them.
        open("1", "street", "", "province", "", "desc", "", "audio", "", "video", "", "check_latlong", "");
        assertEquals("Montreal, H2Y 1A1", view.town.getText().toString());
        // An empty audio hides the play button, the seek bar and the loader; an empty video hides
        // videoBtn; an empty check_latlong hides the map link.
        for (View hidden : new View[] {view.street, view.description, view.view_map, view.tv_audio, view.playBtn,
                view.progress, view.loader, view.videoBtn}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
        // With town, province and postal all empty, the whole town line is hidden rather than
        // shown blank.
        open("1", "town", "", "province", "", "postal", "");
        assertEquals(View.GONE, view.town.getVisibility());
    }

    @Test
    public void switchesLanguage() throws Exception {
        open("1");
        // Starts playback first, so the switch has a running player to reset.
        click(view.playBtn);
        MediaPlayer first = mediaPlayer();
        // performClick without settling, so the state can be checked while the new fetch is still
        // in flight and its dialog is showing.
        view.french.performClick();
        assertEquals("2", UtilityMethods.GetPreferencesString("lng", view));
        assertEquals("Site Internet", view.tvWebsite.getText().toString());
        // The old player is reset to IDLE and the button goes back to play before the French data
        // arrives.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(first).getState());
        assertEquals(R.drawable.play, image(view.playBtn));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Launch.settle(controller);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Marché du Vieux-Port", view.title.getText().toString());
        assertEquals("12 rue du Port", view.street.getText().toString());
        assertEquals("Montréal, QC, H2Y 1A1", view.town.getText().toString());
        // Trimmed, so whitespace around the rendered description text does not matter.
        assertEquals("Des produits frais tous les jours. Nos étals", view.description.getText().toString().trim());
        assertNotSame(first, mediaPlayer());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // The new player is built from the French audio path, with its space encoded as %20, and
        // the old one ends up released.
        assertEquals(DataSource.toDataSource(Constants.BASEURL + "files/tour%20fr.wav"), shadowOf(mediaPlayer()).getDataSource());
        assertEquals(View.VISIBLE, view.playBtn.getVisibility());
    }

    @Test
    public void labelsFollowTheStoredLanguage() throws Exception {
        // An empty stored language gives the French labels. The toggle then stores 1 and shows
        // English labels, and its own text names the other language.
        open("");
        assertEquals("English", view.french.getText().toString());
        assertEquals("Voir la carte", view.view_map.getText().toString());
        assertEquals("l'audio", view.tv_audio.getText().toString());
        click(view.french);
        assertEquals("1", UtilityMethods.GetPreferencesString("lng", view));
        assertEquals("French", view.french.getText().toString());
        assertEquals("Website", view.tvWebsite.getText().toString());
        assertEquals("Old Port Market", view.title.getText().toString());
    }

    @Test
    public void failedRefetchHidesTheDialog() throws Exception {
        open("1");
        // Keeps the port so that a second server can bind the same address that BASEURL names.
        int port = URI.create(Constants.BASEURL).getPort();
        ListingServer.stop();
        // With the server down, the request fails and the dialog must still close.
        click(view.french);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Answers 200 with an HTML page instead of the listing data. The dialog must close and the
        // English title must stay.
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>Server error</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try {
            click(view.french);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Old Port Market", view.title.getText().toString());
        } finally {
            // stop(0) closes this server at once, even when an assertion fails, so it does not
            // keep holding the port.
            broken.stop(0);
        }
    }

    @Test
    public void playsAudio() throws Exception {
        int plays = stats("1:1");
        open("1");
        // The player is prepared on open from the English audio URL. Once it is ready, the loader
        // is hidden and the seek bar is shown.
        assertEquals(DataSource.toDataSource(Constants.BASEURL + "files/tour%20en.wav"), shadowOf(mediaPlayer()).getDataSource());
        assertEquals(View.VISIBLE, view.playBtn.getVisibility());
        assertEquals(View.VISIBLE, view.progress.getVisibility());
        assertEquals(View.GONE, view.loader.getVisibility());
        click(view.playBtn);
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(R.drawable.pause, image(view.playBtn));
        click(view.playBtn);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(R.drawable.play, image(view.playBtn));
        click(view.playBtn);
        // Play, pause, play again: the test expects these two starts to add only one to the play
        // count.
        assertEquals(plays + 1, stats("1:1"));
        controller.pause();
        assertFalse(mediaPlayer().isPlaying());
        controller.stop().destroy();
        // Pausing the activity stops playback, and destroying it releases the player (END).
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer()).getState());
    }

    @Test
    public void seekBarFollowsTheAudio() throws Exception {
        open("1");
        click(view.playBtn);
        ShadowLooper.idleMainLooper(43, TimeUnit.SECONDS);
        // Trace with the default 180000 ms length: click's settle idles 20 rounds of 100 ms, which
        // is 2 s of playback, and 43 s more gives 45 s; 45000 / 180000 is 25%.
        assertEquals(25, view.progress.getProgress());
        view.onBufferingUpdate(mediaPlayer(), 60);
        // A buffering percentage goes straight into the secondary progress.
        assertEquals(60, view.progress.getSecondaryProgress());
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 5, 0);
        // The touch at x = 10 is consumed, but the position stays at 25, so touching the bar does
        // not seek.
        assertTrue(view.progress.dispatchTouchEvent(touch));
        assertEquals(25, view.progress.getProgress());
        ShadowLooper.idleMainLooper(140, TimeUnit.SECONDS);
        // 45 + 140 = 185 s runs past the 180 s end; completion resets the bar to 0 and the button
        // to play.
        assertEquals(0, view.progress.getProgress());
        assertEquals(R.drawable.play, image(view.playBtn));
    }

    @Test
    public void playsVideo() throws Exception {
        open("1");
        // The view is also the player here, so the test can read the cued id and fire its listener
        // by hand.
        YouTubePlayerView player = (YouTubePlayerView) view.youTubePlayer;
        assertEquals("abc123", player.cuedVideoId);
        // Audio first, then video: the audio pauses and topY replaces topB.
        click(view.playBtn);
        click(view.videoBtn);
        assertEquals(View.GONE, view.topB.getVisibility());
        assertEquals(View.VISIBLE, view.topY.getVisibility());
        assertTrue(player.isPlaying());
        assertFalse(mediaPlayer().isPlaying());
        // Nothing real plays, so the end of the video is fired by hand; the layout then returns to
        // topB.
        player.stateListener.onVideoEnded();
        assertEquals(View.VISIBLE, view.topB.getVisibility());
        assertEquals(View.GONE, view.topY.getVisibility());
        click(view.videoBtn);
        // Starting the audio while the video plays pauses the video and hides topY.
        click(view.playBtn);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, view.topY.getVisibility());
        open("1", "video", "gardens42");
        // The video extra is cued exactly as given, with no parsing.
        assertEquals("gardens42", ((YouTubePlayerView) view.youTubePlayer).cuedVideoId);
    }

    @Test
    public void opensTheMap() throws Exception {
        open("1");
        click(view.view_map);
        Intent map = started();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the listing id under "id".
        assertEquals("1", map.getStringExtra("id"));
        click(view.map);
        assertEquals(MapsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void goesHomeOrToTheList() throws Exception {
        open("1");
        click(view.location);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        click(view.logo);
        Intent home = started();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
        // The logo clears the task stack with exactly these two flags and finishes this screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(view.isFinishing());
        // Back leads to the list screen, not to whatever was started before.
        open("1").onBackPressed();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void opensTheWebsite() throws Exception {
        open("1");
        click(view.web);
        Intent site = started();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The website opens through ACTION_VIEW on Constants.WEBSITE.
        assertEquals(Uri.parse(Constants.WEBSITE), site.getData());
    }

    @Test
    public void calls() throws Exception {
        open("1");
        click(view.phone);
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Uri.parse("tel:1-800-555-0100"), call.getData());
    }
}
