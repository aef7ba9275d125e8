package com.elvalio.app.activity.groups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.AlertUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsList extends Activity implements AdapterView.OnItemClickListener {

    // Logger TAG
    private static final String TAG = "GroupList";

    // This end point returns the profile picture of the group with the given id
    private static final String GROUP_PROFILE_PIC_URL = "https://my.fitness-site.example/site/group_photo?path=%s&photo_type=profile";

    // The Json Array which holds the group list
    private JSONArray groupList;

    // The ListView which holds the UI for the groups
    private ListView groupListView;

    // The custom adapter for the above ListView
    private GroupListAdapter groupListAdapter;

    /**
     * Static class implementing the ViewHolder pattern
     */
    private static class ViewHolder {
        TextView groupName;
        ImageView groupPic;
    }

    /**
     * The adapter to fill the data onto the groups list
     */
    public class GroupListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public GroupListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return groupList.length();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is exposed; onItemClick reads the group straight from
            // groupList by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unnecessary calls to findViewById() on each row.
            ViewHolder holder;
            // The JSON object that we're getting the data out of
            JSONObject jsonObject = JSONUtils.getJSONObjectFromArray(groupList, position);
            View hView = convertView;
            // When convertView is not null, we can reuse it directly, there is
            // no need to reinflate it. We only inflate a new View when the
            // view supplied by ListView is null.
            if (convertView == null) {
                hView = mInflater.inflate(R.layout.my_groups_list_item, null);
                // Creates a ViewHolder and store references to the two children
                // views
                holder = new ViewHolder();
                holder.groupName = (TextView) hView.findViewById(R.id.group_name);
                holder.groupPic = (ImageView) hView.findViewById(R.id.group_pic);
                hView.setTag(holder);
            } else {

                // Get the ViewHolder back to get fast access to the group name
                holder = (ViewHolder) hView.getTag();
            }

            String groupName = JSONUtils.getString(jsonObject, "name");
            // The group id is put in the path query parameter, e.g. id 9587330 gives
            // "...?path=9587330&photo_type=profile".
            String profilePicUrl = String.format(GROUP_PROFILE_PIC_URL, JSONUtils.getString(jsonObject, "id"));
            DebugLog.i(TAG, "Profile Pic: " + profilePicUrl);
            // Populate the text for each group
            holder.groupName.setText(groupName);

            // Load the group photo
            Picasso.with(mInflater.getContext()).load(profilePicUrl).into(holder.groupPic);

            return hView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_groups_list);

        // Set before the adapter is attached because getCount reads groupList's length as soon as
        // the list lays out.
        groupList = new JSONArray();
        groupListAdapter = new GroupListAdapter(this);

        groupListView = (ListView) findViewById(R.id.groups_list);
        groupListView.setOnItemClickListener(this);
        groupListView.setAdapter(groupListAdapter);

        // Load the groups list
        fetchGroupsList();

    }

    private void fetchGroupsList() {
        AlertUtil.showProgress(this, "Fetching Friends List", "Please wait...");
        // The array is rebuilt synchronously with two entries, so the progress dialog opens and
        // closes within this call.
        groupList = new JSONArray();

        JSONObject elvalio = new JSONObject();

        JSONUtils.put(elvalio, "id", "9587330");
        JSONUtils.put(elvalio, "name", "Elvalio");

        groupList.put(elvalio);

        JSONObject comprendo = new JSONObject();
        JSONUtils.put(comprendo, "id", "5312861908762624");
        JSONUtils.put(comprendo, "name", "Comprendo");

        groupList.put(comprendo);

        AlertUtil.dismissProgress();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On click of the item, open the group member list
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Get the json object from the list
        JSONObject group = JSONUtils.getJSONObjectFromArray(groupList, position);
        // The id is read here, but the intent below carries no extras, so GroupMemberList opens
        // without knowing which group was chosen.
        String groupId = JSONUtils.getString(group, "id");

        // Start the group member list activity
        Intent intent = new Intent(this, GroupMemberList.class);

        startActivity(intent);

    }
}
