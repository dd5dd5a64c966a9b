/*
 * Runs the in-call screen for a single SIP call. The screen is launched with a call session in its
 * intent, and it binds to the SIP service so it can answer, hang up, mute and switch the speaker
 * through the service's remote interface. A broadcast receiver listens for call and media changes.
 * On each change it updates the shared call fields and redraws buttons, status text and the call
 * timer through updateState. Each call is logged through CallModel, and the caller's name and
 * avatar are fetched in the background. When no live call remains, the screen releases its wake
 * lock and finishes after a short delay.
 */
package com.calvitro.ui.activity.walkie_talkie;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.MediaState;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.csipsimple.utils.CallsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.CallModel;
import com.calvitro.model.UserModel;
import com.calvitro.utils.ImageLoaderPartner;

import org.json.JSONException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for all seven call buttons and its own action trigger.
 * Every button press ends in onTrigger with an action number and the session stored in the
 * button's tag.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class WalkieTalkieActivity2 extends SherlockFragmentActivity implements
        View.OnClickListener, IOnCallActionTrigger {

    /**
     * The service binding is requested in onCreate, so this callback runs only after onCreate has
     * returned. It stores the service's remote interface and fetches the current call list. Later
     * broadcasts are handled only when service is non-null, so they do nothing until this callback
     * has run.
     */
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            service = ISipService.Stub.asInterface(arg1);

            try {
                callsInfo = service.getCalls();
                serviceConnected = true;

                checkState(getIntent().getAction(),null);

            } catch (RemoteException e) {
                Log.e(TAG, "Can't get back the call", e);
            }
        }

        // Clears the connection flag and the call list, so the media-state lookup in updateState
        // is skipped until the service binds again.
        public void onServiceDisconnected(ComponentName arg0) {
            serviceConnected = false;
            callsInfo = null;
        }
    };

    static final String TAG = WalkieTalkieActivity2.class
            .getSimpleName();
    /**
     * Remote interface of the SIP service. It is assigned in onServiceConnected and set to null in
     * onDestroy; onTrigger and the broadcast receiver check it for null before use.
     */
    ISipService service;
    /**
     * Gates the media-state query in the CONFIRMED branch of updateState. Without it, mute and
     * speaker stay disabled.
     */
    boolean serviceConnected;

    // Backup object
    SipCallSession[] callsInfo = null;
    /**
     * Most recent session for this screen. onCreate seeds it from the intent and each CALL_CHANGED
     * broadcast replaces it. onResume, the timer runnable and MEDIA_CHANGED handling all read it,
     * so they always act on the latest broadcast state.
     */
    SipCallSession callInfo = null;

    /**
     * Lock held while onCreate seeds callsInfo and while UpdateUIFromCallRunnable walks it to
     * count live calls.
     */
    Object callMutex = new Object();

    /**
     * Delay in milliseconds between delayedQuit and finish. It gives the user a moment to see the
     * final status text.
     */
    private static final int QUIT_DELAY = 1000;

    /**
     * Background timer that runs QuitTimerTask. It is created once in onCreate.
     */
    private Timer quitTimer;

    /**
     * Must run after setContentView and before onCreate tags the buttons, because it fills the
     * view fields those steps use. All seven buttons share the activity as listener, and onClick
     * tells them apart by view id.
     */
    private void bindView() {
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        textView = (TextView) findViewById(R.id.state);

        outGoingLayout = findViewById(R.id.btn_out_going);
        muteButton = (Button) findViewById(R.id.btn_mute);
        noMuteButton = (Button) findViewById(R.id.btn_mute1);
        handsFreeButton = (Button) findViewById(R.id.btn_handsfree);
        earPhoneButton = (Button) findViewById(R.id.btn_earphone);

        incomingLayout = findViewById(R.id.btn_incoming);
        hangUpButton = (Button) findViewById(R.id.btn_hangup);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        answerButton = (Button) findViewById(R.id.btn_answer);

        noMuteButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        earPhoneButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
    }

    private ImageView avatarView;
    private TextView nameView;
    private TextView textView;
    /**
     * Display options from ImageLoaderPartner, used when the avatar is loaded in updateUI.
     */
    private DisplayImageOptions imageOption;

    /**
     * Holds the in-call controls. Mute and unmute form a pair, as do hands-free and earphone;
     * updateState and onClick keep only one button of each pair visible at a time.
     */
    private View outGoingLayout;
    Button muteButton;
    Button noMuteButton;
    Button handsFreeButton;
    Button earPhoneButton;

    /**
     * Holds the answer and refuse buttons. It is shown only for incoming sessions, in the INCOMING
     * and incoming EARLY states.
     */
    private View incomingLayout;
    Button hangUpButton;
    Button refuseButton;
    Button answerButton;

    ImageLoader imageLoader;
    /**
     * Kept in a field so both dialog button handlers can dismiss the dialog that show() returned.
     */
    AlertDialog builder;
    /**
     * Last session taken from a button tag in onClick or passed to updateState. The back-press
     * dialog hangs up this session.
     */
    SipCallSession call;

    final void checkState(String action, SipCallSession mainCallInfo) {

    }

    /**
     * Releases the wake lock first so the screen may turn off, then finishes the activity
     * QUIT_DELAY ms later on the timer thread. If no timer exists, it finishes at once. It is
     * synchronized on the activity because both UpdateUIFromCallRunnable branches can reach it.
     */
    final synchronized void delayedQuit() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.d(TAG, "Releasing wake up lock");
            wakeLock.release();
        }

        Log.d(TAG, "Start quit timer");
        if (quitTimer != null) {
            quitTimer.schedule(new QuitTimerTask(this), QUIT_DELAY);
        } else {
            finish();
        }
    }

    String userName;
    String userAvatar;
    private String uid;

    /**
     * Static nested task that holds an explicit activity reference. It calls finish from the Timer
     * thread once delayedQuit's delay expires.
     */
    private static class QuitTimerTask extends TimerTask {
        final WalkieTalkieActivity2 activity;

        QuitTimerTask(WalkieTalkieActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Log.e(TAG, " Run quit timer！");
            activity.finish();
        }
    }

    /**
     * Returns this so anonymous classes such as the dialog builder and the async task can receive
     * the activity.
     */
    private WalkieTalkieActivity2 getActivity() {
        return this;
    }

    /**
     * Chooses which of two sessions should be treated as the main call. A null call leaves
     * currentMainCall unchanged, and a null currentMainCall is replaced by call. Otherwise call
     * wins only if it has not ended and either the other has ended, or call is not held while the
     * other is held, or both are unheld and call started no later. Example: two live, unheld calls
     * starting at 1000 and 2000 resolve to the one at 1000, and equal start times go to call. An
     * ended call never replaces the current one.
     */
    private SipCallSession getPrioritaryCall(SipCallSession call,
                                             SipCallSession currentMainCall) {
        if (call != null) {
            if (currentMainCall == null) {
                currentMainCall = call;
            } else {
                Log.d(TAG, "call1: " + call.getRemoteContact()
                                + " isAfterEnded=" + call.isAfterEnded() + " isLocalHeld="
                                + call.isLocalHeld() + " callStart=" + call.getCallStart()
                                + "\ncall2:" + currentMainCall.getRemoteContact()
                                + " isAfterEnded=" + currentMainCall.isAfterEnded()
                                + " isLocalHeld=" + currentMainCall.isLocalHeld()
                                + " callStart="
                                + currentMainCall.getCallStart()
                );

                // Prefer a call that hasn't ended, then one not held locally, then the earlier one
                if (!call.isAfterEnded()) {
                    if (currentMainCall.isAfterEnded()) {
                        currentMainCall = call;
                    } else if (!call.isLocalHeld()) {
                        if (currentMainCall.isLocalHeld()) {
                            currentMainCall = call;
                        } else if (call.getCallStart() <= currentMainCall.getCallStart()) {
                            currentMainCall = call;
                        }
                    }
                }
            }
        }
        return currentMainCall;
    }

    /**
     * Shows the name if one is known, then updates two counters in YApplication before loading the
     * avatar. Each call adds one to the memory counter. When that counter exceeds its maximum, the
     * memory cache is cleared, the counter resets to 0, and the disk counter rises by one. When
     * the disk counter in turn exceeds its own maximum, the disk cache is cleared too. Example:
     * with a memory maximum of 2, the counter goes 0, 1, 2, 3, and the fourth call clears memory.
     */
    final void updateUI() {
        if (!TextUtils.isEmpty(userName)) {
            nameView.setText(userName);
        }
        // 清内存
        if (YApplication.getimagelimit() > YApplication.getimagemax()) {
            ImageLoader.getInstance().clearMemoryCache();
            YApplication.setimagelimit(0);
            // 清内存&sd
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
            // Loads the avatar asynchronously. Of the failure reasons, only decoding errors and
            // out-of-memory clear the memory cache; the rest are ignored.
            imageLoader.displayImage(userAvatar, avatarView, imageOption,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason reason) {
                            switch (reason.getType()) {
                                case IO_ERROR:// I/O error

                                    break;
                                case DECODING_ERROR:// 解码图片错误
                                    imageLoader.clearMemoryCache();
                                    break;
                                case NETWORK_DENIED: // 网络连接已中断或拒绝

                                    break;
                                case UNKNOWN:// 其他错误
                                    break;
                                case OUT_OF_MEMORY:// 内存太少，清理内存
                                    imageLoader.clearMemoryCache();
                                    break;

                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

        }

    }

    /**
     * Row in the call log that CallModel.insertCall created in onCreate. It is saved in
     * onSaveInstanceState and restored on re-creation. Answer, refuse and the user lookup all
     * update this same row.
     */
    Uri uri;

    @Override
    public void onBackPressed() {
        // Back and the up button do not leave the screen; they ask for confirmation instead.
        // Confirming hangs up the current call through action 1. The activity then closes only
        // when the resulting call-state broadcast leads to delayedQuit.
        builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.home).setMessage(R.string.home__message)
                .setPositiveButton(R.string.dialog_btn_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        // 挂断
                        onTrigger(1, call);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                }).show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // The session comes from the button's tag, which onCreate sets and
        // UpdateUIFromCallRunnable refreshes. UpdateUIFromCallRunnable clears the tag when no live
        // call exists, so a click at that point does nothing.
        call = (SipCallSession) v.getTag();
        if (call != null) {
            Log.d(TAG, "onClick call state: "
                    + call.getCallState());

            MediaState currentMediaState = null;
            try {
                // Media state is read fresh on every click, so mute and speaker commands are sent
                // only when they would change the current state. If the read fails, the click is
                // dropped.
                currentMediaState = service.getCurrentMediaState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (currentMediaState == null)
                return;

            switch (v.getId()) {
                case R.id.btn_mute:
                    if (!currentMediaState.isMicrophoneMute) {
                        // 静音
                        onTrigger(5, call);
                    }
                    break;
                case R.id.btn_mute1:
                    if (currentMediaState.isMicrophoneMute) {
                        // 解除静音
                        onTrigger(6, call);
                    }
                    break;
                case R.id.btn_handsfree:
                    // Swaps the hands-free and earphone buttons immediately rather than waiting
                    // for the MEDIA_CHANGED broadcast to redraw them.
                    if (!currentMediaState.isSpeakerphoneOn) {// 不在免提
                        onTrigger(9, call);
                        earPhoneButton.setVisibility(View.VISIBLE);
                        handsFreeButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_earphone:
                    if (currentMediaState.isSpeakerphoneOn) {// 正在免提
                        onTrigger(10, call);
                        earPhoneButton.setVisibility(View.GONE);
                        handsFreeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_hangup:
                        // Both branches send action 1 for this session; they differ only in what
                        // they log.
                        if (call.isActive()) {
                        	Log.e("挂断", "call.isActive()！");
                           onTrigger(1, call);
                        } else {
                        	Log.e("挂断", "call.isActive()不在接通状态");
                            onTrigger(1, call);
                        }

                    break;
                case R.id.btn_refuse:
                    // Refusing applies only to incoming sessions. The call-log row then gets the
                    // current time through CallModel.updateCall.
                    if (call.isIncoming()) {
                        onTrigger(4, call);// 不接这个电话
                        CallModel.updateCall(WalkieTalkieActivity2.this, uri, System.currentTimeMillis());

                    }
                    break;
                case R.id.btn_answer:
                    // Answering applies only to incoming sessions. The call-log row's call_status
                    // column is then set to 3.
                    if (call.isIncoming()) {
                        onTrigger(2, call);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("call_status", 3);
                        getContentResolver().update(uri, contentValues, null,
                                null);
                    }
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: bind views before tagging them, tag them before any click, and
        // create the call-log row before the async lookup writes to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkie_talkie_2);

        share = getSharedPreferences("zensalor_prefence", MODE_PRIVATE);
        edit = share.edit();

        // The session in the intent extra is dereferenced further down without a check, so the
        // launching intent must carry it. It also serves as the initial one-element call list
        // until the service returns the real list.
        SipCallSession call = getIntent().getParcelableExtra("call_info");
        synchronized (callMutex) {
            callsInfo = new SipCallSession[1];
            callsInfo[0] = call;
            callInfo = call;
        }

        //绑定服务 获取service实例
        bindService(new Intent(this, SipService.class), connection,
                Context.BIND_AUTO_CREATE);

        // 电源管理
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Screen-bright lock that wakes the device when acquired and keeps the screen on briefly
        // after release. It is not taken here: UpdateUIFromCallRunnable acquires it for ringing
        // and setup states, and delayedQuit and onDestroy release it.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "com.zensalor.onIncomingCall");
        // With reference counting off, one release undoes any number of acquires. That lets
        // UpdateUIFromCallRunnable acquire it repeatedly.
        wakeLock.setReferenceCounted(false);

        //  receive messages from sip stack
        registerReceiver(callStateReceiver, new IntentFilter("com.csipsimple.service.CALL_CHANGED"));

        // The same receiver is registered once per action. The single unregisterReceiver call in
        // onDestroy removes all of these registrations together.
        registerReceiver(callStateReceiver, new IntentFilter("com.csipsimple.service.MEDIA_CHANGED"));

        registerReceiver(callStateReceiver, new IntentFilter("com.csipsimple.service.SHOW_SAS"));

        // The timer is created once per instance and is used only by delayedQuit.
        if (quitTimer == null) {
            quitTimer = new Timer("Quit-timer");
        }

        // Keeps the screen on for as long as the window is visible, whether or not the wake lock
        // is held.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindView();

        // The initial tags let onClick find the session before any CALL_CHANGED broadcast arrives.
        muteButton.setTag(call);
        handsFreeButton.setTag(call);
        earPhoneButton.setTag(call);
        hangUpButton.setTag(call);
        refuseButton.setTag(call);
        answerButton.setTag(call);
        noMuteButton.setTag(call);

        imageLoader = ImageLoader.getInstance();
        imageOption = ImageLoaderPartner.getOptions();
        // establishedTime is static and shared by all instances, so the reset clears any start
        // time left by an earlier screen.
        establishedTime = 0;
        // Minutes and seconds, each zero-padded to two digits, for updateTimerView.
        timerFormat = "%02d:%02d";

        Log.w(TAG, "call id: " + call.getCallId());
        // Only a fresh start inserts a call-log row. A re-created activity reuses the saved uri
        // instead, so one call never gets two rows.
        if (savedInstanceState == null) {// 第一次创建
            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userAvatar)) {
                // uid is the part of the remote contact between ':' and '@'
                String remoteContact = call.getRemoteContact();
                try {
                    // Takes the text between the first ':' and the first '@'. Example:
                    // "sip:1234@host" gives start 4 and end 8, so uid is "1234". With no '@',
                    // substring throws, the exception is swallowed, and uid stays null, which
                    // skips the user lookup below.
                    String temp = remoteContact
                            .substring(remoteContact.indexOf(":") + 1,
                                    remoteContact.indexOf("@"));

                    uid = temp;
                } catch (Exception e) {
                }
            }
            // Outgoing or already disconnected sessions are logged with a last argument of 2, and
            // incoming or early ones with 1. Any other state leaves uri null.
            switch (call.getCallState()) {
                case SipCallSession.InvState.CALLING:
                case SipCallSession.InvState.DISCONNECTED:
                	Log.w(TAG,"call id:>>>>>>>>>>>>>>>>>>>>>>>>uid: "+uid);
                    uri = CallModel.insertCall(
                            WalkieTalkieActivity2.this, uid, "未知",
                            "",
                            System.currentTimeMillis(), 2);
                    break;
                case SipCallSession.InvState.INCOMING: // incoming
                case SipCallSession.InvState.EARLY:
                    uri = CallModel.insertCall(
                            WalkieTalkieActivity2.this, uid, "未知",
                            "",
                            System.currentTimeMillis(), 1);
                    break;
            }
        } else {
            // Restores the row created by the first instance, so the later updates still target
            // it.
            uri = savedInstanceState.getParcelable("uri");
            Log.e("打电话", "uri>>>>>>>>>>>>>>>>>>>>" + uri);
        }

        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userAvatar)
                && call != null && uid != null) {
            // Fetches the remote user's profile off the main thread using uid. Name and avatar are
            // applied on the main thread in onPostExecute.
            new SAsyncTask<String, Void, YUser>(getActivity()) {
                @Override
                protected YUser doInBackground(FragmentActivity context,
                                               String... params)

                        throws JSONException {
                    return UserModel.getUserInfoById(context, params[0]);
                }

                @Override
                protected void onPostExecute(FragmentActivity context,
                                             YUser result) {
                    userAvatar = result.getAvatarUrl(100);
                    userName = result.getNickName();
                    // Writes the resolved name and avatar into the same call-log row before
                    // refreshing the header.
                    CallModel.updateCall(context, uri, userName,
                            userAvatar);
                    updateUI();
                }

            }.execute(uid);
           
        }
        
        // The first UI pass uses the intent's session, because the service is not bound yet.
        updateState(call);

        // updateState above may already have queued a message that plays this sound. Handler
        // messages run on the main thread after onCreate returns, so mPlayer is set by the time
        // handleMessage uses it.
        mPlayer = MediaPlayer.create(this, R.raw.telephone_ring);
        Log.e("<<<<<<<<<<<<<<<<<<<<<<<<MediaPlayer<<<<<<<<<<<<<<<<<<<", mPlayer
                .getDuration()
                + "");
    }

    private SharedPreferences share;
    private SharedPreferences.Editor edit;

    private PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    MediaPlayer mPlayer;

    @Override
    protected void onDestroy() {
        // Teardown releases, in turn: the image loader, the service binding, the broadcast
        // receiver, the ringtone player, pending timer ticks and the wake lock. Unbind and
        // unregister failures are swallowed, because there may be nothing to undo.
        if (imageLoader != null) {
            imageLoader.stop();
        }
        super.onDestroy();

        try {
            unbindService(connection);
        } catch (Exception e) {
        }

        service = null;

        try {
            unregisterReceiver(callStateReceiver);
        } catch (IllegalArgumentException e) {
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        // Removes pending timer ticks so updateTimerView stops rescheduling itself after the views
        // are gone.
        mHandler.removeCallbacks(mUpdateTimer);

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Wall-clock time at which the call was first seen as CONFIRMED, or 0 when none is set. Being
     * static, it survives activity re-creation, so a rotated screen keeps counting from the same
     * start.
     */
    private static long establishedTime;

    private String timerFormat;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home button leads to the same hang-up confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Controls the ringing sound on the main thread. Message 0 starts it looping, and message 1
     * pauses it. updateState sends 0 for CALLING and 1 for EARLY, NULL and CONNECTING.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mPlayer.setLooping(true);//循环模式
                    mPlayer.start();
                    break;
                case 1:
                    mPlayer.pause();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the latest broadcast session on each return to the foreground. For an
        // active call it then re-enables mute and hands-free, in case an earlier pass disabled
        // them.
        updateState(callInfo);
        if (callInfo.isActive()) {
            muteButton.setEnabled(true);
            handsFreeButton.setEnabled(true);
            Log.e("电话", ">>>>>>>>>>>>>>>>>>开启了Button");
        }

        Log.e("状态", ">>>>>>>>>>>>>>>>>>callInfo.isActive()" + callInfo.isActive());
        Log.e("状态", ">>>>>>>>>>>>>>>>>>电话状态" + callInfo.isActive());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the call-log row so the restored instance updates it instead of inserting another.
        outState.putParcelable("uri", uri);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Maps action numbers to service calls. 2 answers with code 200. 3 hangs up with 486, and 1
     * and 4 hang up with 0. 5 and 6 turn the microphone mute on and off, and 9 and 10 turn the
     * speaker on and off. Any other number does nothing, and every action is skipped while the
     * service is unbound. Remote failures are logged and the screen stays as it is.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onTrigger(int whichAction, SipCallSession call) {

        Log.e("void onTrigger >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + (COUNT++),
                "int whichAction, final SipCallSession call");
        switch (whichAction) {
            case 2: {
                try {
                    if (service != null) {
                        Log.d(TAG, "Answer call " + call.getCallId());
                        // The check is made before answering, since answering changes the
                        // session's state.
                        boolean needHold = false;
                        if (call.isBeforeConfirmed()) {
                            needHold = true;
                        }
                        service.answer(call.getCallId(), 200);// 接电话
                        // When a not-yet-confirmed call is answered, every other confirmed, unheld
                        // call in callsInfo is put on hold. Example: answering call 2 while call 1
                        // is CONFIRMED and unheld holds call 1. If call 1 were already held, or
                        // were call 2 itself, it would be skipped.
                        if (needHold && callsInfo != null) {
                            for (SipCallSession callInfo : callsInfo) {
                                if (callInfo.getCallState() == SipCallSession.InvState.CONFIRMED
                                        && !callInfo.isLocalHeld()
                                        && callInfo.getCallId() != call
                                        .getCallId()) {
                                    Log.d(TAG, "Hold call "
                                            + callInfo.getCallId());
                                    service.hold(callInfo.getCallId());
                                }
                            }
                        }
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Was not able to call service method", e);
                }
                break;
            }
            case 3: {
                try {
                    if (service != null) {
                        service.hangup(call.getCallId(), 486); // 挂断
                        Log.e("挂断", "DONT_TAKE_CALL电话id" + call.getCallId() + "状态代码486");
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Was not able to call service method", e);
                }
                break;
            }
            case 1:
            case 4: {
                try {
                    if (service != null) {
                        service.hangup(call.getCallId(), 0); // 挂断
                        Log.e("挂断", "REJECT_CALL TERMINATE_CALL电话id" + call.getCallId()
                                + "状态代码486");
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Was not able to call service method", e);
                }
                break;
            }
            case 6://解除静音
            case 5: {//静音
                try {
                    if (service != null) {
                        // One branch serves both actions: 5 yields true (mute) and 6 yields false
                        // (unmute).
                        service.setMicrophoneMute(whichAction == 5);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Was not able to call service method", e);
                }

                break;
            }
            case 10:
            case 9: {
                try {
                    if (service != null) {
                        Log.d(TAG, "Manually switch to speaker");
                        // 9 turns the speaker on and 10 turns it off.
                        service.setSpeakerphoneOn(whichAction == 9);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Was not able to call service method", e);
                }

                break;
            }

        }
    }

    /**
     * Counts onTrigger invocations for the log tag only.
     */
    private int COUNT = 0;
    /**
     * Main-thread handler that runs mUpdateTimer once a second.
     */
    final Handler mHandler = new Handler();
    public String timeS;
    public String timeStr;

    /**
     * Reads the callInfo field rather than a captured session, so each tick checks the latest
     * broadcast state.
     */
    Runnable mUpdateTimer = new Runnable() {
        public void run() {
            updateTimerView(callInfo);//更新时间 Timer
        }
    };

    /**
     * Redraws the screen for a session, first by its last status code and then by its call state.
     * Four status codes each show a failure message with every control disabled except hang-up.
     * All other codes fall through to the state switch. The session is dereferenced without a
     * check, so callers must pass a non-null one. It also stores the session in the call field
     * used by the back dialog.
     */
    public void updateState(SipCallSession mainCallInfo) {

        call = mainCallInfo;
        Log.e("电话", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>1>updateState");
        int callState = 0;

        if (mainCallInfo != null) {
            callState = mainCallInfo.getCallState();
            Log.w(TAG, "updataState CallState: " + callState);
        }
        Log.e("电话2", "电话的状态1" + call.getLastStatusCode());
        // The texts show that 404 means the other party is offline, 486 busy, 503 an unstable
        // network and 408 a timeout. These checks take precedence over the call state.
        if (mainCallInfo.getLastStatusCode() == 404) {
            Log.e("电话2", "电话的状态2" + call.getLastStatusCode());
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
            textView.setText("对方不在线,请稍后再拨！");

        
        } else if (mainCallInfo.getLastStatusCode() == 486) {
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
            textView.setText("对方正忙，请稍后再拨！");
        
        } else if (mainCallInfo.getLastStatusCode() == 503) {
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
            textView.setText("网络不稳定，呼叫失败！");
        } else if (mainCallInfo.getLastStatusCode() == 408) {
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
            textView.setText("连接超时，请稍后再拨！");
        } else {
            Log.e("电话2", "电话的状态3" + call.getLastStatusCode());
            // Each state branch sets visibility itself. A state with no branch leaves whatever the
            // previous pass drew.
            switch (callState) {
                case SipCallSession.InvState.INCOMING:
                    Log.e("电话", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>5>INCOMING");
                    // 接电话
                    nameView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);

                    incomingLayout.setVisibility(View.VISIBLE);
                    refuseButton.setEnabled(true);
                    answerButton.setEnabled(true);
                    outGoingLayout.setVisibility(View.GONE);
                    textView.setText("来电");
                    break;
                case SipCallSession.InvState.CALLING:
                    Log.e("电话", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>3>CALLING");
                    Log.d("电话2", "电话的状态CALLING");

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
                    // CALLING starts the looping ring through the handler.
                    handler.sendEmptyMessage(0);
                    break;
                case SipCallSession.InvState.EARLY:
                    Log.e("电话", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>4>EARLY");
                    Log.d("电话2", "电话的状态EARLY");
                    // EARLY always pauses the ring. Only an incoming early session switches to the
                    // answer/refuse layout; an outgoing one keeps its current layout.
                    handler.sendEmptyMessage(1);
                    if (mainCallInfo.isIncoming()) {
                        // an incoming early call shows the incoming UI
                        Log.e("电话", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>5>INCOMING");
                        nameView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);

                        incomingLayout.setVisibility(View.VISIBLE);
                        refuseButton.setEnabled(true);
                        answerButton.setEnabled(true);
                        outGoingLayout.setVisibility(View.GONE);
                        textView.setText("来电");
                    }
                    break;
                case SipCallSession.InvState.CONFIRMED:
                    Log.d("电话2", "电话的状态CONFIRMED");

                    nameView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);

                    outGoingLayout.setVisibility(View.VISIBLE);
                    MediaState currentMediaState = null;
                    // The media state is read only while the service is bound. If it cannot be
                    // read, the mute and speaker buttons are disabled below instead of guessed.
                    if (serviceConnected) {
                        try {
                            currentMediaState = service.getCurrentMediaState();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    if (currentMediaState != null) {
                        muteButton.setEnabled(true);
                        noMuteButton.setEnabled(true);
                        // Shows the button that reverses the current state: unmute while muted,
                        // mute otherwise.
                        if (currentMediaState.isMicrophoneMute) {// 禁言
                            muteButton.setVisibility(View.GONE);
                            noMuteButton.setVisibility(View.VISIBLE);
                        } else {
                            muteButton.setVisibility(View.VISIBLE);
                            noMuteButton.setVisibility(View.GONE);
                        }
                        handsFreeButton.setEnabled(true);
                        earPhoneButton.setEnabled(true);
                        if (currentMediaState.isSpeakerphoneOn) {// 免提
                            handsFreeButton.setVisibility(View.GONE);
                            earPhoneButton.setVisibility(View.VISIBLE);
                        } else {
                            handsFreeButton.setVisibility(View.VISIBLE);
                            earPhoneButton.setVisibility(View.GONE);
                        }
                    }
                    if (currentMediaState == null) {
                        muteButton.setEnabled(false);
                        noMuteButton.setEnabled(false);
                        handsFreeButton.setEnabled(false);
                        earPhoneButton.setEnabled(false);
                    }
                    hangUpButton.setEnabled(true);

                    incomingLayout.setVisibility(View.GONE);
                    // The start time is set only the first time, so repeated CONFIRMED updates do
                    // not restart the displayed duration.
                    if (establishedTime == 0) {
                        establishedTime = System.currentTimeMillis();
                    }

                    // Writes the elapsed time into the status text and schedules the next
                    // one-second tick.
                    updateTimerView(mainCallInfo);

                    break;
                case SipCallSession.InvState.DISCONNECTED:
                    Log.e("电话", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>7>DISCONNECTED");
                    Log.d("电话2", "电话的状态DISCONNECTED");
                    nameView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    outGoingLayout.setVisibility(View.VISIBLE);
                    muteButton.setEnabled(false);
                    noMuteButton.setEnabled(false);
                    handsFreeButton.setEnabled(false);
                    earPhoneButton.setEnabled(false);
                    // Unlike the failure branches, DISCONNECTED also disables hang-up, leaving no
                    // enabled control.
                    hangUpButton.setEnabled(false);

                    incomingLayout.setVisibility(View.GONE);
                    textView.setText("结束通话");
                    break;
                case SipCallSession.InvState.NULL:
                case SipCallSession.InvState.CONNECTING:
                    Log.e("电话", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>NULL>>6>CONNECTING");
                    Log.d("电话2", "电话的状态CONNECTING NULL");
                    // NULL and CONNECTING only pause the ring and leave the layout unchanged.
                    handler.sendEmptyMessage(1);
                    break;
                case SipCallSession.InvState.INVALID:
                    Log.d("电话2", "电话的状态INVALID");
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
                    textView.setText("稍等");
                    break;
            }
        }

    }

    /**
     * While the session is ongoing, shows the time elapsed since establishedTime and re-posts
     * itself one second later. Example: 75 seconds after the call is established, time is 75 and
     * the text becomes "01:15". Once the session stops being ongoing, it zeroes establishedTime
     * and stops rescheduling.
     */
    public void updateTimerView(SipCallSession call) {
        if (call != null && call.isOngoing()) {
            Log.w(TAG, "call start time:" + call.getCallStart());
            long time = (System.currentTimeMillis() - establishedTime) / 1000;
            timeStr = String.format(timerFormat, time / 60, time % 60);
            textView.setText(timeStr);
            mHandler.postDelayed(mUpdateTimer, 1000);
        } else {
            establishedTime = 0;
        }
    }

    /**
     * Runs on the UI thread after each CALL_CHANGED broadcast. It counts live calls, retags the
     * buttons, manages the wake lock, redraws through updateState, and starts delayedQuit when the
     * call has ended.
     */
    private static class UpdateUIFromCallRunnable implements Runnable {
        final WalkieTalkieActivity2 activity;
        private SipCallSession mainCallInfo;

        public UpdateUIFromCallRunnable(WalkieTalkieActivity2 activity,
                                        SipCallSession currentCallInfo) {
            this.activity = activity;
            this.mainCallInfo = currentCallInfo;
        }

        public void run() {
            // Only calls that have not ended are counted, split into held and active. Example: one
            // held call plus one ended call gives held 1 and active 0.
            int activeCallNbr = 0;
            int heldCallNbr = 0;
            SipCallSession currentCallInfo = mainCallInfo;


            synchronized (activity.callMutex) {
                if (activity.callsInfo != null) {
                    for (SipCallSession callInfo : activity.callsInfo) {
                        Log.d(TAG,
                                "We have a call " + callInfo.getCallId() + "/"
                                        + callInfo.getRemoteContact() + "/"
                                        + callInfo.getCallState() + "/"
                                        + callInfo.getMediaStatus() + "\n" + "/B:"
                                        + callInfo.isBeforeConfirmed() + "/G:"
                                        + callInfo.isOngoing() + "/E:"
                                        + callInfo.isAfterEnded());

                        if (!callInfo.isAfterEnded()) {
                            // If call is after ended it won't be valuable
                            if (callInfo.isLocalHeld()) {
                                heldCallNbr++;
                            } else {
                                activeCallNbr++;
                            }
                        }
                    } // for - list of calls
                }
            }

            // If any live call exists, every button is tagged with the broadcast session.
            // Otherwise the tags are cleared, so onClick ignores presses.
            if ((activeCallNbr + heldCallNbr) >= 1) {
                activity.muteButton.setTag(mainCallInfo);
                activity.handsFreeButton.setTag(mainCallInfo);
                activity.earPhoneButton.setTag(mainCallInfo);
                activity.hangUpButton.setTag(mainCallInfo);
                activity.refuseButton.setTag(mainCallInfo);
                activity.answerButton.setTag(mainCallInfo);
                activity.noMuteButton.setTag(mainCallInfo);

            } else {

                activity.muteButton.setTag(null);
                activity.handsFreeButton.setTag(null);
                activity.earPhoneButton.setTag(null);
                activity.hangUpButton.setTag(null);
                activity.refuseButton.setTag(null);
                activity.answerButton.setTag(null);
                activity.noMuteButton.setTag(null);

            }
            if (currentCallInfo != null) {
                Log.d(TAG, "Active call is " + currentCallInfo.getCallId());
                Log.d(TAG, "Update ui from call " + currentCallInfo.getCallId()
                        + " state "
                        + CallsUtils.getStringCallState(currentCallInfo, activity)
                );
                int callState = currentCallInfo.getCallState();
                Log.d(TAG, "sip state: " + callState);
                // Ringing and setup states take the wake lock so the screen turns on.
                switch (callState) {
                    case SipCallSession.InvState.CALLING:
                    case SipCallSession.InvState.INCOMING:
                    case SipCallSession.InvState.EARLY:
                    case SipCallSession.InvState.CONNECTING:
                        Log.d(TAG, "Acquire wake up lock");
                        if (activity.wakeLock != null
                                && !activity.wakeLock.isHeld()) {
                            activity.wakeLock.acquire();
                        }
                        break;
                    // A disconnected or null main session gets a final redraw and then the quit
                    // timer. The early return skips the generic redraw and the zero-call check
                    // below.
                    case SipCallSession.InvState.DISCONNECTED:
                    case SipCallSession.InvState.NULL:
                        Log.e(TAG,
                                "Active call session is disconnected or null wait for quit...");
                        activity.updateState(mainCallInfo);

                        activity.delayedQuit();
                        return;
                }

                activity.updateState(mainCallInfo);
                Log.d(TAG, "we leave the update ui function");

            }
            // Even when the main session is still in another state, the screen closes once no live
            // call is counted.
            if (activeCallNbr + heldCallNbr == 0) {
                activity.delayedQuit();
            }
        }
    }

    /**
     * Receives call and media changes from the SIP service. Both kinds of change are ignored until
     * the service is bound.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.csipsimple.service.CALL_CHANGED")) {
                if (service != null) {

                    try {
                        callsInfo = service.getCalls();
                        // The list comes from the service, but the main session comes from the
                        // broadcast's call_info extra.
                        callInfo = intent.getParcelableExtra("call_info");
                        // Receivers registered without a handler run on the main thread, so
                        // runOnUiThread runs this runnable straight away.
                        runOnUiThread(new UpdateUIFromCallRunnable(
                                WalkieTalkieActivity2.this, callInfo));

                    } catch (RemoteException e) {
                        Log.e(TAG, "Not able to retrieve calls");
                    }
                }

            } else if (action.equals("com.csipsimple.service.MEDIA_CHANGED")) {
                if (service != null) {
                    MediaState currentMediaState;
                    try {
                        currentMediaState = service.getCurrentMediaState();
                        Log.d(TAG,
                                "Media update ...."
                                        + (currentMediaState != null && currentMediaState.isSpeakerphoneOn)
                        );
                        // The media state fetched here is only logged; updateState reads the media
                        // state again from the service while redrawing the latest session.
                        updateState(callInfo);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Can't get the media state ", e);
                    }

                }

            }
        }

    };

}
