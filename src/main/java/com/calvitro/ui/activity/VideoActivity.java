/*
 * Records a short video clip from the device camera into a temp file, then lets the user play it
 * back, keep it, or switch between the front and back camera. When the SurfaceView is created, its
 * callback starts the camera preview. The record button calls recorder(), which unlocks the
 * camera, configures a MediaRecorder on it and starts a once-a-second countdown on the main-thread
 * Handler. stop() ends the recording, either from a second button press or when the countdown
 * reaches zero. Shared flags tie these steps together: recording and isPreview track the preview,
 * isStopRecord marks a recorder already stopped, readyToRecord picks what the next press does, and
 * timerRunning keeps the countdown going.
 */
package com.calvitro.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class VideoActivity extends ChatBehaviorActivity implements SurfaceHolder.Callback,View.OnClickListener{
	
	/**
	 * The countdown task reschedules itself only while this is true. recorder() sets it, and
	 * stop() or a failed start clears it.
	 */
	boolean timerRunning;
	private MediaRecorder recorder;
	/**
	 * Prefix for the temp file name built in recorder().
	 */
	private String strTempFile = "User1_";

	private boolean sdCardExit;
	private File myRecAudioFile;
	private File myRecAudioDir;
	private SurfaceView surfaceView1;
	private SurfaceHolder surfaceHolder;
	private Button btnRecoder, btnSave, btnSend;
	private ImageView recordView;

	/**
	 * Set when a preview starts (in ShowPreviewCamera) and when recording starts. stop() and
	 * surfaceDestroyed clear it, and initCamera opens the camera only while it is false.
	 */
	private boolean recording = false;

	private MenuItem itemS;
	
	
	/**
	 * Seconds left in the countdown. recorder() sets it to 8 before each recording.
	 */
	int second = 60;
	Handler handler = new Handler();

	/**
	 * True once stop() has stopped and released the recorder, and false while a recording runs.
	 * back() and onDestroy check it so they don't stop a recorder twice.
	 */
	private boolean isStopRecord;
	private Camera mCamera01;
	private Camera.CameraInfo info;
	/**
	 * toggleCount counts camera switches, and facing is its parity: 0 selects the back camera and
	 * 1 the front camera.
	 */
	private int toggleCount = 0;
	private int facing = 0;

	private boolean readyToRecord = true;
	/**
	 * True while mCamera01 has a preview set up.
	 */
	private boolean isPreview = false; 

	private static final int REQUESTCODE = 1;

	TextView textView01;

	/**
	 * The task posts itself again before decrementing, so one tick follows another until
	 * timerRunning is false. Example: recorder() sets second to 8 and shows "00:08". The next
	 * ticks show 00:07 through 00:01, and on the eighth tick second reaches 0 and stop() runs.
	 * stop() clears timerRunning, so the tick already posted returns without posting again.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			if (timerRunning) {
				handler.postDelayed(this, 1000);
				second = second - 1;
				if (second > 0) {
					textView01.setText("00:" + format(second));
				} else {
					stop();
					textView01.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * On API 9 and up, when a preview is already set up, it scans every camera and reopens the one
	 * whose facing matches facing. It releases the current camera first and clears isPreview, so
	 * the setup block below runs on the new camera. If more than one camera matches, the last one
	 * scanned is kept.
	 */
	private void ShowPreviewCamera() {
		// get a camera instance
		if(Build.VERSION.SDK_INT >= 9)
		{
			if (isPreview)
			{
				for (int i = 0; i < Camera.getNumberOfCameras(); i++)
				{
					info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (facing == 1) 
					{
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
						{
							isPreview = false;
							if (mCamera01 != null) {
								mCamera01.stopPreview();
								mCamera01.release();
								mCamera01 = null;
							}
							mCamera01 = Camera.open(i);									
						}
					} 
					else 
					{
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
						{
							isPreview = false;
							if (mCamera01 != null) {
								mCamera01.stopPreview();
								mCamera01.release();
								mCamera01 = null;
							}
							mCamera01 = Camera.open(i);									
						}
					}
				}
			}	
		}

		// Camera.open() with no index opens the first back-facing camera.
		if (mCamera01 == null&&! isPreview) 
		{
			mCamera01 = Camera.open();
		}

		if (mCamera01 != null&&!isPreview) 
		{
			try {
				Camera.Parameters parameters = mCamera01.getParameters();
				// 176x144 matches the video size that recorder() sets.
				parameters.setPreviewSize(176, 144);
				if (facing == 1) {
					// Both branches rotate the display by 90 degrees.
					mCamera01.setDisplayOrientation(90);
				} else {
					mCamera01.setDisplayOrientation(90);
				}
				mCamera01.setParameters(parameters);
				mCamera01.setPreviewDisplay(surfaceHolder);
				mCamera01.startPreview();
				recording = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			isPreview = true; 
		}

	}
	private void mMakeTextToast(String str, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	public void back() {
		if (recorder != null && !isStopRecord) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		finish();
	}

	/**
	 * Pads a one-character number to two digits, e.g. 7 becomes "07" and 12 stays "12".
	 */
	public String format(int time) {
		String timeStr = "" + time;
		if (timeStr.length() == 1) {
			timeStr = "0" + timeStr;
		}
		return timeStr;

	}
	/**
	 * Called from surfaceCreated. It skips setup while the recording flag is still set.
	 */
	public void initCamera() {
		if (!recording) 
		{
			ShowPreviewCamera();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUESTCODE:
			// VideoPlayer sets RESULT_OK when its back key is pressed, so returning from playback
			// hides the play thumbnail.
			if (resultCode==RESULT_OK)
			{
				recordView.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_video:	
				Intent intent = new Intent(VideoActivity.this,
						VideoPlayer.class);
				// Passes the path of the file from the latest recorder() call.
				intent.putExtra("playURL", myRecAudioFile.getAbsolutePath());
				startActivityForResult(intent, REQUESTCODE);
				break;	
			case R.id.button_video:
				// readyToRecord true means the next press starts recording. Each successful press toggles it.
				if (readyToRecord) {
					recorder();
					// recorder() leaves recorder null when setup failed, so readyToRecord stays
					// true and the next press tries to start again.
					readyToRecord = recorder == null;
				} else {
					stop();
					readyToRecord = true;
				}		
				break;	
			case  R.id.temp_video:
				// The file already exists from recording, so saving only shows its name and
				// disables the save button.
				mMakeTextToast("已保存：" + myRecAudioFile.getName(), true);
				btnSave.setClickable(false);
				break;
			case  R.id.send_video:
				// Send only prints a line to standard output.
				System.out.println("发送");
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_videorecord);	
		btnRecoder = (Button) findViewById(R.id.button_video);
	
		textView01 = (TextView) findViewById(R.id.tv_record);
		btnSave = (Button) findViewById(R.id.temp_video);
		btnSend = (Button) findViewById(R.id.send_video);
		recordView = (ImageView) findViewById(R.id.iv_video);
		btnSave.setVisibility(View.GONE);
		btnSend.setVisibility(View.GONE);
		// Without mounted storage, myRecAudioDir stays null, and File.createTempFile then uses the
		// system temp directory.
		sdCardExit = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExit) {
			myRecAudioDir = Environment.getExternalStorageDirectory();
		} else {
			mMakeTextToast("存储卡不存在", true);
		}
		surfaceView1 = (SurfaceView) findViewById(R.id.sv_record);
		surfaceHolder = surfaceView1.getHolder();
		// surfaceCreated and surfaceDestroyed on this activity then open and release the camera.
		surfaceHolder.addCallback(VideoActivity.this);
		btnRecoder.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		recordView.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.chat_menu,menu);
		// itemS is the first menu item. recorder() hides it during a recording and stop() shows it
		// again.
		itemS = menu.getItem(0);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera01 != null) {
			mCamera01.stopPreview();
			mCamera01.release();
			mCamera01 = null;
			isPreview = false;
		}
		// Releases the camera first, then the recorder, but only if the recorder was not already
		// stopped.
		if (recorder != null && !isStopRecord) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, it releases the recorder and camera before leaving, then still passes the key
		// on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
			if (mCamera01 != null) {
				mCamera01.stopPreview();
				mCamera01.release();
				mCamera01 = null;
			}
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean ret = false;
		switch (item.getItemId()) {
			case R.id.switch_camera:
					// Example: with toggleCount 0, facing becomes 1 (front) and the count becomes
					// 1. The next press gives facing 0 (back) and a count of 2. ShowPreviewCamera
					// switches cameras only while a preview is set up.
					facing = (toggleCount + 1) % 2;
					toggleCount = toggleCount + 1;
					ShowPreviewCamera();
					ret = true;
				break;	
			case android.R.id.home:
 				back();
				break; 
		}
		return ret;
	}
	
	/**
	 * Hides the save, send and play views and the menu item, then makes sure a camera is open. The
	 * setup follows MediaRecorder's required order: camera and sources, then output format, then
	 * encoders, then file, size and frame rate, then prepare, and start last. The countdown begins
	 * just before start().
	 */
	public void recorder() {
		try {
			btnSave.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			recordView.setVisibility(View.GONE);

			itemS.setVisible(false);
			if (mCamera01 == null&&!isPreview )
			{
				ShowPreviewCamera();
			}
			// unlock hands the camera over to the MediaRecorder set up below.
			mCamera01.unlock();
			
			second = 8;
			timerRunning = true;
			recorder = new MediaRecorder();
			// The orientation hint is 270 for the front camera and 90 for the back camera.
			if (facing == 1) {
				recorder.setOrientationHint(270);
			} else {
				recorder.setOrientationHint(90);
			}
			recorder.setCamera(mCamera01);
			recorder.setPreviewDisplay(surfaceHolder.getSurface());
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// createTempFile puts generated characters between the prefix and ".rgb", so each
			// recording goes to a new file.
			myRecAudioFile = File.createTempFile(strTempFile, ".rgb",
					myRecAudioDir);

			recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			recorder.setVideoSize(176, 144);
			recorder.setVideoFrameRate(15);
			recorder.prepare();
	
			textView01.setVisibility(View.VISIBLE);
			textView01.setText("00:" + format(second));
			handler.postDelayed(task, 1000);
	
			recorder.start();
			recording =true;
			isStopRecord = false;
			
	
		} catch (IOException e) {
			// Reached when createTempFile or prepare fails. It stops the countdown, drops the
			// recorder, takes the camera back with lock and shows the menu item again.
			e.printStackTrace();
			timerRunning = false;
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (mCamera01 != null) {
				mCamera01.lock();
			}
			itemS.setVisible(true);
		}
	}
	/**
	 * Always shows the play, save and send controls. The cleanup below runs only while a recorder
	 * exists.
	 */
	public void stop() {
		recordView.setVisibility(View.VISIBLE);
		itemS.setVisible(true);
		btnSave.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.VISIBLE);
		btnSave.setClickable(true);
		if (recorder != null) {
			second = 0;
			
			if (recorder != null && !isStopRecord) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}

			
			timerRunning = false;
			textView01.setVisibility(View.GONE);
			recording = false;
			if (mCamera01 != null) {
				// lock takes the camera back from MediaRecorder before it is released. With
				// mCamera01 null, the next recorder() call reopens a camera through
				// ShowPreviewCamera.
				mCamera01.lock();
				mCamera01.release();
				mCamera01 = null;
				isPreview = false;
			}
			isStopRecord = true;
			readyToRecord = true;
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Fixes the buffer at 200x300 whatever size is reported, and uses push buffers for the
		// camera preview.
		holder.setFixedSize(200, 300);// 预览大小設置
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initCamera();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing isPreview and recording here lets initCamera set up the preview again on the
		// next surfaceCreated.
		if (mCamera01 != null) {
			mCamera01.setPreviewCallback(null);
			mCamera01.stopPreview();
			mCamera01.release();
			mCamera01 = null;
			isPreview = false;
			recording = false;
		}
	}
}
