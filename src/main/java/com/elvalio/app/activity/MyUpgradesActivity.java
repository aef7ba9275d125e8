package com.elvalio.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.LaunchActivity;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAppPrivileges;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.commerce.BillingFactory;
import com.elvalio.kit.commerce.DigifitBillingItem;
import com.elvalio.kit.commerce.DigifitBillingListener;
import com.elvalio.kit.commerce.DigifitBillingManager;
import com.elvalio.kit.commerce.StoreProducts;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncStatusObject;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The in-app store: the upgrades StoreProducts knows, each with its Google Play product id and
 * whether the privilege is on. Buying goes through the billing manager (BillingFactory), whose
 * purchase screen reports back through onActivityResult. "Restore" fetches the account's
 * subscriptions from the server (the upgrades sync). As the content of the Upgrades tab it gets
 * "billing_activity_setup_with_titlebar_key" false and shows no title bar.
 */
public class MyUpgradesActivity extends Activity implements DigifitBillingListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MyUpgradesActivity";

	public static final String SETUP_WITH_TITLEBAR_KEY = "billing_activity_setup_with_titlebar_key";

	/** The upgrades offered, by privilege id, with their names and what they unlock. */
	static final int[] PRIVILEGE_IDS = {
			ElvalioAppPrivileges.PRIVILEGE_ID_PRO,
			ElvalioAppPrivileges.PRIVILEGE_ID_SENSORSENABLED,
			ElvalioAppPrivileges.PRIVILEGE_ID_CARDIOASSESSMENTS,
			ElvalioAppPrivileges.PRIVILEGE_ID_PLUS_HR,
			ElvalioAppPrivileges.PRIVILEGE_ID_PRO_PLUS,
			ElvalioAppPrivileges.PRIVILEGE_ID_STAR };
	private static final String[] TITLES = { "Pro", "Heart Rate Sensors", "Fitness Assessments", "Plus", "Pro Plus", "Star" };
	private static final String[] DESCRIPTIONS = {
			"Heart rate sensors, fitness assessments and custom workouts",
			"Use Bluetooth heart rate monitors during workouts",
			"Measure your VO2max and fitness level (one year)",
			"Heart rate sensors",
			"Everything in Pro and Plus (one year)",
			"Everything, including Pro Plus (one year)" };

	private DigifitBillingManager billing;
	private boolean billingAvailable = true;
	private TextView statusText;
	private ProductsAdapter adapter;
	private RestoreTask restoreTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean withTitleBar = getIntent().getBooleanExtra(SETUP_WITH_TITLEBAR_KEY, true);
		if (!withTitleBar) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_upgrades_activity);
		AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

		if (withTitleBar) {
			getActionBar().setTitle("Upgrades");
			getActionBar().setDisplayHomeAsUpEnabled(true);
			LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
			getActionBar().setBackgroundDrawable(bg);
		}

		statusText = (TextView) findViewById(R.id.my_upgrades_status);
		adapter = new ProductsAdapter();
		ListView listView = (ListView) findViewById(R.id.my_upgrades_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsManager.getInstance().trackPageView("/myUpgrades");

		if (billing == null) {
			billing = BillingFactory.getBillingManager(getApplicationContext());
			billing.setBillingActivity(this);
			billing.setBillingListener(this);
			billing.setup();
		}
		refresh();
	}

	@Override
	protected void onDestroy() {
		if (billing != null) {
			billing.shutdown();
		}
		BillingFactory.release();
		AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.i(TAG, "onActivityResult: request = " + requestCode + " : resultCode = " + resultCode);
		// The purchase screen answers here; the billing manager reports the outcome to the listener.
		if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int privilegeId = PRIVILEGE_IDS[position];
		if (isPrivilegeEnabled(privilegeId)) {
			Toast.makeText(this, TITLES[position] + " is already yours.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!billingAvailable) {
			AlertUtil.show(this, "Upgrades", "In-app purchases are not available on this device.", null);
			return;
		}
		String productId = StoreProducts.getPrivilegeProductId(privilegeId);
		// Pro Plus and Star are yearly subscriptions; the others are bought once.
		String itemType = (privilegeId == ElvalioAppPrivileges.PRIVILEGE_ID_PRO_PLUS || privilegeId == ElvalioAppPrivileges.PRIVILEGE_ID_STAR)
				? DigifitBillingManager.ITEM_TYPE_SUBSCRIPTION : DigifitBillingManager.ITEM_TYPE_INAPP;
		AppAnalyticsManager.getInstance().trackPageView("/myUpgrades_purchase_" + productId);
		billing.makePurchase(productId, itemType, "0");
	}

	/**
	 * Fetches the upgrades the account holds on the server; only registered users have any there.
	 */
	public void onRestoreClicked(View view) {
		if (!ElvalioAccount.getInstance(getApplicationContext()).hasRegistered()) {
			Toast.makeText(this, "Register for free to keep your upgrades.", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LaunchActivity.class));
			return;
		}
		if (restoreTask == null) {
			restoreTask = (RestoreTask) new RestoreTask().execute();
		}
	}

	void refresh() {
		statusText.setText(ElvalioAppPrivileges.areAnyPrivilegesEnabled(getApplicationContext())
				? "Thank you for upgrading!" : "Upgrade to get more out of your workouts.");
		adapter.notifyDataSetChanged();
	}

	boolean isPrivilegeEnabled(int privilegeId) {
		Context context = getApplicationContext();
		switch (privilegeId) {
			case ElvalioAppPrivileges.PRIVILEGE_ID_PRO:
				return ElvalioAppPrivileges.isProEnabled(context);
			case ElvalioAppPrivileges.PRIVILEGE_ID_SENSORSENABLED:
				return ElvalioAppPrivileges.isSensorsEnabled(context);
			case ElvalioAppPrivileges.PRIVILEGE_ID_CARDIOASSESSMENTS:
				return ElvalioAppPrivileges.isCardioAssessmentsEnabled(context);
			case ElvalioAppPrivileges.PRIVILEGE_ID_PLUS_HR:
				return ElvalioAppPrivileges.isPlusEnabled(context);
			case ElvalioAppPrivileges.PRIVILEGE_ID_PRO_PLUS:
				return ElvalioAppPrivileges.isProPlusEnabled(context);
			case ElvalioAppPrivileges.PRIVILEGE_ID_STAR:
				return ElvalioAppPrivileges.isStarEnabled(context);
			default:
				return false;
		}
	}

	// DigifitBillingListener

	@Override
	public void onSetupBillingComplete(boolean success, String itemType) {
		DebugLog.i(TAG, "onSetupBillingComplete(): " + itemType + " " + success);
		if (DigifitBillingManager.ITEM_TYPE_INAPP.equals(itemType)) {
			billingAvailable = success;
		}
	}

	@Override
	public void onQueryInventoryComplete(ArrayList<DigifitBillingItem> items) {
	}

	@Override
	public void onPurchaseComplete(String productId, String receipt) {
		// The billing manager has already stored the product; the next sync tells the server.
		DebugLog.i(TAG, "onPurchaseComplete(): " + productId);
		AppAnalyticsManager.getInstance().trackPageView("/myUpgrades_purchased_" + productId);
		refresh();
		AlertUtil.show(this, "Upgrades", "Thank you for your purchase!", null);
	}

	@Override
	public void onPurchaseFailed(String message) {
		DebugLog.i(TAG, "onPurchaseFailed(): " + message);
		refresh();
		AlertUtil.show(this, "Purchase Failed", message, null);
	}

	@Override
	public void onPurchaseCancelled(String productId) {
		DebugLog.i(TAG, "onPurchaseCancelled()");
		Toast.makeText(this, "Purchase cancelled.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs the upgrades sync (subscription/list, and sends any purchase the server lacks) off the
	 * UI thread.
	 */
	private class RestoreTask extends AsyncTask<Void, Void, Void> implements SyncManager.SyncStepListener {

		private final SyncManager syncManager = new SyncManager(getApplicationContext());

		@Override
		protected void onPreExecute() {
			syncManager.configure(SyncManager.UPGRADES_SYNC);
			AlertUtil.showProgress(MyUpgradesActivity.this, "Upgrades", "Restoring your upgrades...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			syncManager.beginSyncing(this);
			return null;
		}

		@Override
		public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject data) {
		}

		@Override
		public void syncStepFailed(SyncManager.SyncStep syncStep, String errorMessage) {
			DebugLog.i(TAG, "syncStepFailed(): " + errorMessage);
		}

		@Override
		public void syncCompleted(boolean sessionExpired) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertUtil.dismissProgress();
					restoreTask = null;
					refresh();
				}
			});
		}

		@Override
		public void onSyncStatus(SyncStatusObject status) {
		}
	}

	private class ProductsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PRIVILEGE_IDS.length;
		}

		@Override
		public Object getItem(int position) {
			return PRIVILEGE_IDS[position];
		}

		@Override
		public long getItemId(int position) {
			return PRIVILEGE_IDS[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(MyUpgradesActivity.this).inflate(R.layout.my_upgrades_list_item, parent, false);
			}
			((TextView) row.findViewById(R.id.my_upgrades_item_title)).setText(TITLES[position]);
			((TextView) row.findViewById(R.id.my_upgrades_item_description)).setText(DESCRIPTIONS[position]);
			((TextView) row.findViewById(R.id.my_upgrades_item_status)).setText(isPrivilegeEnabled(PRIVILEGE_IDS[position]) ? "Purchased" : "Buy");
			return row;
		}
	}
}
