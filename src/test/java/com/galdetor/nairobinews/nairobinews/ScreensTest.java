/*
 * Drives the app's screens under Robolectric without the network. Tests write feeds into the app's
 * private storage with writeFile and cut connectivity with goOffline. They then start
 * HomeActivity, NewsListActivity or CollectionArticleActivity and inspect the views, toasts and
 * the intents each screen starts. feed builds the eight-story sample that many tests share, and
 * slide, openDrawer and chooseSection step the drawer's animation so its open state can be
 * checked. The last tests call the static helpers of HomeActivity and CollectionArticleActivity
 * directly.
 */
package com.galdetor.nairobinews.nairobinews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Eight stories, as the service writes them: each ":" as "~". */
    static String feed() {
        // Story i carries day i + 1 as its date, "Text i" as its content and picture p<i>.jpg. For
        // i = 3, the raw title "Story~ 3 &amp;#8211; x" reads "Story: 3 - x" after cleanText.
        StringBuilder news = new StringBuilder("{\"News\":[");
        for (int i = 0; i < 8; i++) {
            news.append(i == 0 ? "" : ",").append("{\"Title\":\"Story~ ").append(i).append(" &amp;#8211; x\",")
                    .append("\"Date\":\"2026-12-0").append(i + 1).append("\",\"Content\":\"Text ").append(i)
                    .append("\",\"ImageURL\":\"http~//pictures.example/p").append(i).append(".jpg\"}");
        }
        return news.append("]}").toString();
    }

    static void writeFile(String name, String text) throws Exception {
        // MODE_PRIVATE replaces any earlier file of that name; HomeActivity's loadJSON and
        // fileExists read the same storage.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, HomeActivity takes the device to be offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static HomeActivity startOffline() {
        goOffline();
        // setup() carries the activity through create, start, resume and visible, so its startup
        // work has run when this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static Intent article(String current) {
        return new Intent(RuntimeEnvironment.getApplication(), CollectionArticleActivity.class)
                .putExtra("json", feed()).putExtra("current", current);
    }

    @Test
    public void categoryButtonsOpenTheCachedFeed() throws Exception {
        writeFile(HomeActivity.featuredStoriesFileName, feed());
        writeFile(HomeActivity.sportsStoriesFileName, "{\"News\":[]}");
        HomeActivity home = startOffline();

        home.findViewById(R.id.featured_btn).performClick();
        // getNextStartedActivity takes intents off a queue: each call sees the next one, and null
        // once none are left.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(feed(), started.getStringExtra("json"));
        home.findViewById(R.id.sports_btn).performClick();
        assertEquals("{\"News\":[]}", shadowOf(home).getNextStartedActivity().getStringExtra("json"));

        home.findViewById(R.id.life_btn).performClick();
        // A missing Life file and a file that is not JSON each give their own toast, and neither
        // starts an activity.
        assertEquals("Resource has not been downloaded!", ShadowToast.getTextOfLatestToast());
        writeFile(HomeActivity.lifeStoriesFileName, "<html>");
        home.findViewById(R.id.life_btn).performClick();
        assertEquals("Invalid resource!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would step it. */
    static void slide(DrawerLayout drawer) {
        // Ten steps of 100 ms, one second in all, give the drawer's animation time to finish.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
    }

    static DrawerLayout openDrawer(HomeActivity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        return drawer;
    }

    static void chooseSection(HomeActivity home, int position) {
        DrawerLayout drawer = openDrawer(home);
        ((ListView) home.findViewById(R.id.navigation_drawer)).performItemClick(null, position, position);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerSectionsSetTheTitleAndOpenTheirCategory() throws Exception {
        writeFile(HomeActivity.jobsStoriesFileName, feed());
        HomeActivity home = startOffline();

        // Position 6 is the seventh title, Jobs: the title changes, and the cached Jobs feed is
        // passed to the activity that starts.
        chooseSection(home, 6);
        assertEquals("Jobs", home.getSupportActionBar().getTitle());
        assertEquals(feed(), shadowOf(home).getNextStartedActivity().getStringExtra("json"));

        // Home, at position 0, only resets the title and starts nothing.
        chooseSection(home, 0);
        assertEquals("Home", home.getSupportActionBar().getTitle());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settingsIsInTheMenuOnlyWhileTheDrawerIsClosed() {
        HomeActivity home = startOffline();
        // Runs the posted work so that the toolbar's menu is built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("News", bar.getTitle());
        assertTrue(home.onOptionsItemSelected(bar.getMenu().findItem(R.id.action_settings)));

        openDrawer(home);
        // Opening the drawer makes NavigationDrawerFragment invalidate the options menu, and the
        // rebuilt menu lacks settings.
        assertNull(bar.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void listShowsCleanTitlesAndOpensTheChosenStory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("json", feed());
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        assertEquals(8, list.getListAdapter().getCount());
        assertEquals("Story: 3 - x", list.getListAdapter().getItem(3));

        // Tapping row 3 must pass on the whole feed unchanged, with the row index as text.
        list.getListView().performItemClick(null, 3, 3);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(CollectionArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(feed(), started.getStringExtra("json"));
        assertEquals("3", started.getStringExtra("current"));
    }

    @Test
    public void articlePagesShowTheStoryAndRelatedLinksMoveThePager() {
        CollectionArticleActivity activity = Robolectric.buildActivity(CollectionArticleActivity.class, article("2")).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // A "current" of "2" opens the pager on page 2, whose title is story 2's cleaned title.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Story: 2 - x", pager.getAdapter().getPageTitle(2));

        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        View view = page.getView();
        // The heading is the cleaned title, a blank line, then the story's date; story 2 has day
        // 3.
        assertEquals("Story: 2 - x\n\n2026-12-03", ((TextView) view.findViewById(R.id.textview01)).getText().toString().trim());
        assertEquals("Text 2", ((TextView) view.findViewById(R.id.textview02)).getText().toString());
        // The "~" in the picture's URL is turned back into ":" before loading.
        assertEquals("http://pictures.example/p2.jpg", shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());

        // The fragment's argument names the related story that its link points at; tapping the
        // link must move the pager there.
        int related = Integer.parseInt(page.getArguments().getString(CollectionArticleActivity.ArticleObjectFragment.ARG_ITEM_LVL2));
        assertTrue(((TextView) view.findViewById(R.id.textview04)).getText().toString().startsWith("Story: " + related));
        view.findViewById(R.id.textview04).performClick();
        assertEquals(related, pager.getCurrentItem());
    }

    @Test
    public void aShortFeedAndAStoryWithoutADateStillOpen() {
        // Two stories, the second without a Date. Opening at 1 must still fill in its title and
        // content.
        String feed = "{\"News\":[{\"Title\":\"A\",\"Date\":\"d\",\"Content\":\"a\",\"ImageURL\":\"x/a.jpg\"},"
                + "{\"Title\":\"B\",\"Content\":\"b\",\"ImageURL\":\"x/b.jpg\"}]}";
        Intent intent = article("1").putExtra("json", feed);
        CollectionArticleActivity activity = Robolectric.buildActivity(CollectionArticleActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals("B", ((TextView) page.findViewById(R.id.textview01)).getText().toString().trim());
        assertEquals("b", ((TextView) page.findViewById(R.id.textview02)).getText().toString());
        // With only two stories, the related link must still land on page 0 or 1.
        page.findViewById(R.id.textview05).performClick();
        assertTrue(pager.getCurrentItem() < 2);
    }

    @Test
    public void offlineArticleHidesThePicture() {
        goOffline();
        CollectionArticleActivity activity = Robolectric.buildActivity(CollectionArticleActivity.class, article("0")).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // Offline, the picture's WebView is hidden rather than left empty.
        assertEquals(View.GONE, page.findViewById(R.id.webview).getVisibility());
    }

    /** Robolectric's host does not carry out Up navigation, so this keeps what the article asks of it. */
    public static class ArticleGoingUp extends CollectionArticleActivity {
        /**
         * The intent given to navigateUpTo; null until Up is chosen.
         */
        Intent upIntent;

        @Override
        public boolean navigateUpTo(Intent upIntent) {
            this.upIntent = upIntent;
            return true;
        }
    }

    @Test
    public void upFromAnArticleGoesBackToTheOpenList() throws Exception {
        ArticleGoingUp activity = Robolectric.buildActivity(ArticleGoingUp.class, article("0")).setup().get();
        // android.R.id.home is the item id of the Up button.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(NewsListActivity.class.getName(), activity.upIntent.getComponent().getClassName());
        // singleTop: the list that is open takes the Up intent and keeps its feed.
        ActivityInfo list = activity.getPackageManager().getActivityInfo(activity.upIntent.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, list.launchMode);
    }

    @Test
    public void cleanTextUndoesTheFeedsEntities() {
        // Each token maps in order to the expected text: for example "~" to ":", escaped strong
        // tags to h3, &amp;#8211; to "-", &amp;#8212; to "_", and &nbsp; to a space.
        assertEquals("a: <h3>b</h3> - _ '' \"\" \"\" '' '' x",
                HomeActivity.cleanText("a~ &lt;strong&gt;b&lt;/strong&gt; &amp;#8211; &amp;#8212; &amp;#8216;&amp;#8217; "
                        + "&amp;#8220;&amp;#8221; &lt;em&gt;&lt;/em&gt; &lsquo;&rsquo; &ldquo;&rdquo;&nbsp;x"));
    }

    @Test
    public void isJSONValidTakesObjectsAndArraysOnly() {
        assertTrue(HomeActivity.isJSONValid("{\"a\":1}"));
        assertTrue(HomeActivity.isJSONValid("[1]"));
        assertFalse(HomeActivity.isJSONValid(""));
    }

    @Test
    public void fileNameFromUrlTakesTheLastSegment() {
        // Only the text after the last "/" is kept; the "~" in the scheme has no effect.
        assertEquals("pic.jpg", HomeActivity.fileNameFromUrl("http~//host/a/pic.jpg"));
    }

    @Test
    public void relatedIndexesAreInOneToSevenAndLeaveTheGivenOnesOut() throws Exception {
        CollectionArticleActivity.jsonArray = new JSONObject(feed()).getJSONArray("News");
        CollectionArticleActivity.ArticleCollectionPagerAdapter adapter =
                new CollectionArticleActivity.ArticleCollectionPagerAdapter(null);
        for (int n = 0; n < 500; n++) {
            int rand = adapter.generateRandom(2, 5, 7);
            // Every one of the 500 draws must fall in 1 to 7 and avoid the given 2, 5 and 7, which
            // leaves only 1, 3, 4 and 6.
            assertTrue(rand >= 1 && rand <= 7 && rand != 2 && rand != 5 && rand != 7);
        }
    }
}
