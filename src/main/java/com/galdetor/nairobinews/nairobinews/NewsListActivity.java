/*
 * Shows one row per story of a feed passed in as JSON text, and opens the article pager at the
 * tapped story. onCreate keeps the raw JSON in a field, so onListItemClick can pass the whole feed
 * on unchanged together with the row's position.
 */
package com.galdetor.nairobinews.nairobinews;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the titles of the feed in the "json" extra. Choosing one opens CollectionArticleActivity
 * at that story.
 */
public class NewsListActivity extends ListActivity {
    String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        json = getIntent().getStringExtra("json");

        ArrayList<String> titles = new ArrayList<String>();
        try {
            // Text that is not an object holding a "News" array is only logged. The list then
            // shows the titles added before the failure, possibly none.
            JSONArray jsonArray = new JSONObject(json).getJSONArray("News");
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString gives an empty title, rather than throwing, for a story without
                // "Title".
                titles.add(HomeActivity.cleanText(jsonArray.getJSONObject(i).optString("Title")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent articleIntent = new Intent(this, CollectionArticleActivity.class);
        articleIntent.putExtra("json", json);
        // CollectionArticleActivity parses "current" from a String.
        articleIntent.putExtra("current", Integer.toString(position));
        startActivity(articleIntent);
    }
}
