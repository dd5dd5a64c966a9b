/*
 * Reads the order from the intent, shows its number, money and coins, and offers two ways to pay,
 * both keyed by the order number passed as the task parameter. The balance path calls
 * UserModel.buyCoinWithMoney in the background and ends with RESULT_OK in onPostExecute. The
 * UnionPay path first fetches a trade number, then starts UnpayControllActivity for a result.
 * onActivityResult finishes this screen only when that request comes back RESULT_OK, so a
 * cancelled or failed UnionPay payment leaves the order open here.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.OrderInfo;
import com.calvitro.model.UserModel;
import com.calvitro.widget.SToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order created by CoinRechargeActivity ("extra_type" 1, coins) or MoneyRechargeActivity
 * (0, account money), passed as the OrderInfo "extra_order_info". A coin order may be paid from
 * the account balance; any order may be paid with UnionPay (UnpayControllActivity, which takes the
 * trade number as a JSON string {"tn": ...} under the same key). RESULT_OK once paid.
 */
public class RechargeConfirmActivity extends ChatBehaviorActivity {

	/**
	 * This request code is what onActivityResult matches, so that the UnionPay answer is told
	 * apart from any other result.
	 */
	private static final int REQUEST_UNPAY = 1;

	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_confirm);
		// The order must be in the intent: onCreate and both payment handlers read orderInfo with
		// no null check.
		orderInfo = getIntent().getParcelableExtra("extra_order_info");
		// With no "extra_type" the default is 0, a money order, so the coin line and the balance
		// button are hidden.
		boolean coinOrder = getIntent().getIntExtra("extra_type", 0) == 1;

		((TextView) findViewById(R.id.order_number)).setText(getString(R.string.recharge_confirm_order,
				orderInfo.getOrderNumber()));
		((TextView) findViewById(R.id.order_money)).setText(getString(R.string.recharge_confirm_money,
				orderInfo.getRechargeMoney()));
		TextView coinView = (TextView) findViewById(R.id.order_coin);
		coinView.setText(getString(R.string.recharge_confirm_coin, orderInfo.getGoldNum()));
		// Money cannot be topped up with money itself: the balance only pays for coins.
		coinView.setVisibility(coinOrder ? View.VISIBLE : View.GONE);
		findViewById(R.id.pay_balance).setVisibility(coinOrder ? View.VISIBLE : View.GONE);
	}

	public void onBalanceClick(View v) {
		new SAsyncTask<String, Void, String>(this, v, R.string.please_wait) {
			@Override
			protected String doInBackground(FragmentActivity activity, String... params) {
				return UserModel.buyCoinWithMoney(activity, params[0]);
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, String result) {
				// Only reached when the server accepted the payment; a refusal was toasted.
				SToast.makeText(activity, R.string.recharge_confirm_paid, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}
		}.execute(orderInfo.getOrderNumber());
	}

	public void onUnpayClick(View v) {
		new SAsyncTask<String, Void, String>(this, v, R.string.please_wait) {
			@Override
			protected String doInBackground(FragmentActivity activity, String... params)
					throws JSONException {
				// The trade number is fetched per order on the background thread. Only this
				// number, not the whole order, goes to the UnionPay screen.
				String tn = UserModel.wrapUnpayOrderString(activity, params[0]);
				return new JSONObject().put("tn", tn).toString();
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, String result) {
				Intent intent = new Intent(activity, UnpayControllActivity.class);
				// This extra is a JSON string under the key this activity itself reads as a
				// Parcelable OrderInfo. The two screens give the same key different types.
				intent.putExtra("extra_order_info", result);
				startActivityForResult(intent, REQUEST_UNPAY);
			}
		}.execute(orderInfo.getOrderNumber());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UnpayControllActivity answers RESULT_OK only for "success"; otherwise the order stays
		// here to be paid again or left.
		if (requestCode == REQUEST_UNPAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
