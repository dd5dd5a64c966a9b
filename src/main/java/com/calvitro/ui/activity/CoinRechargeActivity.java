/*
 * Shows the user's coin balance and a table of recharge tiers, and starts a coin order for the
 * tier picked in the spinner. The tiers are fetched and parsed off the UI thread by load(), which
 * fills coinScale and haveBuy. onPostExecute builds the table rows and refreshes the selection
 * label. onItemSelected turns the chosen tier into a coin total and stores its money amount as the
 * tag of rechargeCoinView. onCommitClick reads that tag to create the order and opens the confirm
 * screen for a result. load() first runs from onCreateOptionsMenu, because it needs
 * mRefreshActionItem.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.manuelpeinado.refreshactionitem.ProgressIndicatorType;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.OrderInfo;
import com.calvitro.model.UserModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinRechargeActivity extends ChatBehaviorActivity implements
		AdapterView.OnItemSelectedListener, RefreshActionItem.RefreshActionListener {

	/**
	 * Request code for the confirm screen; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_RECHARGE = 1;
	private TextView coinView;
	private TextView rechargeCoinView;
	Spinner rechargeSpinner;
	/**
	 * Parsed tiers in the fixed key order of doInBackground, indexed by spinner position; null
	 * until the first load finishes.
	 */
	ArrayList coinScale;
	RefreshActionItem mRefreshActionItem;
	/**
	 * True when the server reports have_buy == 1; the one-time bonus (oneGift) is then neither
	 * parsed nor added.
	 */
	boolean haveBuy;

	/**
	 * Disables the back view and the spinner while the tiers load; onPostExecute enables them
	 * again.
	 */
	private void load() {
		findViewById(R.id.right_back_view).setEnabled(false);
		rechargeSpinner.setEnabled(false);
		new SAsyncTask<Void, Void, ArrayList>(this) {
			private CoinScale createCoinScale(JSONObject o, boolean haveBuy)
					throws JSONException {
				CoinScale coin = new CoinScale();
				coin.money = o.getInt("money");
				coin.coin = o.getInt("gold_num");
				coin.gift = o.getInt("zs");
				// The one-time bonus is forced to 0 once the user has already bought, so it cannot
				// count twice.
				coin.oneGift = haveBuy ? 0 : o.getInt("ozs");
				coin.percentage = o.getString("ps");
				return coin;
			}

			protected ArrayList doInBackground(FragmentActivity owner,
					Void... params) throws JSONException {
				// The config string is JSON of the form user_account.have_buy plus
				// user_account.gold_cfg, keyed by tier name.
				String cfg = UserModel.getCoinScale(owner);
				JSONObject json = new JSONObject(cfg);
				JSONObject jsonContacts = json.getJSONObject("user_account");
				haveBuy = jsonContacts.getInt("have_buy") == 1;
				JSONObject goldCfg = jsonContacts.getJSONObject("gold_cfg");
				// Five fixed keys in this order give the row order and the spinner positions that
				// onItemSelected relies on; a missing key makes getJSONObject throw JSONException.
				ArrayList<CoinScale> result = new ArrayList<CoinScale>(5);
				String key = "6";
				JSONObject o = goldCfg.getJSONObject(key);
				result.add(createCoinScale(o, haveBuy));
				key = "18";
				result.add(createCoinScale(goldCfg.getJSONObject(key), haveBuy));
				key = "30";
				result.add(createCoinScale(goldCfg.getJSONObject(key), haveBuy));
				key = "60";
				result.add(createCoinScale(goldCfg.getJSONObject(key), haveBuy));
				key = "108";
				result.add(createCoinScale(goldCfg.getJSONObject(key), haveBuy));
				return result;
			};

			@Override
			protected void onPostExecute(FragmentActivity owner, ArrayList v) {
				coinScale = v;
				int size = coinScale.size();
				TableLayout table = (TableLayout) findViewById(R.id.table);
				// Child 0 is kept and earlier tier rows are removed at index 1, so reloading does
				// not duplicate rows. Example: 6 children and a new list of 5 leaves only child 0.
				if (table.getChildCount() > 1) {
					for (int i = 0; i < size; i++) {
						table.removeViewAt(1);
					}
				}
				for (Object object : v) {
					CoinScale coin = (CoinScale) object;
					final TableRow view = (TableRow) LayoutInflater.from(owner)
							.inflate(R.layout.coin_scale_item, null);
					TextView rechargeMoney = (TextView) view
							.findViewById(R.id.recharge_money);
					TextView rechargeCoin = (TextView) view
							.findViewById(R.id.recharge_coin);
					TextView rechargePercentage = (TextView) view
							.findViewById(R.id.recharge_percentage);
					rechargeMoney.setText(getString(
							R.string.number_of_y_virtual_currency, coin.money));
					// The coin column shows base coins plus the regular gift, without the one-time
					// bonus.
					rechargeCoin.setText(String.valueOf(coin.coin + coin.gift));
					rechargePercentage.setText(coin.percentage);
					table.addView(view);
				}
				mRefreshActionItem.showProgress(false);
				rechargeSpinner.setEnabled(true);
				findViewById(R.id.right_back_view).setEnabled(true);
				// Recomputes the label and tag for position 0 now that coinScale is filled;
				// onItemSelected ignores the null view.
				onItemSelected(rechargeSpinner, null, 0, 0);
			}

			@Override
			protected void onPreExecute(FragmentActivity owner) {
				mRefreshActionItem.showProgress(true);
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RECHARGE:
			// A successful confirmation is passed back to this activity's caller, and then this
			// screen closes.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

	public void onCommitClick(final View v) {
		// The tag holds the selected tier's money amount, or 0 before any tier with loaded data is
		// selected; it is sent to createCoinOrder as params[0].
		Integer value = (Integer) rechargeCoinView.getTag();
		new SAsyncTask<Integer, Void, OrderInfo>(this, v,
				R.string.please_wait) {
			protected OrderInfo doInBackground(FragmentActivity owner,
					Integer... params) throws JSONException {
				return UserModel.createCoinOrder(owner, params[0]);
			};

			@Override
			protected void onPostExecute(FragmentActivity owner,
					OrderInfo orderInfo) {
				Intent intent = new Intent(owner, RechargeConfirmActivity.class);
				intent.putExtra("extra_order_info", orderInfo);
				// The confirm screen receives the created order together with type 1.
				intent.putExtra("extra_type", 1);
				startActivityForResult(intent, REQUEST_RECHARGE);
			};
		}.execute(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_center);
		Intent intent = getIntent();
		// The balance shown defaults to 0 when the caller passes no extra_coin.
		int rawCoinCount = intent.getIntExtra("extra_coin", 0);
		coinView = (TextView) findViewById(R.id.coin_count);
		coinView.setText(getString(R.string.number_of_virtual_currency, rawCoinCount));
		rechargeCoinView = (TextView) findViewById(R.id.your_coin);
		// Starts the tag at 0, so the Integer cast in onCommitClick has a value before any
		// selection.
		rechargeCoinView.setTag(0);
		rechargeSpinner = (Spinner) findViewById(R.id.recharge_range);
		rechargeSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.sherlock_refresh_action_item, menu);
		MenuItem item = menu.findItem(R.id.test_button);
		// load() is called only after this setup, because its onPreExecute calls showProgress on
		// this action view.
		mRefreshActionItem = (RefreshActionItem) item.getActionView();
		// The following call pair associates the item with the action view
		mRefreshActionItem.setMenuItem(item);
		mRefreshActionItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
		mRefreshActionItem.setRefreshActionListener(this);
		load();
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Before the first load finishes, coinScale is null: the label shows 0 and the tag keeps
		// its old value. Example: gold_num 60, zs 6, ozs 6 with haveBuy false gives 72 coins.
		if (position < parent.getAdapter().getCount()) {
			if(null != coinScale) {
				CoinScale coin = (CoinScale)coinScale.get(position);
				int recharge = coin.gift + coin.coin;
				if(!haveBuy) {
					recharge += coin.oneGift;
				}
				rechargeCoinView.setText(getString(R.string.you_can_rechager_x_coin, recharge));
				rechargeCoinView.setTag(coin.money);
			} else {
				rechargeCoinView.setText(getString(R.string.you_can_rechager_x_coin, 0));
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		rechargeCoinView.setText(getString(R.string.you_can_rechager_x_coin, 0));
		rechargeCoinView.setTag(0);
	}
	
	/**
	 * Holds one tier: money from "money", coin from "gold_num", gift from "zs", oneGift from
	 * "ozs", and percentage from "ps", which is shown as given.
	 */
	class CoinScale {
		int money;
		int coin;
		int gift;
		int oneGift;
		String percentage;
	}

	@Override
	public void onRefreshButtonClick(RefreshActionItem sender) {
		// The refresh button runs the same load again, which rebuilds the table and resets the
		// selection label.
		load();
	}
}
