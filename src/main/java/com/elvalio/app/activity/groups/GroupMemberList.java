package com.elvalio.app.activity.groups;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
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
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.util.AlertUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberList extends Activity implements AdapterView.OnItemClickListener {

    // Logger TAG
    private static final String TAG = "GroupMemberList";

    // This end point returns the profile picture of the group member
    // with the given id
    private static final String GROUP_MEMBER_PROFILE_PIC_URL = "https://my.fitness-site.example/rpc/group_member_photo/%s";

    // The Json Array which holds the group member list
    private JSONArray groupMemberList;

    // The ListView which holds the UI for the group members
    private ListView groupMemberListView;

    // The custom adapter for the above ListView
    private GroupMemberListAdapter groupMemberListAdapter;

    /**
     * Static class implementing the ViewHolder pattern
     */
    private static class ViewHolder {
        TextView memberName;
        ImageView memberPic;
    }

    /**
     * The adapter to fill the data onto the group member list
     */
    public class GroupMemberListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public GroupMemberListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // The count is read from the field on every call, so replacing groupMemberList changes
            // the size the ListView sees only after the list is redrawn.
            return groupMemberList.length();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is exposed; clicks find their member by position in
            // groupMemberList instead.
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
            JSONObject jsonObject = JSONUtils.getJSONObjectFromArray(groupMemberList, position);
            View hView = convertView;
            // When convertView is not null, we can reuse it directly, there is
            // no need to reinflate it. We only inflate a new View when the
            // view supplied by ListView is null.
            if (convertView == null) {
                hView = mInflater.inflate(R.layout.group_member_item, null);
                // Creates a ViewHolder and store references to the two children
                // views
                holder = new ViewHolder();
                holder.memberName = (TextView) hView.findViewById(R.id.group_member_name);
                holder.memberPic = (ImageView) hView.findViewById(R.id.group_member_pic);
                hView.setTag(holder);
            } else {

                // Get the ViewHolder back to get fast access to the member name
                holder = (ViewHolder) hView.getTag();
            }

            String memberName = JSONUtils.getString(jsonObject, "name");
            // The member id fills the %s in the photo endpoint, e.g. id 2990100 gives
            // ".../group_member_photo/2990100".
            String profilePicUrl = String.format(GROUP_MEMBER_PROFILE_PIC_URL, JSONUtils.getString(jsonObject, "id"));
            DebugLog.i(TAG, "Profile Pic: " + profilePicUrl);
            // Populate the text for each member
            holder.memberName.setText(memberName);

            // Load the member photo
            Picasso.with(mInflater.getContext()).load(profilePicUrl).into(holder.memberPic);

            return hView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_list);

        getActionBar().setTitle("Elvalio");
        getActionBar().setDisplayHomeAsUpEnabled(true);

        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

        groupMemberList = new JSONArray();
        groupMemberListAdapter = new GroupMemberListAdapter(this);

        groupMemberListView = (ListView) findViewById(R.id.group_member_list);
        groupMemberListView.setOnItemClickListener(this);
        groupMemberListView.setAdapter(groupMemberListAdapter);

        // Load the group members list
        fetchGroupMembers();

    }

    private void fetchGroupMembers() {
        AlertUtil.showProgress(this, "Fetching Group Members List", "Please wait...");
        // A fresh array replaces the one created in onCreate; the two members are added
        // synchronously, so the progress dialog is shown and dismissed within this call.
        groupMemberList = new JSONArray();

        JSONObject firstMember = new JSONObject();

        JSONUtils.put(firstMember, "id", "2990100");
        JSONUtils.put(firstMember, "name", "Alex");

        groupMemberList.put(firstMember);

        JSONObject secondMember = new JSONObject();
        JSONUtils.put(secondMember, "id", "4839001");
        JSONUtils.put(secondMember, "name", "Sam");

        groupMemberList.put(secondMember);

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
     * On click of a member, show a toast with the member id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Get the json object from the list
        String memberId = JSONUtils.getString(JSONUtils.getJSONObjectFromArray(groupMemberList, position), "id");

        Toast.makeText(this, "Yo you clicked me " + memberId, Toast.LENGTH_LONG).show();

    }
}
