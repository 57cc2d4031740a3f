/*
 * Tests HomeActivity's downloading and caching against the news service that NewsServiceStandIn
 * starts once for the class and destroys after it. startOnline creates the activity, then waits
 * for its queued AsyncTasks and the UI-thread work they post, so the assertions see the finished
 * state. The offline test first runs an online start, so the files it needs are already cached.
 * assertTopStoriesShown is shared by the online and offline checks.
 */
package com.galdetor.nairobinews.nairobinews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the news service, here its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * Shared by every test: started before the first and destroyed after the last.
     */
    static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        service = NewsServiceStandIn.start();
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    static HomeActivity startOnline() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without this wait, the downloads could still be running when a test reads the cache or
        // the views.
        NewsServiceStandIn.finishBackgroundWork();
        return home;
    }

    /** The stand-in's newest stories, cleaned, each on its button's picture. */
    static void assertTopStoriesShown(HomeActivity home) {
        assertEquals("Expressway tolls: night rates cut by half", ((TextView) home.findViewById(R.id.featured_title1)).getText());
        assertEquals("Harambee Stars' squad named for friendly", ((TextView) home.findViewById(R.id.sports_title1)).getText());
        assertEquals("How to keep cool in the December heat", ((TextView) home.findViewById(R.id.life_title1)).getText());
        for (int button : new int[]{R.id.featured_btn, R.id.sports_btn, R.id.chillax_btn, R.id.blog_btn, R.id.jobs_btn, R.id.life_btn}) {
            Bitmap picture = ((BitmapDrawable) home.findViewById(button).getBackground()).getBitmap();
            // Each of the six buttons must carry a BitmapDrawable 350 pixels wide; any other kind
            // of background fails the cast.
            assertEquals(350, picture.getWidth());
        }
    }

    @Test
    public void firstStartCachesTheFeedsAndShowsTheTopStories() throws Exception {
        HomeActivity home = startOnline();
        // One key for each of the six sections of the top-stories object.
        assertEquals(6, new JSONObject(home.loadJSON(HomeActivity.topStoriesFileName)).length());
        for (String feed : new String[]{HomeActivity.featuredStoriesFileName, HomeActivity.sportsStoriesFileName,
                HomeActivity.chillaxStoriesFileName, HomeActivity.blogsStoriesFileName,
                HomeActivity.jobsStoriesFileName, HomeActivity.lifeStoriesFileName}) {
            // Each category feed must hold exactly ten stories in its "News" array.
            assertEquals(10, new JSONObject(home.loadJSON(feed)).getJSONArray("News").length());
        }
        assertTopStoriesShown(home);
        for (String picture : new String[]{"featured.jpg", "sports.jpg", "chillax.jpg", "blog.jpg", "jobs.jpg", "life.jpg"}) {
            assertTrue(picture, home.fileExists(picture));
        }
    }

    @Test
    public void offlineStartShowsTheCachedStoriesAndPictures() throws Exception {
        startOnline();
        HomeActivity home = ScreensTest.startOffline();
        // The offline start reports the missing connection with a toast, yet still fills the
        // screen from the files the online start cached.
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        assertTopStoriesShown(home);
    }

    @Test
    public void aCachedTopStoriesFileMissingASectionIsReplaced() throws Exception {
        // A top-stories object with a single section is cached before the activity starts.
        ScreensTest.writeFile(HomeActivity.topStoriesFileName, "{\"Featured\":{\"Title\":\"Old\",\"ImageURL\":\"x/old.jpg\"}}");
        HomeActivity home = startOnline();
        // The online start must replace it with all six sections and still fetch the category
        // feeds, Life among them.
        assertEquals(6, new JSONObject(home.loadJSON(HomeActivity.topStoriesFileName)).length());
        assertTrue(home.fileExists(HomeActivity.lifeStoriesFileName));
    }

    @Test
    public void failedDownloadsKeepTheCachedFiles() throws Exception {
        HomeActivity home = ScreensTest.startOffline();
        ScreensTest.writeFile(HomeActivity.topStoriesFileName, "{\"cached\":1}");
        // Both requests fail. saveFileFromURL returns null for each and leaves the file already
        // cached under that name as it was.
        assertNull(home.saveFileFromURL("http://news-api.example:8082/NNRSSRest/webresources/service", HomeActivity.topStoriesFileName));
        assertNull(home.saveFileFromURL("http://news-api.example:8081/NNRSSRest/webresources/service/images?imgurl=none.jpg", HomeActivity.topStoriesFileName));
        assertEquals("{\"cached\":1}", home.loadJSON(HomeActivity.topStoriesFileName));
        // A picture that could not be had is not cached.
        assertFalse(home.saveBitmap("none.jpg", null));
        assertFalse(home.fileExists("none.jpg"));
    }

    @Test
    public void serviceScalesPicturesAndRefusesUnknownOnes() throws Exception {
        // Checks the service directly, without the app: the images endpoint scales a picture to
        // the requested width and height, and answers 404 for a picture it lacks.
        String images = "http://news-api.example:8081/NNRSSRest/webresources/service/images?imgurl=http://news-api.example:8081/pictures/";
        BufferedImage picture = ImageIO.read(new URL(images + "life.jpg&width=35&height=25"));
        assertEquals(35, picture.getWidth());
        assertEquals(25, picture.getHeight());
        assertEquals(404, ((HttpURLConnection) new URL(images + "none.jpg&width=35&height=25").openConnection()).getResponseCode());
    }
}
