/*
 * Shows the user's money balance and coin count, fetched by UserModel.getAccount in a background
 * SAsyncTask. The first load starts only from onCreateOptionsMenu, because load() uses
 * mRefreshActionItem for its progress spinner. The refresh button, and a RESULT_OK return from
 * either recharge screen, load again. The raw figures are kept as view tags, and the click
 * handlers read them from there to pass the current values to the recharge screens.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.manuelpeinado.refreshactionitem.ProgressIndicatorType;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.UserModel;

import org.json.JSONException;

public class AccountActivity extends ChatBehaviorActivity implements
		View.OnClickListener, RefreshActionItem.RefreshActionListener {
	/**
	 * Both recharge screens use this one request code, so a successful return from either reloads
	 * both figures.
	 */
	private static final int REQUEST_RECHARGE = 1;
	RefreshActionItem mRefreshActionItem;
	TextView coinView,moneyView;
	private LinearLayout moreCoin;
	/**
	 * The two rows stay disabled from the start of a fetch until onPostExecute sets the new values
	 * and tags, so their clicks can't act during a fetch.
	 */
	private void load() {
		findViewById(R.id.coin_layout).setEnabled(false);
		findViewById(R.id.money_layout).setEnabled(false);
		
		new SAsyncTask<Void, Void, int[]>(this) {

			@Override
			protected void onPreExecute(FragmentActivity activity) {
				// mRefreshActionItem is set in onCreateOptionsMenu, so load() must not be called
				// before the menu exists or this line has nothing to call.
				mRefreshActionItem.showProgress(true);
			}

			@Override
			protected int[] doInBackground(FragmentActivity activity,
					Void... params) throws JSONException {

				// The array is read by position: index 0 is money in cents and index 1 is the coin
				// count.
				return UserModel.getAccount(activity);

			}

			@Override
			protected void onPostExecute(FragmentActivity activity,int[] result) {
				// amount arrives in cents
				moneyView.setText(getString(R.string.account_current_money,result[0]*1.0f/100));
				// The tag keeps the raw cents: 1250 shows as 12.5 but stays tagged 1250 for
				// onMoneyClick.
				moneyView.setTag(result[0]);

				coinView.setText(getString(R.string.account_coin, result[1]));
				coinView.setTag(result[1]);
				
				moneyView.setVisibility(View.VISIBLE);
				coinView.setVisibility(View.VISIBLE);
				mRefreshActionItem.showProgress(false);
				findViewById(R.id.coin_layout).setEnabled(true);
				findViewById(R.id.money_layout).setEnabled(true);

			}

		}.execute((Void) null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RECHARGE:
			if(resultCode==RESULT_OK){
				load();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.coin_more:
			startActivity(new Intent(this, MoreAccountActivity.class));
			break;

		default:
			break;
		}
	}
	public void onCoinClick(View view){
		Intent intent=new Intent(this, CoinRechargeActivity.class);
		intent.putExtra("extra_coin", (Integer)coinView.getTag());
		startActivityForResult(intent, REQUEST_RECHARGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		
		moneyView=(TextView) findViewById(R.id.money);
		// Both tags start at 0, so a click before the first load passes 0 rather than casting a
		// null tag.
		moneyView.setTag(0);
		coinView = (TextView) findViewById(R.id.coin);
		coinView.setTag(0);
		
		moreCoin = (LinearLayout) findViewById(R.id.coin_more);
		// Both figures stay hidden until the first fetch finishes and makes them visible.
		moneyView.setVisibility(View.INVISIBLE);
		coinView.setVisibility(View.INVISIBLE);
		
		moreCoin.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.activity_account_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_item_refresh_button);

		mRefreshActionItem = (RefreshActionItem) item.getActionView();
		mRefreshActionItem.setMenuItem(item);
		mRefreshActionItem
				.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);


		mRefreshActionItem.setRefreshActionListener(this);

		// The initial fetch is started here, once the refresh item it reports progress on has been
		// set up.
		load();
		return true;
	}

	public void onMoneyClick(View view) {
		Intent intent=new Intent(this, MoneyRechargeActivity.class);
		// Integer division drops the cents: a tag of 1250 sends 12, and anything under 100 sends
		// 0.
		intent.putExtra("extra_money", (Integer)moneyView.getTag()/100);
		Log.e("", "" + (Integer)moneyView.getTag()/100);
		startActivityForResult(intent, REQUEST_RECHARGE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		}
		// true is returned for every item, including ones this switch does not handle.
		return true;
	}

	@Override
	public void onRefreshButtonClick(RefreshActionItem sender) {
		load();

	}

}
