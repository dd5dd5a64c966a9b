/*
 * Lists gifts in a grid and sends the chosen one to the user passed as "user". A loader fetches
 * every gift into list. onLoadFinished fills the adapter, then giftChoose sorts the gifts by type
 * into nine category lists, and the category buttons switch between these lists. A separate task
 * loads the sender's coins, points and rank into userMe. Tapping a gift compares coins with its
 * price, shows a dialog and sets isSend. The dialog's yes button then either calls sendGift or
 * opens AccountActivity.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Gift;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.UserModel;
import com.calvitro.network.YConn;
import com.calvitro.ui.fragment.SDialogFragment;
import com.calvitro.ui.fragment.SDialogFragment.Callback;
import com.calvitro.utils.AnimationLib;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftsShopActivity extends ChatBehaviorActivity implements LoaderCallbacks<List<Gift>>, OnClickListener,
		OnItemClickListener, Callback {
	private Context context;
	private GridView view;
	TextView coinView, integralView, rankView;
	private LinearLayout root;
	private int dp120;
	/**
	 * Set on the loader's background thread when fetching fails. onLoadFinished shows it as a
	 * toast and clears it.
	 */
	Exception ex;
	/**
	 * 判断金币是否足够赠送，不足则点击确认跳转账户页面。
	 */
	boolean isSend = false;
	/**
	 * 判断当前礼物是否已经赠送。
	 */
	boolean isSendGiftFlag = false;
	/*
	 * 当前用户、对方用户
	 */
	YUser userMe, user;
	Gift gift;
	/**
	 * 礼物赠送成功标记。
	 */
	boolean flag ;
	/**
	 * Holds every gift the loader returned. It backs the "all" button and feeds giftChoose.
	 */
	List list = new ArrayList();
	private List flowerList = new ArrayList();
	private List perfumeList = new ArrayList();
	private List drinksList = new ArrayList();
	private List skivvyList = new ArrayList();
	private List bagList = new ArrayList();
	private List jewelryList = new ArrayList();
	private List carList = new ArrayList();
	private List mansionList = new ArrayList();
	private List yachtList = new ArrayList();

	/**
	 * 将后台加载返回的所有数据进行逻辑类别筛选，处理显示时的繁杂。
	 */
	private void giftChoose() {
		// Appends to the category lists without clearing them. Types outside 1 to 9 land in no
		// category and appear only under "all".
		if (list != null)
			for (int i = 0; i < list.size(); i++) {
				Gift g = (Gift) list.get(i);
				int typeGift = g.getType();
				switch (typeGift) {
				case 1:
					flowerList.add(g);
					break;
				case 2:
					perfumeList.add(g);
					break;
				case 3:
					drinksList.add(g);
					break;
				case 4:
					skivvyList.add(g);
					break;
				case 5:
					bagList.add(g);
					break;
				case 6:
					jewelryList.add(g);
					break;
				case 7:
					carList.add(g);
					break;
				case 8:
					mansionList.add(g);
					break;
				case 9:
					yachtList.add(g);
					break;
				}
			}
	}

	/*
	 * 礼品提交到后台，并判断提交结果，改变当前礼物持有情况。
	 */
	private void sendGift(View v) {
		// Sends the gift in the background. On status 1 it resets isSend, sets the sent flags,
		// shows a toast and closes the screen. Any other status does nothing, and JSON that cannot
		// be parsed is only printed.
		new SAsyncTask<Void, Void, String>(this, v, R.string.task_loading) {
			@Override
			protected String doInBackground(FragmentActivity activity, Void... params) {
				return ComModel.sendGift(activity, gift, user.getUid());
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, String result) {
				super.onPostExecute(activity, result);
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					json.optString("message");
					if (status == 1) {
						isSend = false;
						isSendGiftFlag = true;
						flag = true;
						SToast.makeText(activity, "礼物赠送成功！", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute((Void[]) null);
	}

	/**
	 * 设置分类按钮监听，点击对应主按钮切换到相应礼物类别。
	 */
	@SuppressWarnings("unchecked")
	public void onClick(View v) {
		// Each click builds a new adapter bound to the chosen category list. An id that matches no
		// case leaves the grid empty. The panel is then animated with the same call the classify
		// menu item uses.
		adapter = new GiftsAdapter(this, this);
		switch (v.getId()) {
		case R.id.btn_flower:
			adapter.setData(flowerList);
			break;
		case R.id.btn_jewelry:
			adapter.setData(jewelryList);
			break;
		case R.id.btn_perfume:
			adapter.setData(perfumeList);
			break;
		case R.id.btn_drinks:
			adapter.setData(drinksList);
			break;
		case R.id.btn_skivvy:
			adapter.setData(skivvyList);
			break;
		case R.id.btn_bag:
			adapter.setData(bagList);
			break;
		case R.id.btn_car:
			adapter.setData(carList);
			break;
		case R.id.btn_mansion:
			adapter.setData(mansionList);
			break;
		case R.id.btn_yacht:
			adapter.setData(yachtList);
			break;
		case R.id.btn_all:
			adapter.setData(list);
			break;
		}
		view.setAdapter(adapter);
		view.setOnItemClickListener(this);
		AnimationLib.upAndDown(this, root, dp120);
	}

	/**
	 * 点击确认，金币足够则赠送，否则跳转账户页面。
	 */
	@Override
	public void onClickListener(Fragment dialog, View v) {
		// Only the yes button acts. isSend was set by onItemClick when the dialog was opened, so
		// it reflects the coin check for the gift just tapped.
		switch (v.getId()) {
		case R.id.btn_yes:
			if (isSend) {
				sendGift(v);
			} else {
				Intent intent = new Intent(GiftsShopActivity.this, AccountActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 当前页面打开时，加载当前用户信息与礼物列表，初始化动画位移值以及Adapter数据填充。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		// Converts 155 dp to pixels, rounding to nearest. At density 1.5 this is 232.5 + 0.5 =
		// 233.
		dp120 = (int) ((155 * getResources().getDisplayMetrics().density) + 0.5f);
		root = (LinearLayout) findViewById(R.id.gift_class_layout);
		user = getIntent().getParcelableExtra("user");
		userMe = getIntent().getParcelableExtra("extra_me");
		// This local shadows the recipient field user. The cached user's uid identifies the sender
		// whose balance is loaded.
		YUser user = YCache.getCacheUser(this);
		final String uid = user.getUid();
		context = this;
		view = (GridView) findViewById(R.id.gift_body_list);
		coinView = (TextView) findViewById(R.id.account_coin);
		integralView = (TextView) findViewById(R.id.gift_integral);
		rankView = (TextView) findViewById(R.id.gift_rank);
		new SAsyncTask<Void, Void, YUser>(this, view, R.string.task_loading) {
			@Override
			protected YUser doInBackground(FragmentActivity activity, Void... params) throws JSONException {
				return UserModel.getUser(activity, uid);
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, YUser result) {
				super.onPostExecute(activity, result);
				// Replaces the "extra_me" copy with fresh server data. Until this runs,
				// onItemClick checks coins against the intent's copy.
				userMe = result;
				coinView.setText(getString(R.string.coinGifts) + userMe.getCoin());
				integralView.setText(getString(R.string.gifts_integral) + userMe.getIntegral());
				rankView.setText(getString(R.string.gift_rank) + userMe.getRank());
			}
		}.execute((Void[]) null);
		// The grid starts empty. onLoadFinished fills this adapter once the gift loader returns.
		adapter = new GiftsAdapter(this, this);
		view.setAdapter(adapter);
		view.setOnItemClickListener(this);
		findViewById(R.id.btn_all).setOnClickListener(this);
		findViewById(R.id.btn_flower).setOnClickListener(this);
		findViewById(R.id.btn_perfume).setOnClickListener(this);
		findViewById(R.id.btn_drinks).setOnClickListener(this);
		findViewById(R.id.btn_skivvy).setOnClickListener(this);
		findViewById(R.id.btn_bag).setOnClickListener(this);
		findViewById(R.id.btn_jewelry).setOnClickListener(this);
		findViewById(R.id.btn_car).setOnClickListener(this);
		findViewById(R.id.btn_mansion).setOnClickListener(this);
		findViewById(R.id.btn_yacht).setOnClickListener(this);
		// Starts loader 0 with this activity as the callbacks, which leads to onCreateLoader and
		// then onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	public Loader<List<Gift>> onCreateLoader(int id, Bundle args) {
		return new ListAsyncTaskLoader<Gift>(context) {
			@Override
			protected List<Gift> loadInBackground(Context context) {
				List<Gift> data = null;
				try {
					// On success the result goes both to list and to the loader's return value. On
					// failure data stays null and the exception is kept in ex.
					data = list = ComModel.getGift(context);
				} catch (Exception e) {
					ex = e;
					e.printStackTrace();
				}
				return data;
			}
		};
	}

	/**
	 * 加载菜单。
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.gift, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Stops the image loader of whichever adapter is current when the screen is destroyed.
		if (adapter != null && adapter instanceof GiftsAdapter) {
			GiftsAdapter ga = (GiftsAdapter) adapter;
			if (ga.imageLoader != null)
				ga.imageLoader.stop();

		}
		super.onDestroy();
	}

	/**
	 * Keeps the activity so rows can read its string resources for the price and level labels.
	 */
	static class GiftsAdapter extends SArrayAdapter {
		final GiftsShopActivity owner;
		private LayoutInflater inflater;
		private Context context;
		private Gift gift;

		public GiftsAdapter(GiftsShopActivity activity, Context context) {
			super(context);
			this.owner = activity;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is no recycled view. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gift_body_index, null);
				holder.giftsOne = (ImageView) convertView.findViewById(R.id.gift_onep);
				holder.giftsOneName = (TextView) convertView.findViewById(R.id.gift_nameOne);
				holder.giftsOnePrice = (TextView) convertView.findViewById(R.id.gift_priceOne);
				holder.giftsOneTips = (TextView) convertView.findViewById(R.id.gift_rankOne);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			gift = (Gift) this.getItem(position);
			displayImage(gift.getImgUrl(), holder.giftsOne);
			holder.giftsOneName.setText(gift.getName());
			holder.giftsOnePrice.setText(owner.getString(R.string.gift_price_tip) + gift.getPrice());
			holder.giftsOneTips.setText(owner.getString(R.string.gift_rank) + gift.getLevel());
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView giftsOne;
		TextView giftsOneName;
		TextView giftsOnePrice;
		TextView giftsOneTips;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		gift = (Gift) adapter.getItem(position);
		// Sending is allowed when coins are at least the price. With 100 coins, a gift priced 100
		// opens the confirm dialog, while one priced 101 opens the top-up dialog.
		if(userMe.getCoin()>=gift.getPrice()){
			new SDialogFragment.Builder(this).setTitle(getString(R.string.alert_dialog_ok))
			.setMessage(getString(R.string.gift_sendGift)+gift.getName()+getString(R.string.gift_sendTo)+user.getNickName()+getString(R.string.gift_send_sure))
			.setPositiveButton(getString(R.string.alert_dialog_ok))
			.setNegativeButton(getString(R.string.gift_send_cancel))
			.show(getSupportFragmentManager(), null);
			isSend = true;
		}else{
			new SDialogFragment.Builder(this).setTitle(getString(R.string.account_msg_nocoin))
			.setMessage(getString(R.string.account_msg_nocoin_detail))
			.setPositiveButton(getString(R.string.account_msg_nocoin_choose))
			.setNegativeButton(getString(R.string.cancel))
			.show(getSupportFragmentManager(), null);
			isSend = false;
		}
	}

	private SArrayAdapter adapter;

	public void onLoadFinished(Loader<List<Gift>> loader, List<Gift> data) {
		// Adds the data to the adapter first, then shows any stored load error once, then sorts
		// the gifts into categories.
		adapter.addAll(data);
		if (ex != null) {
			YConn.showErrorToast(this, ex);
			ex = null;
		}
		giftChoose();
	}

	public void onLoaderReset(Loader<List<Gift>> loader) {
		// Empties the adapter when the loader's data is reset.
		adapter.setData(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		// The superclass handler runs first and its result is ignored. The home case returns false
		// even after it goes back.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handle = false;
			break;
		case R.id.action_classify:
			AnimationLib.upAndDown(this, root, dp120);
			break;

		default:
			handle = false;
			break;
		}
		return handle;
	}

}
