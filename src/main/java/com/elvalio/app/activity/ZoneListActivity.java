/*
 * Lists the user's heart-rate zone sets under two fixed header rows: one to add a new set and one
 * for the built-in default zones. onCreate adds the headers, and every onResume rebuilds the
 * adapter rows from a filtered snapshot of the shared zone set list. Because of the two headers,
 * list position p maps to adapter row p - 2 in both the click and long-click handlers. A tap opens
 * ZoneActivity with an id extra. A long press asks for confirmation, deletes or marks the set,
 * then rebuilds the list.
 */
package com.elvalio.app.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSet;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.AlertUtil;

import java.util.ArrayList;

public class ZoneListActivity extends ListActivity implements OnItemLongClickListener {

    private static final String TAG = "TargetZoneListActivity";
    /**
     * Filtered snapshot backing the adapter; its indexes are the adapter row indexes, so it must
     * be replaced only together with a new adapter, as setUpList does.
     */
    ArrayList<TargetHeartZoneSet> data;
    TargetHeartZoneSetList zoneSetList;
    private View addNewZoneSet;
    /**
     * Header row for the default zones; checkDefault reads it, so it must be inflated before the
     * first onResume.
     */
    private View defaultZones;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_list_activity);

        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(this.getClass().getSimpleName());

        getActionBar().setTitle("My Zones");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

        // The list must be captured before setListHeader, which adds header views to it.
        listView = getListView();
        listView.setHapticFeedbackEnabled(true);
        listView.setOnItemLongClickListener(this);
        // Headers are added here, before onResume calls setAdapter, the order older ListView
        // versions require for header views.
        setListHeader();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppAnalyticsManager.getInstance().trackPageView("/targetHeartRateZonesListing");
        // Rebuilding on every resume picks up sets created, edited or deleted in ZoneActivity when
        // the user returns.
        setUpList();
    }

    // Rebuilds the list of visible zone sets
    private void setUpList() {
        // Refreshes the header checkmark, since the profile default may have changed while this
        // screen was hidden.
        checkDefault();

        data = new ArrayList<TargetHeartZoneSet>();

        zoneSetList = TargetHeartZoneSetList.getInstance(getApplicationContext());
        ArrayList<TargetHeartZoneSet> setList = zoneSetList.getZoneSets();
        // Iterating in source order keeps the relative order of the shown sets, so row i of the
        // adapter is the i-th kept set.
        for (int i = 0; i < setList.size(); i++) {
            DebugLog.i(TAG, setList.get(i).getId());
            // Skip zone sets from data source 4 and those pending delete
            if (setList.get(i).getDataSource() != TargetHeartZoneSet.HRZ_DS_DIGIFIT && !"PD".equals(setList.get(i).getStatus())) {
                data.add(setList.get(i));
            }
        }
        // A fresh adapter is installed rather than notifying the old one, because data was
        // replaced by a new list.
        CustomZonesCustomAdapter adapter = new CustomZonesCustomAdapter();
        listView.setAdapter(adapter);

    }

    private void checkDefault() {
        // The header shows the checkmark only when the profile default equals the built-in id
        // string, the same string passed for the default row in onListItemClick.
        if (Profile.getInstance(getApplicationContext()).getDefaultHeartRateZoneSetId().equals("digifit_default_zones")) {
            ((ImageView) defaultZones.findViewById(R.id.zone_list_item_default_image)).setBackgroundResource(R.drawable.notes_checkmark);
        } else {
            ((ImageView) defaultZones.findViewById(R.id.zone_list_item_default_image)).setBackgroundResource( 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppAnalyticsManager.getInstance().finishTrackingActivity(this.getClass().getSimpleName());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The activity is already finishing; returning false leaves the home selection
                // unconsumed.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);
        Intent i;
        DebugLog.i(TAG, "List position " + position + " clicked");

        // Position 0 is the add header, 1 the default header, and 2 and above map to data; for
        // example, position 3 opens data.get(1).
        if (position == 0) {
            DebugLog.i(TAG, "onListItemClick(): Add New Zone Set");
            i = new Intent(this, ZoneActivity.class);
            startActivity(i);

        } else if (position == 1) {
            DebugLog.i(TAG, "onListItemClick(): DigifitZones");
            // Default zones
            Bundle bundle = new Bundle();
            bundle.putString("target_zone_activity_bundle_id", "digifit_default_zones");
            i = new Intent(this, ZoneActivity.class);
            i.putExtras(bundle);
            startActivity(i);

        } else {
            // Logs the data index rather than the raw list position.
            DebugLog.i(TAG, "onListItemClick(): " + (position - 2));
            int pos = position - 2;
            String zone_id = data.get(pos).getId();
            Bundle bundle = new Bundle();
            bundle.putString("target_zone_activity_bundle_id", zone_id);
            i = new Intent(this, ZoneActivity.class);
            i.putExtras(bundle);
            startActivity(i);


        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        DebugLog.i(TAG, "onItemLongClick() " + position);

        // Computed before the dialog and captured as final so the Ok listener can use it; for
        // example, position 4 targets data.get(2).
        final int pos = position - 2;

        boolean handled = true; // True if we want to display context/long
        // pushed effect, false otherwise
        if (position < 1) {
            handled = false; // Can't long click the add new zone button.
        } else if (position == 1) {
            // The default header still returns true, so the press counts as handled even though
            // nothing is deleted.
            AlertUtil.show(this, "Elvalio Zones", "Cannot delete default zones", null);
        } else {
            new AlertDialog.Builder(this).setMessage("Delete this zone set?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The set is looked up when Ok is pressed, using the index taken at the long
                    // press.
                    TargetHeartZoneSet setToDelete = data.get(pos);

                    // A set not yet uploaded is removed outright, while a synced one is only
                    // marked "PD" and saved, which hides it via the filter in setUpList.
                    if ("PUpload".equals(setToDelete.getStatus())) {
                        // Zone set has not been uploaded yet.
                        // Just delete.
                        DebugLog.i(TAG, "Zone set with name : " + setToDelete.getName() + " has not been uploaded. Deleting...");
                        TargetHeartZoneSetList.getInstance(getApplicationContext()).deleteZoneSet(setToDelete);
                    } else {
                        // Zone set has been synched.
                        // Mark for delete
                        DebugLog.i(TAG, "Zone set with name : " + setToDelete.getName() + " has been synced. Marking for delete...");
                        setToDelete.setStatus("PD");
                        TargetHeartZoneSetList.save(getApplicationContext());
                    }

                    // If the removed set was the profile default, the default is cleared.
                    if (Profile.getInstance(getApplicationContext()).getDefaultHeartRateZoneSetId().equals(setToDelete.getId())) {
                        Profile.getInstance().setDefaultHeartRateZoneSetId(null);
                    }

                    // The rebuild drops the removed or "PD"-marked set from data, keeping row
                    // indexes aligned for later clicks.
                    setUpList();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }).create().show();
        }

        return handled;

    }

    public void setListHeader() {
        DebugLog.i(TAG, "setListHeader()");
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because addHeaderView attaches it to the list.
        addNewZoneSet = inflater.inflate(R.layout.zone_list_item, null);
        ((TextView) addNewZoneSet.findViewById(R.id.zone_list_item_name)).setText("+ Add Zone Set");
        ((ImageView) addNewZoneSet.findViewById(R.id.zone_list_item_default_image)).setVisibility(View.GONE);
        listView.addHeaderView(addNewZoneSet);

        defaultZones = inflater.inflate(R.layout.zone_list_item, null);
        // The default row label depends on the build flavour.
        String defaultName = AppBuild.isRevUpCardioBuild() ? "RevUp! Cardio" : "Digifit\u00ae";
        ((TextView) defaultZones.findViewById(R.id.zone_list_item_name)).setText(defaultName);
        listView.addHeaderView(defaultZones);

    }

    /**
     * Reads the outer data field directly, so it always reflects the snapshot assigned just before
     * it was created.
     */
    private class CustomZonesCustomAdapter extends BaseAdapter {

        public CustomZonesCustomAdapter() {
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; nothing in this class relies on stable ids.
            return position;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // This local variable shadows the outer data list for the rest of the method.
            TargetHeartZoneSet data = (TargetHeartZoneSet) getItem(position);

            // Only newly inflated rows get a holder; recycled rows already carry one in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.zone_list_item, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            ImageView isDefaultImage = holder.getIsDefaultImage();
            String defaultId = Profile.getInstance(getApplicationContext()).getDefaultHeartRateZoneSetId();
            // Marks the row whose id matches the profile default, so at most rows sharing that id
            // get a checkmark.
            if (defaultId.equals(data.getId())) {
                DebugLog.i(TAG, "Row with name: " + data.getName() + " is the default zone set.");
                isDefaultImage.setImageResource(R.drawable.notes_checkmark);

            } else {
                // Resource 0 clears any checkmark left on a recycled row.
                isDefaultImage.setImageResource(0);
            }

            String name = data.getName();
            holder.getName().setText(name);

            ImageView pendingUploadImage = holder.getPendingUploadImage();
            if (data.isPendingUpload()) {
                DebugLog.i(TAG, "Row with name: " + data.getName() + " is pending upload.");
                pendingUploadImage.setImageResource(R.drawable.yellow_heart_sync);
            } else {
                // Cleared for the same reason, so a reused row does not keep another set's sync
                // icon.
                pendingUploadImage.setImageResource(0);
            }

            DebugLog.i(TAG, "Loaded zone set with id: " + data.getId());
            return convertView;
        }

    }

    /**
     * Caches each child view after its first lookup, so findViewById runs at most once per child
     * per row view.
     */
    private static class ViewHolder {
        private View row;
        private ImageView isDefaultImage = null;
        private TextView name = null;
        private ImageView pendingUploadImage = null;

        public ViewHolder(View row) {
            this.row = row;
        }

        public ImageView getIsDefaultImage() {
            if (isDefaultImage == null) {
                isDefaultImage = (ImageView) row.findViewById(R.id.zone_list_item_default_image);
            }
            return isDefaultImage;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) row.findViewById(R.id.zone_list_item_name);
            }
            return name;
        }

        public ImageView getPendingUploadImage() {
            if (pendingUploadImage == null) {
                pendingUploadImage = (ImageView) row.findViewById(R.id.zone_list_item_pending_upload_image);
            }
            return pendingUploadImage;
        }

    }
}
