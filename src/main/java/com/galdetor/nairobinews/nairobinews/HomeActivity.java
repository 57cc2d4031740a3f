/*
 * Runs the home screen of a news reader. On creation it checks connectivity, shows headlines and
 * images from a cached top-stories JSON file, and starts background downloads of that file and six
 * category files into app-private storage. A category opens either from a button handler or from a
 * drawer selection. A selection attaches a PlaceholderFragment, whose onAttach calls
 * onSectionAttached. Both paths read the saved file, check that it parses, and pass its text to
 * NewsListActivity. Headline images come from the local cache when present; otherwise LoadImages
 * fetches them, posts them to the button fields on the UI thread and caches them as JPEG.
 */
package com.galdetor.nairobinews.nairobinews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer fragment's callback target. Drawer selections arrive through
 * onNavigationDrawerItemSelected, and the hosted fragment calls back into onSectionAttached.
 */
public class HomeActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * These are assigned only in loadTopStories, just before any LoadImages task for them starts.
     * The runnables that LoadImages posts read them later on the UI thread.
     */
    private Button featuredBtn;
    private Button sportsBtn;
    private Button chillaxBtn;
    private Button blogBtn;
    private Button jobsBtn;
    private Button lifeBtn;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Category codes are passed as AsyncTask string arguments. LoadImages parses them back with
     * Integer.parseInt and switches on the number, so "3" sets blogBtn's background.
     */
    private static final String FEATURED_INT= "0";
    private static final String SPORTS_INT = "1";

    private static final String CHILLAX_INT = "2";
    private static final String BLOGS_INT = "3";
    private static final String JOBS_INT = "4";
    private static final String LIFE_INT = "5";

    /**
     * Serves as the key of the category extra in every read method. This class never assigns it
     * after its declaration.
     */
    private String category = "";

    /**
     * Names of files in app-private storage. onCreate downloads into them, loadTopStories and the
     * read methods open them, and fileExists checks them.
     */
    protected static final String topStoriesFileName="topstories.json";
    protected static final String featuredStoriesFileName="featuredstories.json";
    protected static final String sportsStoriesFileName="sportsstories.json";
    protected static final String chillaxStoriesFileName="chillaxstories.json";
    protected static final String blogsStoriesFileName="blogsstories.json";
    protected static final String jobsStoriesFileName="jobsstories.json";
    protected static final String lifeStoriesFileName="lifestories.json";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the drawer fragment and the title and button views are
        // looked up by id.
        setContentView(R.layout.activity_home);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Holds the activity title until onSectionAttached replaces it with a section title.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        try {
            // Online, it shows cached top stories, or waits for the first download and then shows
            // them, and then starts all seven downloads. Offline, it shows only what the cached
            // top-stories file holds.
            if (internetIsOn(this)) {
                // A top-stories file that lacks a section or field is still refetched below.
                try {
                    if(fileExists(topStoriesFileName)) {
                        loadTopStories();
                    } else {
                        // Blocks the UI thread until the first top-stories file is written, or for
                        // at most 30000 ms, then shows it. A timeout lands in the TimeoutException
                        // catch below, and nothing is shown or refetched.
                        new DownloadResources().execute(
                                "http://news-api.example:8081/NNRSSRest/webresources/service", topStoriesFileName).get(30000, TimeUnit.MILLISECONDS);
                        loadTopStories();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These seven tasks start without waiting, and nothing redraws the screen when
                // they finish. Their files are read by loadTopStories on the next creation and by
                // the read methods when a category opens. The top-stories file is fetched again
                // here even right after the blocking fetch above.
                new DownloadResources().execute("http://news-api.example:8081/NNRSSRest/webresources/service", topStoriesFileName);
                new DownloadResources().execute("http://news-api.example:8081/NNRSSRest/webresources/service?category=featured&size=10", featuredStoriesFileName);
                new DownloadResources().execute("http://news-api.example:8081/NNRSSRest/webresources/service?category=sports&size=10", sportsStoriesFileName);
                new DownloadResources().execute("http://news-api.example:8081/NNRSSRest/webresources/service?category=chillax&size=10", chillaxStoriesFileName);
                new DownloadResources().execute("http://news-api.example:8081/NNRSSRest/webresources/service?category=blog&size=10", blogsStoriesFileName);
                new DownloadResources().execute("http://news-api.example:8081/NNRSSRest/webresources/service?category=jobs&size=10", jobsStoriesFileName);
                new DownloadResources().execute("http://news-api.example:8081/NNRSSRest/webresources/service?category=life&size=10", lifeStoriesFileName);
            } else {
                // No downloads start offline. Any image missing from the cache still starts a
                // LoadImages task inside loadTopStories.
                showToast("No Internet connection", this);
                if (fileExists(topStoriesFileName)) {
                    loadTopStories();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(InterruptedException e){
            e.printStackTrace();
        }
        catch(ExecutionException e){
            e.printStackTrace();
        }
        catch(TimeoutException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Drawer positions start at 0 and section numbers at 1. Position 1 therefore becomes
        // section 2, and its onAttach opens the featured list through onSectionAttached. Replace
        // keeps only one fragment in the container.
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                .commit();
    }

    /**
     * The View parameter gives the signature Android expects of an XML click handler. It is
     * ignored, and the no-argument overload does the work; onSectionAttached also calls that
     * overload.
     */
    public void readBlogs(View view) {
        readBlogs();
    }

    /**
     * A missing file and unparsable text each get their own toast. Only text that parses as a JSON
     * object or array is passed on, as the "json" extra along with the category name.
     */
    private void readBlogs(){
        if (fileExists(blogsStoriesFileName)) {
            String json = loadJSON(blogsStoriesFileName);

            if (isJSONValid(json)) {
                Intent newsIntent = new Intent(HomeActivity.this, NewsListActivity.class);
                // The key comes from the category field, not a literal, and every read method uses
                // it the same way.
                newsIntent.putExtra(category, "blogs");
                newsIntent.putExtra("json", json);
                startActivity(newsIntent);

            } else {
                showToast("Invalid resource!", this);
            }
        } else {
            showToast("Resource has not been downloaded!", this);
        }
    }

    public void readLife(View view) {
        readLife();
    }

    /**
     * Same steps as readBlogs, applied to the life file with the category value "life".
     */
    public void readLife(){
        if (fileExists(lifeStoriesFileName)) {
            String json = loadJSON(lifeStoriesFileName);

            if (isJSONValid(json)) {
                Intent newsIntent = new Intent(HomeActivity.this, NewsListActivity.class);
                newsIntent.putExtra(category, "life");
                newsIntent.putExtra("json", json);
                startActivity(newsIntent);

            } else {
                showToast("Invalid resource!", this);
            }
        } else {
            showToast("Resource has not been downloaded!", this);
        }
    }

    public void readJobs(View view) {
        readJobs();
    }

    /**
     * Same steps as readBlogs, applied to the jobs file.
     */
    public void readJobs(){
        if (fileExists(jobsStoriesFileName)) {
            String json = loadJSON(jobsStoriesFileName);

            if (isJSONValid(json)) {
                Intent newsIntent = new Intent(HomeActivity.this, NewsListActivity.class);
                newsIntent.putExtra(category, "jobs");
                newsIntent.putExtra("json", json);
                startActivity(newsIntent);

            } else {
                showToast("Invalid resource!", this);
            }
        } else {
            showToast("Resource has not been downloaded!", this);
        }
    }

    public void readChillax(View view) {
        readChillax();
    }

    /**
     * Same steps as readBlogs, applied to the chillax file.
     */
    public void readChillax(){
        if (fileExists(chillaxStoriesFileName)) {
            String json = loadJSON(chillaxStoriesFileName);

            if (isJSONValid(json)) {
                Intent newsIntent = new Intent(HomeActivity.this, NewsListActivity.class);
                newsIntent.putExtra(category, "chillax");
                newsIntent.putExtra("json", json);
                startActivity(newsIntent);

            } else {
                showToast("Invalid resource!", this);
            }
        } else {
            showToast("Resource has not been downloaded!", this);
        }
    }

    public void readSports(View view) {
        readSports();
    }

    /**
     * Same steps as readBlogs, applied to the sports file.
     */
    public void readSports(){
        if (fileExists(sportsStoriesFileName)) {
            String json = loadJSON(sportsStoriesFileName);

            if (isJSONValid(json)) {
                Intent newsIntent = new Intent(HomeActivity.this, NewsListActivity.class);
                newsIntent.putExtra(category, "sports");
                newsIntent.putExtra("json", json);
                startActivity(newsIntent);

            } else {
                showToast("Invalid resource!", this);
            }
        } else {
            showToast("Resource has not been downloaded!", this);
        }
    }

    public void readFeatured(View view) {
        readFeatured();
    }

    /**
     * Same steps as readBlogs, applied to the featured file.
     */
    public void readFeatured(){
        if (fileExists(featuredStoriesFileName)) {
            String json = loadJSON(featuredStoriesFileName);

            if (isJSONValid(json)) {
                Intent newsIntent = new Intent(HomeActivity.this, NewsListActivity.class);
                newsIntent.putExtra(category, "featured");
                newsIntent.putExtra("json", json);
                startActivity(newsIntent);

            } else {
                showToast("Invalid resource!", this);
            }
        } else {
            showToast("Resource has not been downloaded!", this);
        }
    }

    /**
     * Maps a section number from PlaceholderFragment.onAttach to a title and, for sections 2 to 7,
     * opens that category's list. Section 1 only sets the home title, and any other number changes
     * nothing. The new title reaches the action bar only when restoreActionBar runs. In this order
     * section 3 is blogs and section 7 is jobs.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.home_category_title);
                break;
            case 2:
                mTitle = getString(R.string.featured_category_title);
                readFeatured();
                break;
            case 3:
                mTitle = getString(R.string.blogs_category_title);

                readBlogs();
                break;
            case 4:
                mTitle = getString(R.string.chillax_category_title);

                readChillax();
                break;
            case 5:
                mTitle = getString(R.string.sports_category_title);

                readSports();
                break;
            case 6:
                mTitle = getString(R.string.life_category_title);

                readLife();
                break;
            case 7:
                mTitle = getString(R.string.jobs_category_title);

                readJobs();
                break;
        }
    }

    /**
     * Applies mTitle to the action bar. onCreateOptionsMenu calls this, so a new title appears
     * once the options menu is rebuilt.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the home menu is not inflated and the title is left as it is.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.home, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is reported as handled without any further action. Other ids go to the
        // superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * Expects an object with Featured, Sports, Chillax, Blogs, Jobs and Life, each holding Title
     * and ImageURL. A missing key throws JSONException, which onCreate catches, and titles set
     * before that point stay set. Online, the downloads that onCreate starts still run.
     */
    public void loadTopStories() throws JSONException {
        // If the text does not parse as JSON, no view is touched and no exception escapes.
        String json = loadJSON(topStoriesFileName);

        if (isJSONValid(json)) {
            // isJSONValid also accepts an array. Text starting with '[' passes that check but
            // makes this constructor throw JSONException to the caller.
            JSONObject jObject = new JSONObject(json);
            JSONObject featuredObject = jObject.getJSONObject("Featured");
            JSONObject sportsObject = jObject.getJSONObject("Sports");
            JSONObject chillaxObject = jObject.getJSONObject("Chillax");
            JSONObject blogsObject = jObject.getJSONObject("Blogs");
            JSONObject jobsObject = jObject.getJSONObject("Jobs");
            JSONObject lifeObject = jObject.getJSONObject("Life");

            TextView featuredTextView = (TextView) findViewById(R.id.featured_title1);
            // Every headline passes through cleanText before display, so the entity replacements
            // there apply to all six titles.
            featuredTextView.setText(cleanText(featuredObject.getString("Title")));

            TextView sportsTextView = (TextView) findViewById(R.id.sports_title1);
            sportsTextView.setText(cleanText(sportsObject.getString("Title")));

            TextView chillaxTextView = (TextView) findViewById(R.id.chillax_title1);
            chillaxTextView.setText(cleanText(chillaxObject.getString("Title")));

            TextView blogsTextView = (TextView) findViewById(R.id.blog_title1);
            blogsTextView.setText(cleanText(blogsObject.getString("Title")));

            TextView jobsTextView = (TextView) findViewById(R.id.jobs_title1);
            jobsTextView.setText(cleanText(jobsObject.getString("Title")));

            TextView lifeTextView = (TextView) findViewById(R.id.life_title1);
            lifeTextView.setText(cleanText(lifeObject.getString("Title")));


            String fImgUrl = featuredObject.getString("ImageURL");
            // The cache file is named after the last path segment of ImageURL; "a/b/pic.jpg" gives
            // "pic.jpg". Two sections whose URLs end the same therefore share one cached file.
            String fImageFileName = fileNameFromUrl(fImgUrl);
            featuredBtn = (Button) findViewById(R.id.featured_btn);

            if(!fileExists(fImageFileName)){
                // When the image is not cached, LoadImages fetches a 350 by 250 version in the
                // background, and the button keeps its layout background until then. The string
                // code tells the task which button field to update.
                new LoadImages().execute(fImgUrl + "&width=350&height=250", FEATURED_INT, fImageFileName);
            }else{
                // When the image is cached, it is decoded here on the UI thread and applied at
                // once.
                Bitmap fBitmap = getSavedBitmap(fImageFileName);
                Drawable fDr = new BitmapDrawable(fBitmap);
                featuredBtn.setBackgroundDrawable(fDr);
            }


            // Sports, chillax, blogs, jobs and life repeat the featured steps with their own code,
            // button and image URL.
            String sImgUrl = sportsObject.getString("ImageURL");
            String sImageFileName = fileNameFromUrl(sImgUrl);
            sportsBtn = (Button) findViewById(R.id.sports_btn);
            if(!fileExists(sImageFileName)){
                new LoadImages().execute(sImgUrl + "&width=350&height=250", SPORTS_INT, sImageFileName);
            }else{
                Bitmap sBitmap = getSavedBitmap(sImageFileName);
                Drawable sDr = new BitmapDrawable(sBitmap);
                sportsBtn.setBackgroundDrawable(sDr);
            }

            String cImgUrl = chillaxObject.getString("ImageURL");
            String cImageFileName = fileNameFromUrl(cImgUrl);
            chillaxBtn = (Button) findViewById(R.id.chillax_btn);
            if(!fileExists(cImageFileName)){
                new LoadImages().execute(cImgUrl + "&width=350&height=250", CHILLAX_INT, cImageFileName);
            }else{
                Bitmap cBitmap = getSavedBitmap(cImageFileName);
                Drawable cDr = new BitmapDrawable(cBitmap);
                chillaxBtn.setBackgroundDrawable(cDr);
            }


            String bImgUrl = blogsObject.getString("ImageURL");
            String bImageFileName = fileNameFromUrl(bImgUrl);
            blogBtn = (Button) findViewById(R.id.blog_btn);
            if(!fileExists(bImageFileName)){
                new LoadImages().execute(bImgUrl + "&width=350&height=250", BLOGS_INT, bImageFileName);
            }else{
                Bitmap bBitmap = getSavedBitmap(bImageFileName);
                Drawable bDr = new BitmapDrawable(bBitmap);
                blogBtn.setBackgroundDrawable(bDr);
            }


            String jImgUrl = jobsObject.getString("ImageURL");
            String jImageFileName = fileNameFromUrl(jImgUrl);
            jobsBtn = (Button) findViewById(R.id.jobs_btn);
            if(!fileExists(jImageFileName)){
                new LoadImages().execute(jImgUrl + "&width=350&height=250", JOBS_INT, jImageFileName);
            }else{
                Bitmap jBitmap = getSavedBitmap(jImageFileName);
                Drawable jDr = new BitmapDrawable(jBitmap);
                jobsBtn.setBackgroundDrawable(jDr);
            }

            String lImgUrl = lifeObject.getString("ImageURL");
            String lImageFileName = fileNameFromUrl(lImgUrl);
            lifeBtn = (Button) findViewById(R.id.life_btn);
            if(!fileExists(lImageFileName)){
                new LoadImages().execute(lImgUrl + "&width=350&height=250", LIFE_INT, lImageFileName);
            }else{
                Bitmap lBitmap = getSavedBitmap(lImageFileName);
                Drawable lDr = new BitmapDrawable(lBitmap);
                lifeBtn.setBackgroundDrawable(lDr);
            }

        }
    }

    public static void showToast(String message, Context context) {
        // Uses the long toast duration. Because the method is static, the caller supplies the
        // context.
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    public static boolean internetIsOn(Context context) {
        // Connected or still connecting counts as online, and no active network gives false. Only
        // the device's network state is checked, not whether the service answers.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Parameters are the source URL and then the target file name. The task returns the file name
     * whether or not saveFileFromURL succeeded. It has no onPostExecute, so a finish is observed
     * only by a caller that blocks on get, as onCreate does once.
     */
    class DownloadResources extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String src = params[0];
            String fileName = params[1];
            saveFileFromURL(src, fileName);
            return fileName;
        }
    }

    /**
     * Parameters are the sized image URL, the category code "0" to "5", and the cache file name.
     * Fetching and decoding run off the UI thread. Only the background change is posted with
     * runOnUiThread, because views must be changed on the UI thread.
     */
    class LoadImages extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(final String... params) {
            // Each '~' in the URL becomes ':' before fetching, the same substitution cleanText
            // makes for text.
            String src = params[0].replace("~", ":");
            // A code outside 0 to 5 matches no case, so no button changes, but a decoded bitmap is
            // still saved below.
            int cat = Integer.parseInt(params[1]);
            String imgFileName = params[2];

            // getBitmapFromURL first looks for a cache file named after this sized URL's last
            // segment, size query included, before using the network.
            Bitmap bitmap = getBitmapFromURL(src);
            Drawable dr = new BitmapDrawable(bitmap);

            switch (cat) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            featuredBtn.setBackgroundDrawable(dr);
                        }
                    });
                    break;
                case 1:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            sportsBtn.setBackgroundDrawable(dr);
                        }
                    });
                    break;
                case 2:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            chillaxBtn.setBackgroundDrawable(dr);
                        }
                    });
                    break;
                case 3:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            blogBtn.setBackgroundDrawable(dr);
                        }
                    });
                    break;
                case 4:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            jobsBtn.setBackgroundDrawable(dr);
                        }
                    });
                    break;
                case 5:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            lifeBtn.setBackgroundDrawable(dr);
                        }
                    });
                    break;
            }

            // Runs after the button update has only been posted. It caches under the file name
            // taken from ImageURL, which is what loadTopStories checks on the next load. A null
            // bitmap is not cached.
            saveBitmap(imgFileName, bitmap);
            return null;
        }
    }

    /**
     * Streams the response body into an app-private file in 1024-byte chunks, replacing any
     * earlier content. A null stream from GET returns before the file is opened, so an earlier
     * copy survives. An exception during the copy returns null, and the bytes written so far stay.
     * The returned File is built from the bare name, and DownloadResources ignores it.
     */
    public File saveFileFromURL(String src, String filename) {
        FileOutputStream fout = null;
        InputStream is = GET(src);

        try {
            // nothing was downloaded
            if (is == null) {
                return null;
            }

            byte[] buf = new byte[1024];
            int read;

            fout = openFileOutput(filename, MODE_PRIVATE);

            while ((read = is.read(buf)) != -1) {
                fout.write(buf, 0, read);
            }
            return new File(filename);

        } catch (Exception e) {
            return null;
        } finally {
            // Both streams are closed here on every path, and the output is flushed before it is
            // closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a whole app-private file into a string decoded as UTF-8, sizing the buffer from
     * available() and reading once. A missing or unreadable file prints the stack trace and
     * returns the initial value.
     */
    public String loadJSON(String fName){
        String json = "";
        try{
            File f = getBaseContext().getFileStreamPath(fName);
            InputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex){
            ex.printStackTrace();
            return json;
        }
        return json;
    }

    /**
     * Checks first for a cached file named by the last segment of src. Otherwise it fetches
     * through the service's image endpoint. The cached path catches only IOException; the network
     * path swallows every exception, leaving null when nothing decoded.
     */
    public Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        String imgFileName = fileNameFromUrl(src);

        if (fileExists(imgFileName)){
            try {
                InputStream is = new FileInputStream(getBaseContext().getFileStreamPath(imgFileName));
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // src is appended without encoding, so its own "&width=350&height=250" becomes
                // extra parameters of this request rather than part of imgurl.
                InputStream is = GET("http://news-api.example:8081/NNRSSRest/webresources/service/images?imgurl=" + src);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 85 under the given name, whatever the source format
     * was. Returns true only when the write completes. An IOException is swallowed, and the result
     * stays false.
     */
    public boolean saveBitmap(String imgFileName, Bitmap bitmap){
        boolean result = false;
        // A failed download or decode gives no bitmap, and nothing is cached.
        if (bitmap == null) {
            return result;
        }
        try {
            FileOutputStream out = openFileOutput(imgFileName, MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
            result = true;
        } catch (IOException e) {}

        return result;
    }

    /**
     * With no '/', lastIndexOf gives -1 and the +1 makes it 0, so the whole string is returned.
     * Any query text after the last slash stays in the name.
     */
    public static String fileNameFromUrl(String url){
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public boolean fileExists(String fname){
        // getFileStreamPath points into the same app-private directory that openFileOutput writes,
        // so this sees the files the download and save methods create.
        File file = getBaseContext().getFileStreamPath(fname);
        return file.exists();
    }

    /**
     * Only an HTTP 200 response yields the body stream. Any other status or an exception yields
     * null. The caller owns the returned stream.
     */
    public InputStream GET(String url) {
        InputStream inputStream = null;
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // Each call builds its own DefaultHttpClient and sends a plain GET.
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            // receive response as inputStream
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                inputStream = httpResponse.getEntity().getContent();
            }
            if (inputStream == null) {
                Log.d("InputStream", "Did not work!");
            }

        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return inputStream;
    }

    /**
     * Accepts text that org.json parses as either an object or an array. '{"a":1}' passes on the
     * first try, '[1]' fails as an object and passes as an array, and 'abc' fails both and gives
     * false. It only parses, and callers parse the text again.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes an app-private file by name. If the file cannot be opened, it prints the stack trace
     * and returns null. Unlike getBitmapFromURL, it never uses the network.
     */
    public Bitmap getSavedBitmap(String imgFileName){
        Bitmap bitmap = null;
        try {
            InputStream is = new FileInputStream(getBaseContext().getFileStreamPath(imgFileName));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Handles double-escaped numeric entities ("&amp;#8211;") and single-escaped named ones. Any
     * other entity is left as is. "~" is restored to ":" first.
     */
    public static String cleanText(String s){
        // replaceAll takes regular expressions, but none of these patterns contains a regex
        // metacharacter, so each replaces its literal text everywhere, in the order written. The
        // named curly-quote entities become single quotes here, while the numeric quote entities
        // become double quotes.
        return s.replaceAll("~", ":")
                .replaceAll("&lt;strong&gt;", "<h3>").replaceAll("&lt;/strong&gt;", "</h3>")
                .replaceAll("&amp;#8211;", "-").replaceAll("&amp;#8212;", "_")
                .replaceAll("&amp;#8216;", "'").replaceAll("&amp;#8217;", "'")
                .replaceAll("&amp;#8220;", "\"").replaceAll("&amp;#8221;", "\"")
                .replaceAll("&lt;em&gt;", "\"").replaceAll("&lt;/em&gt;", "\"")
                .replaceAll("&lsquo;", "'").replaceAll("&rsquo;", "'")
                .replaceAll("&ldquo;", "'").replaceAll("&rdquo;", "'")
                .replaceAll("&nbsp;", " ");
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments bundle, which the framework keeps when
            // it recreates the fragment, so onAttach finds it again.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework recreates fragments through a public no-argument constructor, so state
         * must go through newInstance's arguments.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Every section inflates the same layout. Sections differ only in what
            // onSectionAttached does.
            View rootView = inflater.inflate(R.layout.fragment_home, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Runs on every attach, including when the fragment is recreated, so sections 2 to 7
            // start NewsListActivity each time. The cast requires the host activity to be a
            // HomeActivity.
            super.onAttach(activity);
            ((HomeActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

}
