/*
 * Lists the Facebook pages the user likes and posts the shared link to whichever one is tapped.
 * onCreate sets up an empty list and adapter, then fetchPagesList requests /me/likes. Its callback
 * swaps in the response's "data" array and tells the adapter to redraw. The adapter reads the
 * pagesList field directly, so the list only picks up the new array through that notify call. A
 * tap reads the row's "id", and postToPagesWall sends the four link extras from the starting
 * intent to that id's feed.
 */
package com.elvalio.app.share;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.AlertUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPagesList extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * The %s slot takes a page id, so id 42 gives a picture path of 42/picture?type=large on the
	 * Graph host.
	 */
	private static final String FRIEND_FACEBOOK_PROFILE_PIC_URL = "https://graph.facebook.com/%s/picture?type=large";
	
	private static final String TAG = "FacebookPagesList";
	
	private PageListAdapter pagesListAdapter;
	private JSONArray pagesList;
	private ListView pagesListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.workout_share_facebook_friends_list);
	  
	  getActionBar().setTitle("Share with Pages");
	  getActionBar().setDisplayHomeAsUpEnabled(true);
	  LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
	  getActionBar().setBackgroundDrawable(bg);
	  
	  // Starts empty so the adapter reports zero rows until the request returns.
	  pagesList = new JSONArray();
	  pagesListAdapter = new PageListAdapter(this);
	  
	  pagesListView = (ListView) findViewById(R.id.friends_list);
	  pagesListView.setOnItemClickListener(this);
	  pagesListView.setAdapter(pagesListAdapter);
	  
	  fetchPagesList();
	}
	
	private void fetchPagesList() {
	  // Query Facebook using the Graph API
	  AlertUtil.showProgress(this, "Fetching Pages List", "Please wait...");
	  // The progress dialog is dismissed in this callback, because the callback is where the
	  // request finishes.
	  GraphRequest.Callback graphCallback = new GraphRequest.Callback() {
		@Override
		public void onCompleted(GraphResponse response) {
			AlertUtil.dismissProgress();
			JSONObject responseObject = response.getJSONObject();
			// This replaces the field rather than appending, so the list shows only the latest
			// response's entries.
			pagesList = JSONUtils.getJSONArray(responseObject, "data");
			pagesListAdapter.notifyDataSetChanged();
		}
	  };
	  
	  GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/likes", null, HttpMethod.GET, graphCallback);
	  request.executeAsync();
	}
	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	          switch (item.getItemId()) {
	          case android.R.id.home:
	        	  finish();
	        	  return false;
	          default:
	          	return super.onOptionsItemSelected(item);
	          }
	  }

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row position is used directly as the array index, matching the index getView uses
		// into the same array.
		String pageId = JSONUtils.getString(JSONUtils.getJSONObjectFromArray(pagesList, position), "id");
		postToPagesWall(pageId);
	}
	
	private void postToPagesWall(String pageId) {
		JSONObject graphObject = new JSONObject();
		
		JSONUtils.put(graphObject, "link", getIntent().getStringExtra("link"));
		JSONUtils.put(graphObject, "name", getIntent().getStringExtra("name"));
		JSONUtils.put(graphObject, "caption", getIntent().getStringExtra("caption"));
		JSONUtils.put(graphObject, "description", getIntent().getStringExtra("description"));
		
		// The path is the page id followed by /feed, for example 42/feed.
		GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), pageId + "/feed", graphObject, new GraphRequest.Callback() {

			@Override
			public void onCompleted(GraphResponse response) {
				if(response.getError() == null) {
					Toast.makeText(getApplicationContext(), "Wall post made.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "No wall post made", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		request.executeAsync();
	}
	
	/**
	 * Caches a row's two child views in the row's tag so findViewById runs only when a row is
	 * first inflated.
	 */
	private static class ViewHolder {
		TextView profileName;
		ImageView profilePic;
	}
	 
	public class PageListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
	 
		/**
		 * The parameter is the activity; inside this constructor it shadows the outer pagesList
		 * array.
		 */
		public PageListAdapter(FacebookPagesList pagesList) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(pagesList.getBaseContext());
		}
	 
		@Override
		public int getCount() {
			// The row count comes straight from the outer activity's current array, so it changes
			// whenever the fetch callback replaces that field.
			return pagesList.length();
		}
	 
		@Override
		public Object getItem(int position) {
			return null;
		}
	 
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsonObject = JSONUtils.getJSONObjectFromArray(pagesList, position);
			View hView = convertView;
	 
			// Only a fresh row gets a holder. A recycled convertView already carries one from an
			// earlier call, so the tag cast below works either way.
			if (convertView == null) {
				hView = mInflater.inflate(R.layout.workout_share_facebook_friends_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.profilePic = (ImageView)hView.findViewById(R.id.profile_pic);
				holder.profileName = (TextView)hView.findViewById(R.id.profile_name);
				hView.setTag(holder); // Store our holder in the view as a tag for re-use!
			}
	        ViewHolder holder = (ViewHolder) hView.getTag();
	        
	        String pageName = JSONUtils.getString(jsonObject, "name");
	        String pagePicUrl = String.format(FRIEND_FACEBOOK_PROFILE_PIC_URL, JSONUtils.getString(jsonObject, "id"));
			DebugLog.i(TAG, "Page Pic: " + pagePicUrl);
	        
	        holder.profileName.setText(pageName);
	        holder.profileName.setTextSize(18);
	        holder.profileName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	        
	        // Picasso loads the picture asynchronously into the ImageView. When a recycled row is
	        // bound again, the new load for the same view replaces the earlier one.
	        Picasso.with(mInflater.getContext())
	        .load(pagePicUrl)
	        .into(holder.profilePic);
	        
	        return hView;
		}
	}
	
}
