/*
 * Shows a swipeable pager of news stories parsed from a JSON string passed in the launching
 * intent, opening on the page given by its "current" extra. onCreate parses the "News" array into
 * a static field, which the static pager adapter reads to count pages, build page titles and fill
 * each page's argument bundle. Each page fragment reads only its bundle: it shows one story and
 * the headers of three other stories, and tapping a header moves the hosting activity's pager to
 * that story. The up button returns to the news list, building a fresh task when needed.
 */
package com.galdetor.nairobinews.nairobinews;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionArticleActivity extends FragmentActivity  {
	ArticleCollectionPagerAdapter mArticleCollectionPagerAdapter;
	/**
	 * Static because the static adapter holds no reference to the activity. The adapter reads it
	 * on every call, so it is assigned before the adapter is attached.
	 */
	static JSONArray jsonArray;
	JSONObject jsonObject; 
	/**
	 * The related-link click handlers in each fragment switch pages through their activity's pager.
	 */
	ViewPager mViewPager;
	Intent intent; 
	String json;
	int currentItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_article);
		
		intent = getIntent();

		json = intent.getStringExtra("json");
		// The index travels as a string, and Integer.parseInt throws NumberFormatException if the
		// extra is missing or not a number.
		currentItem = Integer.parseInt(intent.getStringExtra("current"));		
		
		try {
			jsonObject = new JSONObject(json);
			// On a parse failure only the stack trace is printed, and jsonArray keeps whatever
			// value it held before.
			jsonArray = jsonObject.getJSONArray("News");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mArticleCollectionPagerAdapter =
				new ArticleCollectionPagerAdapter(
						getSupportFragmentManager());
		
		// getActionBar returns null when the theme has no action bar, so the up arrow is enabled
		// only when a bar exists.
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);	
		}
		 
		mViewPager = findViewById(R.id.pager);
		mViewPager.setAdapter(mArticleCollectionPagerAdapter);
		// Opens on the index passed as "current" rather than on page 0.
		mViewPager.setCurrentItem(currentItem);		
	}
	
	/**
	 * A FragmentStatePagerAdapter drops fragments for pages far from the current one, and getItem
	 * runs again when such a page returns, so its related stories may be drawn anew.
	 */
	public static class ArticleCollectionPagerAdapter extends FragmentStatePagerAdapter{
		public ArticleCollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new ArticleObjectFragment();
			Bundle args = new Bundle();
			
			// The three related indexes are distinct and never equal the current page when the feed
			// holds at least five stories. rand1 excludes only i, rand2 also excludes rand1, and
			// rand3 excludes both. Example: i=2, rand1=5, then rand2 is one of 1, 3, 4, 6 or 7.
			int rand1 = generateRandom(i,0,0);
			int rand2 = generateRandom(i,rand1,0);
			int rand3 = generateRandom(i, rand1, rand2);
			
			try{
			// i is always below getCount, which is the array's length. If an entry is not a JSON
			// object, the catch leaves the keys after it unset.
			args.putString(ArticleObjectFragment.ARG_IMAGE,jsonArray.getJSONObject(i).optString("ImageURL"));
			args.putString(ArticleObjectFragment.ARG_DATE,jsonArray.getJSONObject(i).optString("Date"));
			args.putString(ArticleObjectFragment.ARG_STORY,jsonArray.getJSONObject(i).optString("Content"));
			args.putString(ArticleObjectFragment.ARG_TITLE,jsonArray.getJSONObject(i).optString("Title"));
			
			// The related indexes stay below the array's length. A missing field is taken as "".
			args.putString(ArticleObjectFragment.ARG_IMAGE_REL1,jsonArray.getJSONObject(rand1).optString("ImageURL"));
			args.putString(ArticleObjectFragment.ARG_DATE_REL1,jsonArray.getJSONObject(rand1).optString("Date"));
			args.putString(ArticleObjectFragment.ARG_STORY_REL1,jsonArray.getJSONObject(rand1).optString("Content"));
			args.putString(ArticleObjectFragment.ARG_TITLE_REL1,jsonArray.getJSONObject(rand1).optString("Title"));
			args.putString(ArticleObjectFragment.ARG_ITEM_LVL1,Integer.toString(rand1));
			
			args.putString(ArticleObjectFragment.ARG_IMAGE_REL2,jsonArray.getJSONObject(rand2).optString("ImageURL"));
			args.putString(ArticleObjectFragment.ARG_DATE_REL2,jsonArray.getJSONObject(rand2).optString("Date"));
			args.putString(ArticleObjectFragment.ARG_STORY_REL2,jsonArray.getJSONObject(rand2).optString("Content"));
			args.putString(ArticleObjectFragment.ARG_TITLE_REL2,jsonArray.getJSONObject(rand2).optString("Title"));
			args.putString(ArticleObjectFragment.ARG_ITEM_LVL2,Integer.toString(rand2));
			
			args.putString(ArticleObjectFragment.ARG_IMAGE_REL3,jsonArray.getJSONObject(rand3).optString("ImageURL"));
			args.putString(ArticleObjectFragment.ARG_DATE_REL3,jsonArray.getJSONObject(rand3).optString("Date"));
			args.putString(ArticleObjectFragment.ARG_STORY_REL3,jsonArray.getJSONObject(rand3).optString("Content"));
			args.putString(ArticleObjectFragment.ARG_TITLE_REL3,jsonArray.getJSONObject(rand3).optString("Title"));
			args.putString(ArticleObjectFragment.ARG_ITEM_LVL3,Integer.toString(rand3));
			
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// The arguments are attached before returning because the fragment reads them in
			// onCreateView.
			fragment.setArguments(args);
			return fragment;
		}
		
		// Picks a random index in 1..7, below the feed's length, that differs from the three given
		// ones. A feed of four stories or fewer leaves too few, and any of its indexes is taken.
		public int generateRandom(int i, int j, int k){
			// The cap of 8 limits related picks to the first eight stories. Example: a feed of 20
			// gives count 8, so only 1 to 7 are accepted.
			int count = Math.min(8, jsonArray.length());
			int rand = (int) (Math.random() * count);
			// The loop redraws until it lands on 1..count-1 and off i, j and k. At most three
			// values are excluded, so with five or more stories some value is always left and the
			// loop ends.
			while (count > 4 && (rand == i || rand == j || rand == k || rand == 0)) {
				rand = (int) (Math.random() * count);
			} 
			return rand;
		}
		
		@Override
		public int getCount() {
			// Every entry in the feed gets one page.
			return jsonArray.length();
		}
	
		@Override
		public CharSequence getPageTitle(int position) {
			String newTitle = "";
			try {				
				// getString throws when "Title" is missing, and the page title then stays "".
				newTitle = HomeActivity.cleanText(jsonArray.getJSONObject(position).getString("Title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return newTitle;
			}
	}
	
	/**
	 * All content arrives through the argument bundle, so the framework can rebuild this fragment
	 * from its saved arguments alone.
	 */
	public static class ArticleObjectFragment extends Fragment {
		public static final String ARG_IMAGE = "img_url";
		public static final String ARG_DATE = "date";
		public static final String ARG_STORY = "story";
		public static final String ARG_TITLE = "title";
		
		public static final String ARG_IMAGE_REL1 = "img_url_rel1";
		public static final String ARG_DATE_REL1 = "date_rel1";
		public static final String ARG_STORY_REL1 = "story_rel1";
		public static final String ARG_TITLE_REL1 = "title_rel1";
		public static final String ARG_ITEM_LVL1 = "item_lvl_rel1";
		
		public static final String ARG_IMAGE_REL2 = "img_url_rel2";
		public static final String ARG_DATE_REL2 = "date_rel2";
		public static final String ARG_STORY_REL2 = "story_rel2";
		public static final String ARG_TITLE_REL2 = "title_rel2";
		public static final String ARG_ITEM_LVL2 = "item_lvl_rel2";
		
		public static final String ARG_IMAGE_REL3 = "img_url_rel3";
		public static final String ARG_DATE_REL3 = "date_rel3";
		public static final String ARG_STORY_REL3 = "story_rel3";
		public static final String ARG_TITLE_REL3 = "title_rel3";
		public static final String ARG_ITEM_LVL3 = "item_lvl_rel3";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_collection_object, container, false);
			Bundle args = getArguments();

			String title = HomeActivity.cleanText(args.getString(ARG_TITLE));
			String pubDate = HomeActivity.cleanText(args.getString(ARG_DATE));
			String story = HomeActivity.cleanText(args.getString(ARG_STORY));
			String imgUrl = args.getString(ARG_IMAGE).replace("~", ":");

			String titleRel1 = HomeActivity.cleanText(args.getString(ARG_TITLE_REL1));
			String pubDateRel1 = HomeActivity.cleanText(args.getString(ARG_DATE_REL1));
			// The index is parsed back from its string form and made final so the click listener
			// below can capture it.
			final int setItemLvl1 = Integer.parseInt(args.getString(ARG_ITEM_LVL1));
			
			String titleRel2 = HomeActivity.cleanText(args.getString(ARG_TITLE_REL2));
			String pubDateRel2 = HomeActivity.cleanText(args.getString(ARG_DATE_REL2));
			final int setItemLvl2 = Integer.parseInt(args.getString(ARG_ITEM_LVL2));
		
			String titleRel3 = HomeActivity.cleanText(args.getString(ARG_TITLE_REL3));
			String pubDateRel3 = HomeActivity.cleanText(args.getString(ARG_DATE_REL3));
			final int setItemLvl3 = Integer.parseInt(args.getString(ARG_ITEM_LVL3));
			
			WebView webView = rootView.findViewById(R.id.webview);
			
			TextView textview01 = rootView.findViewById(R.id.textview01);
			TextView textview02 = rootView.findViewById(R.id.textview02);
			
			TextView textview03 = rootView.findViewById(R.id.textview03);
			TextView textview04 = rootView.findViewById(R.id.textview04);
			TextView textview05 = rootView.findViewById(R.id.textview05);

			// The image loads only when HomeActivity.internetIsOn reports a connection. Otherwise
			// the web view is removed from the layout rather than left as an empty box.
			if(HomeActivity.internetIsOn(getActivity())){
				webView.loadUrl(imgUrl);
			}
			else{
				webView.setVisibility(View.GONE);
			}
		
			// Html.fromHtml turns the markup into styled text, with the title as a heading and the
			// date in small type.
			textview01.setText(Html.fromHtml("<h2>" + title + "</h2>" + "<small>" + pubDate + "</small>"));	
			// Calling toString on the result of Html.fromHtml keeps only the plain text and drops
			// its styling spans.
			textview02.setText(Html.fromHtml(story).toString());
			
			textview03.setText(Html.fromHtml("<h2>" + titleRel1 + "</h2>" + "<small>" + pubDateRel1 + "</small>"));
			// The cast expects the fragment to be hosted by CollectionArticleActivity, whose
			// mViewPager it moves to the related story's index.
			textview03.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					((CollectionArticleActivity) getActivity()).mViewPager.setCurrentItem(setItemLvl1);   
				}
			});	
			
			textview04.setText(Html.fromHtml("<h2>" + titleRel2 + "</h2>" + "<small>" + pubDateRel2 + "</small>"));
			textview04.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					((CollectionArticleActivity) getActivity()).mViewPager.setCurrentItem(setItemLvl2);   
				}
			});
			textview05.setText(Html.fromHtml("<h2>" + titleRel3 + "</h2>" + "<small>" + pubDateRel3 + "</small>"));
			textview05.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					((CollectionArticleActivity) getActivity()).mViewPager.setCurrentItem(setItemLvl3);   
				}
			});
		return rootView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up always leads to NewsListActivity, whatever screen opened this one.
			Intent upIntent = new Intent(this, NewsListActivity.class); // appropriate parent activity
			// shouldUpRecreateTask is true when this activity runs in a task that is not the app's
			// own. A new back stack with the list is then built, and this activity finishes so it
			// does not stay behind in the other task.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {				
				//If the parent is different, it needs to recreate a new home screen 				
				TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
				finish();
				return true;
			}
			else {	// if the parent is the same, go "up" according to the activity hierarchy
				// In the app's own task, navigateUpTo returns to the existing list activity.
				NavUtils.navigateUpTo(this, upIntent);
				return true;
			}
		default:
			// Any other menu item is left to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}
}
