/*
 * Drives the gift shop and coin recharge screens end to end under Robolectric against the backend
 * that AppTests runs, forcing the payment result through UPPayAssistEx.setResultForTest. Each test
 * chains screens by taking the intent the previous activity started and building the next activity
 * from it. Result codes are fed back by hand with receiveResult, because Robolectric does not
 * deliver activity results between built activities. Shared helpers open the shop, confirm the
 * first gift, pay and poll for started intents. waitUntil is used throughout because the screens
 * load their data asynchronously.
 */
package com.calvitro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.entity.OrderInfo;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.AccountActivity;
import com.calvitro.ui.activity.CoinRechargeActivity;
import com.calvitro.ui.activity.GiftsShopActivity;
import com.calvitro.ui.activity.MoneyRechargeActivity;
import com.calvitro.ui.activity.MoreAccountActivity;
import com.calvitro.ui.activity.RechargeConfirmActivity;
import com.calvitro.ui.activity.UnpayControllActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Gift shop, balances, buying coins and paying (the UnionPay stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class GiftsAndRechargeTest extends AppTests {

	private Context context;
	/**
	 * Seed user 10002, fetched after login and passed to the shop as its "user" extra.
	 */
	private YUser mei;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Logging in first stores the session that the UserModel calls in this class rely on.
		logInAs("13800000001", "moon123");
		mei = UserModel.getUser(context, "10002");
	}

	@After
	public void tearDown() {
		// Clears the forced payment result so a test that sets it does not leak a paid outcome
		// into the next test.
		UPPayAssistEx.setResultForTest(null);
	}

	@Test
	public void noCoinsLeadFromTheShopToTheAccount() throws Exception {
		GiftsShopActivity shop = openShop();
		// With no coins, confirming a gift must send the user to the account screen to top up,
		// while the shop stays open behind it.
		pickFirstGiftAndConfirm(shop);
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(shop.isFinishing());
	}

	@Test
	public void buyingSixCoinsStaysUnpaid() throws Exception {
		final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Waits until the account screen has loaded and shown the coin balance before clicking on
		// it.
		waitUntil(() -> account.findViewById(R.id.coin).getVisibility() == View.VISIBLE);
		account.findViewById(R.id.coin_more).performClick();
		// The more-account screen is built from its intent only so that it is started; the next
		// click is still on the account screen.
		Robolectric.buildActivity(MoreAccountActivity.class, shadowOf(account).getNextStartedActivity()).setup();
		account.findViewById(R.id.coin_layout).performClick();
		final CoinRechargeActivity coins = Robolectric.buildActivity(CoinRechargeActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		// The your_coin tag holds the selected package's price in yuan, and 6 is the package
		// selected first.
		waitUntil(() -> Integer.valueOf(6).equals(coins.findViewById(R.id.your_coin).getTag()));
		coins.findViewById(R.id.right_back_view).performClick();
		Intent confirmIntent = nextStarted(coins);
		OrderInfo order = confirmIntent.getParcelableExtra("extra_order_info");
		// 6 yuan buys 60 coins, ten coins per yuan.
		assertEquals(6, order.getRechargeMoney());
		assertEquals(60, order.getGoldNum());

		// RESULT_CANCELED is expected because no result is forced, so the payment comes back
		// unpaid.
		RechargeConfirmActivity confirm = payWithUnionPay(confirmIntent, Activity.RESULT_CANCELED);
		// the balance cannot pay either: the seed user has no money
		confirm.findViewById(R.id.pay_balance).performClick();
		waitUntil(() -> "not enough money in the account".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(confirm.isFinishing());
		// Neither balance moved: the cancelled payment added nothing and the balance payment was
		// refused.
		int[] balances = UserModel.getAccount(context);
		assertEquals(0, balances[0]);
		assertEquals(0, balances[1]);
	}

	@Test
	public void paidCoinsSendAGift() throws Exception {
		// Forces a successful payment for this test; tearDown resets it.
		UPPayAssistEx.setResultForTest("success");
		final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitUntil(() -> account.findViewById(R.id.coin).getVisibility() == View.VISIBLE);
		account.findViewById(R.id.coin_layout).performClick();
		Intent coinsIntent = shadowOf(account).getNextStartedActivity();
		final CoinRechargeActivity coins = Robolectric.buildActivity(CoinRechargeActivity.class, coinsIntent)
				.setup().get();
		// the 18-yuan package: 180 coins, 10 gift and, on a first purchase, 10 bonus
		assertEquals(coins.getString(R.string.you_can_rechager_x_coin, 200), eighteen(coins));
		coins.findViewById(R.id.right_back_view).performClick();
		Intent confirmIntent = nextStarted(coins);
		assertEquals(200, ((OrderInfo) confirmIntent.getParcelableExtra("extra_order_info")).getGoldNum());
		RechargeConfirmActivity confirm = payWithUnionPay(confirmIntent, Activity.RESULT_OK);
		// A paid result finishes the confirm screen, and passing its result on finishes the coin
		// screen in turn.
		assertTrue(confirm.isFinishing());
		shadowOf(coins).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), null);
		assertTrue(coins.isFinishing());
		// Coins are still 0 here: paying in the app credits nothing until the backend receives the
		// bank's notice.
		assertEquals(0, UserModel.getAccount(context)[1]);

		// the bank's notice to the backend; then the account screen reloads on RESULT_OK
		server.bankConfirmsPayment(((OrderInfo) confirmIntent.getParcelableExtra("extra_order_info")).getOrderId());
		shadowOf(account).receiveResult(coinsIntent, shadowOf(coins).getResultCode(), null);
		// The reloaded account shows 200, the whole first package including the bonus.
		waitUntil(() -> Integer.valueOf(200).equals(account.findViewById(R.id.coin).getTag()));
		// the bonus was the first purchase's: after a second purchase the screen still offers none
		server.bankConfirmsPayment(UserModel.createCoinOrder(context, 18).getOrderId());
		CoinRechargeActivity again = Robolectric.buildActivity(CoinRechargeActivity.class, coinsIntent).setup().get();
		// 190 is 180 + 10 gift, with the first purchase's 10 bonus gone.
		assertEquals(again.getString(R.string.you_can_rechager_x_coin, 190), eighteen(again));

		final GiftsShopActivity shop = openShop();
		pickFirstGiftAndConfirm(shop);
		// With coins from both confirmed purchases, confirming the gift now completes and the shop
		// closes itself.
		waitUntil(() -> shop.isFinishing());
		// Coins left after the gift has been paid from the two purchases.
		assertEquals(380, UserModel.getAccount(context)[1]);
	}

	@Test
	public void anAmountTooLongForANumberKeepsTheTotal() throws Exception {
		MoneyRechargeActivity recharge = Robolectric.buildActivity(MoneyRechargeActivity.class,
				new Intent(context, MoneyRechargeActivity.class).putExtra("extra_money", 50)).setup().get();
		TextView amount = (TextView) recharge.findViewById(R.id.input);
		// This sets the total to 50 + 20 = 70.
		amount.setText("20");
		// Eleven digits exceed Integer.MAX_VALUE (2147483647); the total must keep its last value,
		// 70, instead of changing or failing.
		amount.setText("99999999999");
		assertEquals(recharge.getString(R.string.recharge_count, 70f),
				((TextView) recharge.findViewById(R.id.count)).getText().toString());
	}

	/** Picks the 18-yuan package once the packages are in; the coins it offers. */
	private static String eighteen(final CoinRechargeActivity coins) throws Exception {
		// Waits for the first 6-yuan package before switching, so the tag check below sees a real
		// change to 18.
		waitUntil(() -> Integer.valueOf(6).equals(coins.findViewById(R.id.your_coin).getTag()));
		((Spinner) coins.findViewById(R.id.recharge_range)).setSelection(1);
		waitUntil(() -> Integer.valueOf(18).equals(coins.findViewById(R.id.your_coin).getTag()));
		return ((TextView) coins.findViewById(R.id.your_coin)).getText().toString();
	}

	/** Pays through UnionPay and hands UnpayControllActivity's result back to the confirm screen. */
	private RechargeConfirmActivity payWithUnionPay(Intent confirmIntent, int expected) throws Exception {
		RechargeConfirmActivity confirm = Robolectric.buildActivity(RechargeConfirmActivity.class,
				confirmIntent).setup().get();
		// Choosing UnionPay must start UnpayControllActivity, which makes the payment call.
		confirm.findViewById(R.id.pay_unpay).performClick();
		Intent unpayIntent = nextStarted(confirm);
		assertEquals(UnpayControllActivity.class.getName(), unpayIntent.getComponent().getClassName());
		UnpayControllActivity unpay = Robolectric.buildActivity(UnpayControllActivity.class, unpayIntent)
				.setup().get();
		// Runs the posted work so the payment call and its result are in place before the checks.
		idleMainLooper();
		// A finishing screen here would mean the payment was never begun, which the result code
		// alone would not show.
		assertFalse("the payment was not started", unpay.isFinishing());
		assertEquals(expected, shadowOf(unpay).getResultCode());
		// Hands the payment result to the confirm screen, which decides from it whether to finish.
		shadowOf(confirm).receiveResult(unpayIntent, shadowOf(unpay).getResultCode(), null);
		return confirm;
	}

	private GiftsShopActivity openShop() throws Exception {
		Intent intent = new Intent(context, GiftsShopActivity.class).putExtra("user", (android.os.Parcelable) mei);
		final GiftsShopActivity shop = Robolectric.buildActivity(GiftsShopActivity.class, intent).setup().get();
		final GridView grid = (GridView) shop.findViewById(R.id.gift_body_list);
		// Three gifts in the grid and a shown coin balance mean both the gift list and the account
		// have loaded.
		waitUntil(() -> grid.getAdapter().getCount() == 3
				&& ((TextView) shop.findViewById(R.id.account_coin)).getText().length() > 0);
		return shop;
	}

	private void pickFirstGiftAndConfirm(final FragmentActivity shop) throws Exception {
		GridView grid = (GridView) shop.findViewById(R.id.gift_body_list);
		grid.performItemClick(null, 0, 0);
		// A one-element array lets the polling lambda record the dialog, since a lambda can only
		// use effectively final locals.
		final Fragment[] dialog = new Fragment[1];
		waitUntil(() -> {
			// Searches every fragment for the confirmation dialog; a DialogFragment whose view is
			// not yet inflated is skipped until a later poll.
			for (Fragment f : shop.getSupportFragmentManager().getFragments())
				if (f instanceof DialogFragment && f.getView() != null
						&& f.getView().findViewById(R.id.btn_yes) != null)
					dialog[0] = f;
			return dialog[0] != null;
		});
		dialog[0].getView().findViewById(R.id.btn_yes).performClick();
		// Lets the work posted by the click run before the caller checks its outcome.
		idleMainLooper();
	}

	private static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// Polls because the next screen may be started only after an asynchronous load; the
		// assignment inside keeps the intent that ended the wait.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}
}
