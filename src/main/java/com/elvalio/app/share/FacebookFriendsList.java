/*
 * Lists the signed-in user's friends and posts a share to the one tapped. onCreate starts with an
 * empty JSONArray and adapter, then fetchFriendList asks the Graph API for /me/friends with the
 * current access token. The callback replaces friendsList with the response's "data" array and
 * notifies the adapter. FriendListAdapter reads friendsList directly, so the array must only be
 * swapped together with a notifyDataSetChanged call. A tap looks up that row's "id" and posts the
 * link, name, caption and description extras from the launching intent to that friend's feed,
 * reporting the outcome in a toast.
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

/**
 * Lists the user's friends returned by /me/friends. Tapping a row posts the share link ("link",
 * "name", "caption" and "description" extras) to that friend's feed.
 */
public class FacebookFriendsList extends Activity implements AdapterView.OnItemClickListener {
	
	private static final String FRIEND_FACEBOOK_PROFILE_PIC_URL = "https://graph.facebook.com/%s/picture?type=large";
	
	private static final String TAG = "FacebookFriendsList";
	
	private FriendListAdapter friendsListAdapter;
	/**
	 * Shared with FriendListAdapter; it is never left null, so getCount can always call length().
	 */
	private JSONArray friendsList;
	private ListView friendsListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.workout_share_facebook_friends_list);
	  
	  getActionBar().setTitle("Share with Friends");
	  getActionBar().setDisplayHomeAsUpEnabled(true);
	  LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
	  getActionBar().setBackgroundDrawable(bg);
	  
	  // Set before the adapter is attached, so the list first shows zero rows instead of failing
	  // on a null array.
	  friendsList = new JSONArray();
	  friendsListAdapter = new FriendListAdapter(this);
	  
	  friendsListView = (ListView) findViewById(R.id.friends_list);
	  friendsListView.setOnItemClickListener(this);
	  friendsListView.setAdapter(friendsListAdapter);
	  
	  fetchFriendList();
	}
	
	private void fetchFriendList() {
	  // Query Facebook using the Graph API
	  AlertUtil.showProgress(this, "Fetching Friends List", "Please wait...");
	  GraphRequest.Callback graphCallback = new GraphRequest.Callback() {
		@Override
		public void onCompleted(GraphResponse response) {
			// Dismissed first, so the dialog goes away whether or not the request succeeded.
			AlertUtil.dismissProgress();
			JSONObject responseObject = response.getJSONObject();
			friendsList = JSONUtils.getJSONArray(responseObject, "data");
			// A failed request has no "data"; the list then stays empty.
			if (friendsList == null) {
				friendsList = new JSONArray();
			}
			friendsListAdapter.notifyDataSetChanged();
		}
	  };
	  
	  GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, graphCallback);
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
		// The tapped position indexes friendsList directly, the same index getView used to draw
		// that row.
		String friendId = JSONUtils.getString(JSONUtils.getJSONObjectFromArray(friendsList, position), "id");
		postToFriendsWall(friendId);
	}
	
	private void postToFriendsWall(String friendId) {
		JSONObject graphObject = new JSONObject();
		
		// All four fields come from the intent that started this screen, so the caller must supply
		// them as string extras.
		JSONUtils.put(graphObject, "link", getIntent().getStringExtra("link"));
		JSONUtils.put(graphObject, "name", getIntent().getStringExtra("name"));
		JSONUtils.put(graphObject, "caption", getIntent().getStringExtra("caption"));
		JSONUtils.put(graphObject, "description", getIntent().getStringExtra("description"));
		
		// The path "<friendId>/feed" posts to that friend's wall rather than the user's own.
		GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), friendId + "/feed", graphObject, new GraphRequest.Callback() {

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
	 * Holds a row's views as its tag, so findViewById runs only once for each inflated row.
	 */
	private static class ViewHolder {
		TextView profileName;
		ImageView profilePic;
	}
	 
	public class FriendListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
	 
		public FriendListAdapter(FacebookFriendsList friendsList) {
	        mInflater = LayoutInflater.from(friendsList.getBaseContext());
		}
	 
		@Override
		public int getCount() {
			// Follows whatever array friendsList currently holds, so the row count changes once
			// the callback swaps it in.
			return friendsList.length();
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
			JSONObject jsonObject = JSONUtils.getJSONObjectFromArray(friendsList, position);
			View hView = convertView;
	 
			// A recycled convertView already carries its ViewHolder tag, so only a fresh inflate
			// needs one made.
			if (convertView == null) {
				hView = mInflater.inflate(R.layout.workout_share_facebook_friends_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.profilePic = (ImageView)hView.findViewById(R.id.profile_pic);
				holder.profileName = (TextView)hView.findViewById(R.id.profile_name);
				hView.setTag(holder);
			}
	        ViewHolder holder = (ViewHolder) hView.getTag();
	        
	        String friendName = JSONUtils.getString(jsonObject, "name");
	        String friendPicUrl = String.format(FRIEND_FACEBOOK_PROFILE_PIC_URL, JSONUtils.getString(jsonObject, "id"));
			DebugLog.i(TAG, "Friend Pic: " + friendPicUrl);
	        
	        holder.profileName.setText(friendName);
	        holder.profileName.setTextSize(18);
	        holder.profileName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	        
	        // Picasso loads the picture asynchronously and, when a recycled row is reused,
	        // replaces the earlier pending load for the same ImageView.
	        Picasso.with(mInflater.getContext())
	        .load(friendPicUrl)
	        .into(holder.profilePic);
	        
	        return hView;
		}
	}
	
}
