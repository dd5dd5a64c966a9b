/*
 * Runs the call screen for a SIP voice call and redraws its controls through updateState whenever
 * the int field state changes. onCreate reads the peer's id, name and avatar from the launching
 * intent. It then does one of three things: it asks WalkieTalkieService to place an outgoing call,
 * it reattaches to a call that is already running, or, for an incoming call, it fetches the peer's
 * profile in the background. Mute, speaker and hang-up go through the shared WalkieTalkieManager
 * singleton. A local broadcast "action.call_established" moves state to ESTABLISHED. From then on,
 * mHandler re-posts TimerRunnable every second to refresh the elapsed-time text until state leaves
 * ESTABLISHED.
 */
package com.calvitro.ui.activity.walkie_talkie;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.sip.SipAudioCall;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.utils.ImageLoaderPartner;

import org.json.JSONException;

public class WalkieTalkieActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	public static final String ACTION_INCOMING_CALL = "action_incoming.call";
	public static final String ACTION_OUTGOING_CALL = "action.outgoing_call";

	/**
	 * The possible values of state. updateState throws for any value outside these five, so state
	 * must be set before updateState first runs.
	 */
	public static final int STATE_OUTGOING = 1;
	public static final int STATE_INCOMING = 2;
	public static final int STATE_ESTABLISHED = 3;
	public static final int STATE_ESTABLISHED_NOT = 4;
	public static final int STATE_CLOSE = 5;
	int state;

	private View outGoingLayout;
	private View incomingLayout;

	private Button hangUpButton;
	private Button refuseButton;
	private Button answerButton;

	private Button muteButton;
	private Button noMuteButton;

	private Button handsFreeButton;
	private Button earPhoneButton;

	private WalkieTalkieManager wtm;

	private String userId;

	String userName;
	String userAvatar;

	private TextView nameView;
	private ImageView avatarView;
	private TextView textView;

	/**
	 * Start of the established call in epoch milliseconds, or 0 while the timer is not running. It
	 * is static, so it is shared by every instance, and onCreate resets it to 0.
	 */
	private static long establishedTime;
	final Handler mHandler = new Handler();
	/**
	 * Posted on mHandler by updateTimerView and removed in onDestroy.
	 */
	Runnable mUpdateTimer = new TimerRunnable(this);
	private String timerFormat;

	private ServiceBroadcastReceive receiver;

	ImageLoader imageLoader;
	private DisplayImageOptions imageOption;

	final WalkieTalkieActivity getActivity() {
		return WalkieTalkieActivity.this;
	}

	/**
	 * Shows the peer's name and avatar, keeping whatever is already shown when a value is empty.
	 * Each call also bumps the image counters kept in YApplication. Once the memory counter passes
	 * its maximum, the memory cache is cleared and the counter goes back to 0. The disc counter is
	 * checked only on those rounds, so the disc cache is cleared only after the disc counter also
	 * passes its maximum.
	 */
	final void updateUI() {
		if (!TextUtils.isEmpty(userName)) {
			nameView.setText(userName);
		}
		if (YApplication.getimagelimit() > YApplication.getimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else {
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}
		} else {
			YApplication
					.setimagelimit(YApplication.getimagelimit() + 1);
		}
		if (!TextUtils.isEmpty(userAvatar)) {
			imageLoader.displayImage(userAvatar, avatarView, imageOption,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// Only out-of-memory and decoding failures clear the memory cache.
							// Other failure types are ignored.
							switch (arg2.getType()) {
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							}
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}

					});
		}

	}

	/**
	 * The service places the call, not this activity. state stays OUTGOING until the established
	 * broadcast arrives.
	 */
	public void makeAnOutgoingCall(String sipAddress) {
		Intent intent = new Intent(this, WalkieTalkieService.class);
		intent.setAction(ACTION_OUTGOING_CALL);
		intent.putExtra("sip_address", sipAddress);
		startService(intent);
	}

	@Override
	public void onClick(View v) {
		// Each action runs only in the states it suits. Taps in any other state are ignored. In
		// each button pair only one button is visible, and it shows what the next tap will do.
		switch (v.getId()) {
		case R.id.button_mute:
			if (state == STATE_ESTABLISHED) {
				wtm.mute(true);
				noMuteButton.setVisibility(View.VISIBLE);
				muteButton.setVisibility(View.GONE);
			}
			break;
		case R.id.button_no_mute:
			if (state == STATE_ESTABLISHED) {
				wtm.mute(false);
				muteButton.setVisibility(View.VISIBLE);
				noMuteButton.setVisibility(View.GONE);
			}
			break;
		case R.id.button_ear_phone:
			if (state == STATE_ESTABLISHED) {
				wtm.setSpeekerMode(false);
				handsFreeButton.setVisibility(View.VISIBLE);
				earPhoneButton.setVisibility(View.GONE);
			}
			break;
		case R.id.button_hands_free:
			if (state == STATE_ESTABLISHED) {
				wtm.setSpeekerMode(true);
				earPhoneButton.setVisibility(View.VISIBLE);
				handsFreeButton.setVisibility(View.GONE);
			}
			break;
		case R.id.button_hangup:
			// The screen switches to its closed look before the manager is shut down. wtm.close
			// releases both the call and the local SIP profile.
			if (state == STATE_ESTABLISHED || state == STATE_OUTGOING) {
				state = STATE_CLOSE;
				updateState();
				wtm.close();
				finish();
			}
			break;
		case R.id.button_refuse:
			// Refusing uses hangup, which ends the call but leaves the local profile open, unlike
			// close.
			if (state == STATE_INCOMING) {
				state = STATE_CLOSE;
				updateState();
				wtm.hangup();
				finish();
			}
			break;
		case R.id.button_answer:
			// Answering only asks the service to pick up. The screen stays INCOMING until the
			// established broadcast arrives.
			if (state == STATE_INCOMING) {
				Intent intent = new Intent(this, WalkieTalkieService.class);
				intent.setAction("action.answer");
				startService(intent);
			}
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walkie_talkie);
		wtm = WalkieTalkieManager.getInstance(this);

		// Keeps the display awake for as long as the call screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		avatarView = (ImageView) findViewById(R.id.user_avatar);
		nameView = (TextView) findViewById(R.id.user_name);
		textView = (TextView) findViewById(R.id.user_state);

		outGoingLayout = findViewById(R.id.outgoing_layout);
		muteButton = (Button) findViewById(R.id.button_mute);
		noMuteButton = (Button) findViewById(R.id.button_no_mute);
		handsFreeButton = (Button) findViewById(R.id.button_hands_free);
		earPhoneButton = (Button) findViewById(R.id.button_ear_phone);

		incomingLayout = findViewById(R.id.incoming_layout);
		hangUpButton = (Button) findViewById(R.id.button_hangup);
		refuseButton = (Button) findViewById(R.id.button_refuse);
		answerButton = (Button) findViewById(R.id.button_answer);

		noMuteButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		handsFreeButton.setOnClickListener(this);
		earPhoneButton.setOnClickListener(this);
		hangUpButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);

		String action = getIntent().getAction();
		userId = getIntent().getStringExtra("id");
		userName = getIntent().getStringExtra("name");
		userAvatar = getIntent().getStringExtra("avatar");
		imageLoader = ImageLoader.getInstance();
		imageOption = ImageLoaderPartner
				.getOptions(R.drawable.common_avatar_default);
		// Resets the shared start time so this screen does not carry over a previous call's timer.
		// The format gives two-digit minutes and seconds.
		establishedTime = 0;
		timerFormat = "%02d:%02d";
		// Shows the intent's name and avatar at once. The incoming path calls it again after the
		// profile fetch.
		updateUI();
		if (ACTION_OUTGOING_CALL.equals(action)) {
			state = STATE_OUTGOING;
			SipAudioCall call = wtm.getSipAudioCall();
			// Builds the peer's SIP URI from its user id and a fixed host.
			final String sipAddress = "sip:" + userId + "@203.0.113.5";
			// A call is already running. If its peer's user name equals this peer's id, the
			// screen just reattaches as ESTABLISHED. Otherwise the user must stop it or leave.
			if (call != null && call.isInCall()) {
				if (call.getPeerProfile().getUserName().equals(userId)) {
					state = STATE_ESTABLISHED;
				} else {
					state = STATE_ESTABLISHED_NOT;
					// Both texts are hidden in ESTABLISHED_NOT, so the dialog is the only thing
					// shown. Its positive button asks the service to stop the running call for
					// this address, and its negative button closes the screen.
					new AlertDialog.Builder(this)
							.setMessage("当前正在通话中，是否停止？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Intent intent = new Intent(
													getActivity(),
													WalkieTalkieService.class);
											intent.setAction("action.stop_call");
											intent.putExtra("sip_address",
													sipAddress);
											startService(intent);
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();
										}
									}).show();
				}
			} else {
				makeAnOutgoingCall(sipAddress);
			}
		} else if (ACTION_INCOMING_CALL.equals(action)) {
			state = STATE_INCOMING;
			Log.e("<<<<<<<<<<<<<<<", "onCreate。。。。。。。。。。。");
			// Loads the caller's profile off the main thread. onPostExecute then refreshes the
			// name and the avatar, requested at size 100, on the main thread.
			new SAsyncTask<String, Void, YUser>(this) {

				@Override
				protected YUser doInBackground(FragmentActivity context,
						String... params) throws JSONException {
					return UserModel.getUserInfoById(context, params[0]);
				}

				@Override
				protected void onPostExecute(FragmentActivity context,
						YUser result) {
					userAvatar = result.getAvatarUrl(100);
					userName = result.getNickName();
					updateUI();
				}
			}.execute(userId);
		}
		// Runs after every branch above has chosen state, so the first layout matches that state.
		updateState();

		// Registered after the first layout and unregistered in onDestroy. Until then, an
		// established broadcast switches this screen to ESTABLISHED.
		receiver = new ServiceBroadcastReceive(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("action.call_established"));
	}

	@Override
	protected void onDestroy() {
		if (imageLoader != null) {
			imageLoader.stop();
		}
		// Stops any pending timer tick so TimerRunnable does not touch this activity after it is
		// destroyed.
		mHandler.removeCallbacks(mUpdateTimer);
		super.onDestroy();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sets visibility, enabled flags and status text for the current state. Every state except
	 * ESTABLISHED_NOT shows the name and status text.
	 */
	public void updateState() {
		switch (state) {
		// The call controls stay visible but disabled, and the incoming buttons are hidden.
		case STATE_CLOSE:
			nameView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			outGoingLayout.setVisibility(View.VISIBLE);
			muteButton.setEnabled(false);
			noMuteButton.setEnabled(false);
			handsFreeButton.setEnabled(false);
			earPhoneButton.setEnabled(false);
			hangUpButton.setEnabled(false);
			incomingLayout.setVisibility(View.GONE);
			textView.setText("结束通话");
			break;
		case STATE_INCOMING:
			nameView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			incomingLayout.setVisibility(View.VISIBLE);
			refuseButton.setEnabled(true);
			answerButton.setEnabled(true);
			outGoingLayout.setVisibility(View.GONE);
			textView.setText("来电");
			break;
		// Mute and speaker controls are shown in their default form but stay disabled until the
		// call is established. Only hang-up works.
		case STATE_OUTGOING:
			nameView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			outGoingLayout.setVisibility(View.VISIBLE);
			muteButton.setVisibility(View.VISIBLE);
			noMuteButton.setVisibility(View.GONE);
			handsFreeButton.setVisibility(View.VISIBLE);
			earPhoneButton.setVisibility(View.GONE);
			muteButton.setEnabled(false);
			noMuteButton.setEnabled(false);
			handsFreeButton.setEnabled(false);
			earPhoneButton.setEnabled(false);
			hangUpButton.setEnabled(true);
			incomingLayout.setVisibility(View.GONE);
			textView.setText("呼叫中...");
			break;
		case STATE_ESTABLISHED:
			nameView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			outGoingLayout.setVisibility(View.VISIBLE);
			// The toggles mirror the real call. For example, if the call is already muted, the
			// no-mute button is shown. With no call held, all four toggles are disabled.
			if (wtm.getSipAudioCall() != null) {
				muteButton.setEnabled(true);
				noMuteButton.setEnabled(true);
				if (wtm.getSipAudioCall().isMuted()) {
					muteButton.setVisibility(View.GONE);
					noMuteButton.setVisibility(View.VISIBLE);
				} else {
					muteButton.setVisibility(View.VISIBLE);
					noMuteButton.setVisibility(View.GONE);
				}
				handsFreeButton.setEnabled(true);
				earPhoneButton.setEnabled(true);
				if (wtm.isSpeakerOn()) {
					handsFreeButton.setVisibility(View.GONE);
					earPhoneButton.setVisibility(View.VISIBLE);
				} else {
					handsFreeButton.setVisibility(View.VISIBLE);
					earPhoneButton.setVisibility(View.GONE);
				}
			} else {
				muteButton.setEnabled(false);
				noMuteButton.setEnabled(false);
				handsFreeButton.setEnabled(false);
				earPhoneButton.setEnabled(false);
			}
			hangUpButton.setEnabled(true);
			incomingLayout.setVisibility(View.GONE);
			// Only the first switch into ESTABLISHED sets the start time, so later updates keep
			// counting from it.
			if (establishedTime == 0) {
				establishedTime = System.currentTimeMillis();
			}
			// Starts the once-a-second tick loop.
			updateTimerView();
			break;
		case STATE_ESTABLISHED_NOT:
			nameView.setVisibility(View.INVISIBLE);
			textView.setVisibility(View.INVISIBLE);
			outGoingLayout.setVisibility(View.GONE);
			incomingLayout.setVisibility(View.GONE);
			break;
		default:
			throw new RuntimeException("Unknow state " + state);

		}
	}

	/**
	 * Shows the elapsed time as minutes and seconds. For example, 125 s gives 125 / 60 = 2 and 125
	 * % 60 = 5, shown as "02:05". When state is no longer ESTABLISHED, it resets the start time
	 * and does not post again, which ends the loop.
	 */
	public void updateTimerView() {
		if (state == STATE_ESTABLISHED) {
			long timerSeconds = (System.currentTimeMillis() - establishedTime) / 1000;

			String display = String.format(timerFormat, timerSeconds / 60,
					timerSeconds % 60);
			textView.setText(display);
			mHandler.postDelayed(mUpdateTimer, 1000);
		} else {
			establishedTime = 0;
		}
	}

	/**
	 * A static nested class that holds the activity explicitly, so it can call updateTimerView
	 * from mHandler.
	 */
	static class TimerRunnable implements Runnable {
		final WalkieTalkieActivity activity;

		TimerRunnable(WalkieTalkieActivity activity) {
			this.activity = activity;
		}

		public void run() {
			this.activity.updateTimerView();
		}
	}

	/**
	 * Reacts only to the established action. It changes the activity's state and redraws the
	 * controls.
	 */
	static class ServiceBroadcastReceive extends BroadcastReceiver {
		final WalkieTalkieActivity activity;

		ServiceBroadcastReceive(WalkieTalkieActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.call_established".equals(intent.getAction())) {
				activity.state = STATE_ESTABLISHED;
				activity.updateState();
			}
		}
	}

}
