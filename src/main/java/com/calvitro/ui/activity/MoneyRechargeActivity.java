/*
 * Lets the user enter a recharge amount, shows a running total, and starts the payment flow.
 * Typing updates the total as the passed-in amount plus the typed number. Commit parses the input,
 * creates an order through UserModel in the background, and opens RechargeConfirmActivity for a
 * result. When that screen returns RESULT_OK, this activity passes RESULT_OK back to its own
 * caller and closes.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.OrderInfo;
import com.calvitro.model.UserModel;

import org.json.JSONException;

public class MoneyRechargeActivity extends ChatBehaviorActivity implements TextWatcher {
    private TextView countView;

    private EditText editText;

    /**
     * The amount passed in as extra_money, or 0 when absent; it is the base of every total shown.
     */
    private int money;
    private TextView moneyView;

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with money 50, typing "20" shows the total 70.0, and clearing the field shows
        // 50.0 again.
        String string = s.toString();
        if (!TextUtils.isEmpty(string)) {
            Integer integer;
            try {
                // Non-numeric or too-large input, such as a number past the int range, throws
                // here; the method then returns and the last total stays on screen.
                integer = Integer.valueOf(string);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            countView.setText(getString(R.string.recharge_count, (money + integer) * 1f));
        } else {
            countView.setText(getString(R.string.recharge_count, money * 1f));
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private static final int REQUEST_RECHARGE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful confirmation is passed on so the screen that opened this one also sees
            // RESULT_OK.
            case REQUEST_RECHARGE: {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

                break;
        }
    }

    public void onCommitClick(View view) {
        // Empty or non-numeric input makes the parse throw, and no order is created.
        int money = 0;
        try {
            money = Integer.valueOf(editText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The parsed amount goes in as params[0], and the order is created off the main thread
        // while a progress dialog is shown.
        new SAsyncTask<Integer, Void, OrderInfo>(this, view, R.string.process_dialog_message) {

            @Override
            protected OrderInfo doInBackground(FragmentActivity activity, Integer... params) throws JSONException {
                return UserModel.createMoneyOrder(activity, params[0]);
            }

            @Override
            protected void onPostExecute(FragmentActivity activity, OrderInfo result) {
                Log.e("onPostExecute", "" + result.toString());
                Intent intent = new Intent(activity, RechargeConfirmActivity.class);
                intent.putExtra("extra_order_info", result);
                // Opened for a result, so onActivityResult can close this screen once the payment
                // is confirmed.
                intent.putExtra("extra_type", 0);
                startActivityForResult(intent, REQUEST_RECHARGE);
            }
        }.execute(money);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_recharge);

        money = getIntent().getIntExtra("extra_money", 0);

        moneyView = (TextView) findViewById(R.id.text);
        moneyView.setText(String.valueOf(money));

        editText = (EditText) findViewById(R.id.input);
        editText.addTextChangedListener(this);

        countView = (TextView) findViewById(R.id.count);

        // Replaces the raw number set above with the formatted amount; the total starts equal to
        // money because the input is still empty.
        moneyView.setText(getString(R.string.recharge_money, money * 1f));
        countView.setText(getString(R.string.recharge_count, money * 1f));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
