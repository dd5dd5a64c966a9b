/*
 * Shows one status, passed in as a Parcelable argument, as a list whose header holds the sender,
 * text, optional image, optional music button, time, distance and like and comment counts, and
 * whose rows are the status's comments. newInstance stores the status, onCreate reads it back, and
 * onActivityCreated builds the header once and starts loader 5 for page 1. Later pages come
 * through CommentExecuter. Likes, deletes and reports run as SAsyncTasks that mostly end in
 * init(), which re-reads the counts from the server. Music playback and a countdown thread share
 * mediaPlayer, mLock and the pause and stop flags.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.LoadMoreExecuter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Comment;
import com.calvitro.entity.YPhoto;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.entity.YWhat;
import com.calvitro.model.ComModel;
import com.calvitro.model.StatusModel;
import com.calvitro.network.YConn;
import com.calvitro.ui.activity.PhotoBrowserActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.LoadMoreView;
import com.calvitro.widget.SToast;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatusDetailListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<Comment>>,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Put under the "result" extra with RESULT_OK when the status is deleted, so the calling
	 * activity can tell that the status is gone.
	 */
	private static final int RESULT = 3;
	/**
	 * Built from what.getMusicUrl(100) with its last four characters cut off; when it is empty the
	 * music button is hidden and playmusic is never reached.
	 */
	private String musucUrl;
	/**
	 * Seconds shown on the music button and the value each new countdown starts from.
	 */
	private int musicTime;
	/**
	 * Set once, while the header is built; onResume and reportStatus read it, so they depend on
	 * onActivityCreated having run first.
	 */
	YWhat what;
	ImageLoader imageLoader;
	StatusCommentAdapter adapter;

	private ImageView statusAvatar;
	private TextView statusName;
	private TextView statusContent;
	ImageView statusImage;
	private DisplayImageOptions options;
	private TextView statusTime;
	private TextView statusAddr;
	TextView statusCommentCount;
	Button statusZanCount;
	private ImageView otherView;
	/**
	 * Read from the arguments in onCreate; every network call keys on
	 * status.getWhat().getTypeId().
	 */
	YStatus status;
	/**
	 * Sender of the status; showOtherDialog compares its uid with userMe to choose between the
	 * owner menu and the visitor menu.
	 */
	YUser user;
	private View header;
	/**
	 * Cached signed-in user; an empty uid makes the like button and the "other" menu show the
	 * login dialog instead.
	 */
	private YUser userMe;
	private LoadMoreView footer;
	/**
	 * When non-null at the end of a load, it is shown as an error toast and cleared, and the
	 * footer is not attached.
	 */
	private Exception ex;
	private CommentExecuter executer;
	/**
	 * Starts at 0 and is only changed in delStatus, just before the activity finishes.
	 */
	int zanCount;

	/**
	 * Takes an adapter index, which the callers have already shifted past the header. On success
	 * the row is removed locally, then init() re-reads the comment count from the server.
	 */
	final void commentDel(final int position) {
		new SAsyncTask<Void, Void, Comment>(getActivity(), R.string.com_proecessing) {

			@Override
			protected Comment doInBackground(FragmentActivity activity, Void... params)
					throws Exception {
				Comment comment = (Comment) adapter.getItem(position);
				StatusModel.commentDel(activity, status, comment);
				return comment;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(FragmentActivity activity, Comment comment) {
				super.onPostExecute(activity, comment);
				adapter.remove(comment);
				SToast.makeText(activity, "删除成功！", Toast.LENGTH_SHORT).show();
				init();
			}

		}.execute();
	}

	/**
	 * Deletes the whole status by its type id, then returns RESULT to the caller and closes the
	 * host activity.
	 */
	final void delStatus(View v) {
		new SAsyncTask<Void, Void, Void>(getActivity(), v, R.string.com_proecessing) {

			@Override
			protected Void doInBackground(FragmentActivity activity, Void... arg1)
					throws Exception {
				StatusModel
						.delUserStatus(activity, status.getWhat().getTypeId());
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, Void result) {
				super.onPostExecute(activity, result);
				SToast.makeText(activity, "删除动态成功！", Toast.LENGTH_SHORT).show();
				// Clamped at zero: 2 becomes 1, and 0 stays 0.
				if(zanCount > 0){
					--zanCount;
				} else {
					zanCount = 0;
				}
				statusZanCount.setText(String.valueOf(zanCount));
				Intent intent = new Intent();
				intent.putExtra("result", RESULT );
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}

		}.execute();
	}

	/**
	 * Removes the current user's like from the server, then init() refreshes the shown like count.
	 */
	final void delZan(View v) {
		new SAsyncTask<Void, Void, Void>(getActivity(), v, R.string.com_proecessing) {

			@Override
			protected Void doInBackground(FragmentActivity activity, Void... arg1)
					throws Exception {
				StatusModel
						.photoZanDel(activity, status.getWhat().getTypeId());
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, Void result) {
				super.onPostExecute(activity, result);
				init();
			}

		}.execute();
	}

	/**
	 * Fetches the photo info for the status and copies its like and comment counts into the
	 * header. A null reply leaves the old text in place. It runs after each action and on every
	 * loader finish, so the counts follow the server rather than local arithmetic.
	 */
	final void init() {
		new SAsyncTask<Void, Void, YPhoto>(getActivity()) {

			@Override
			protected YPhoto doInBackground(FragmentActivity activity, Void... params)
					throws JSONException {
				YPhoto photo = ComModel
						.yphotoDtInfo(activity, status.getWhat().getTypeId());
				return photo;
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, YPhoto photo) {
				super.onPostExecute(activity, photo);
				if(photo != null) {
					statusZanCount.setText(photo.getZan());
					statusCommentCount.setText(photo.getRemarkcount());
				}
			}

		}.execute();
	}

	/**
	 * onCreate reads the status back under the "status" key, so the fragment must carry these
	 * arguments or getArguments() will be null.
	 */
	public static StatusDetailListFragment newInstance(YStatus status) {
		StatusDetailListFragment fragment = new StatusDetailListFragment();

		Bundle args = new Bundle();
		args.putParcelable("status", status);
		fragment.setArguments(args);
		return fragment;
	}

	private TextView playImage;
	/**
	 * mIsPrepared limits start() and stop() to a player that has finished preparing, following the
	 * MediaPlayer state rules.
	 */
	MediaPlayer mediaPlayer;
	boolean mIsPrepared;
	/**
	 * The first call creates the player and prepares it in the background, starting once ready;
	 * while one exists, a call only resumes a prepared one. On
	 * completion the player is released and nulled, so the next tap builds a fresh one, and the
	 * countdown is told to stop. An IOException is only printed and the button still shows the
	 * stop icon.
	 */
	private void playmusic(){

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mIsPrepared = false;
			try {
	            mediaPlayer.setDataSource(musucUrl);
	            // prepareAsync returns at once; playback begins only in onPrepared.
	            mediaPlayer.prepareAsync();
	            mediaPlayer
	                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	                        @Override
	                        public void onPrepared(MediaPlayer mp) {
	                            mIsPrepared = true;
	                            mediaPlayer.start();// 准备好就开始播放
	                        }

	                    });
	            mediaPlayer
	                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                        @Override
	                        public void onCompletion(MediaPlayer mp) {
	                            if (mIsPrepared) {
	                                mediaPlayer.stop();
	                            }
	                            mediaPlayer.release();
	                            mediaPlayer = null;
	                            playImage.setBackgroundResource(R.drawable.icon_mood_music_play);
	                            // Also ends the countdown thread, since the track is over.
	                            stop();
	                        }
	                    });
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    } else if (mIsPrepared) {
	        mediaPlayer.start();// 开始播放
	    }
		playImage.setBackgroundResource(R.drawable.icon_mood_music_stop);
	}
	private void refreshData() {
		status.getWhat();
	}

	/**
	 * Sends the sender's uid, the fixed category value 3 and the type id, with no extra text; on
	 * success only a toast is shown.
	 */
	final void reportStatus(View v) {
		new SAsyncTask<Void, Void, Void>(getActivity(), v, R.string.com_proecessing) {

			@Override
			protected Void doInBackground(FragmentActivity activity, Void... arg1)
					throws Exception {
				ComModel
						.report(activity, user.getUid(), 3, what.getTypeId(), null);
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, Void result) {
				super.onPostExecute(activity, result);
				SToast.makeText(activity, "举报成功！我们会及时处理", Toast.LENGTH_SHORT).show();
			}

		}.execute();
	}

	/**
	 * Loads the 208 size of the status image. Before each load, YApplication counters bound the
	 * caches: each call raises the memory counter until it passes its max. Then the memory cache
	 * is cleared, the counter reset, and the disk counter raised. The disk cache is cleared the
	 * same way when its counter passes its max. With a max of 50, calls 1 to 51 raise the counter
	 * to 51, and call 52 clears memory.
	 */
	private void setStatusImage() {
		String url = what.getImgUrl(208);
		if (YApplication.getimagelimit() > YApplication.getimagemax()) {
			// 当内存图片达到最大图片限制,则清理内存
			// 清除内存图片
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				// 清除硬盘图片
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else {
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}

		} else {
			YApplication.setimagelimit(YApplication.getimagelimit() + 1);
		}
		imageLoader.displayImage(url, statusImage, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						FailType type = arg2.getType();
						switch (type) {
							case IO_ERROR:// 下载错误
								break;
							case DECODING_ERROR:// 图片无法显示
								break;
							case NETWORK_DENIED:// 网络有问题，无法下载
								break;
							case OUT_OF_MEMORY:// 图片太大无法显示
								break;
							case UNKNOWN:
								break;
							default:
								break;
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						// The tag holds the URL on success; onClick only retries when the tag
						// equals the placeholder id.
						statusImage.setTag(arg0);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						// The placeholder is shown and tagged with its own resource id, so tapping
						// the image reloads it instead of opening the browser.
						statusImage.setImageResource(R.drawable.chat_ic_demo);
						statusImage.setTag(R.drawable.chat_ic_demo);
					}
				});
	}

	/**
	 * Only the first menu item (index 0) deletes the comment; any other item just closes the menu.
	 */
	private void showDeleteDialog(final int position) {
		new AlertDialog.Builder(getActivity())
				.setItems(R.array.comment_del, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								commentDel(position);
								break;
							default:
								break;
						}
					}
				})
				.setNegativeButton(R.string.com_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Without a login this shows the login dialog. On the user's own status, item 0 deletes it. On
	 * others' statuses, item 0 reports it and item 1 removes the like.
	 */
	private void showOtherDialog(final View v) {
		if (TextUtils.isEmpty(userMe.getUid())) {
			YConn.showLoginDialog(getActivity());
		} else {
			if (userMe.getUid().equals(user.getUid())) {
				new AlertDialog.Builder(getActivity())
						.setItems(R.array.del_status, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										delStatus(v);
										break;
								}
							}
						})
						.setNegativeButton(R.string.com_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						}).show();
			} else {
				new AlertDialog.Builder(getActivity())
						.setItems(R.array.other_status, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										reportStatus(v);
										break;
									case 1:
										delZan(v);
										break;
								}
							}
						})
						.setNegativeButton(R.string.com_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			imageLoader = ImageLoader.getInstance();
			// The memory image cache is emptied each time the fragment is set up.
			imageLoader.clearMemoryCache();
			options = ImageLoaderPartner.getOptions();
			ListView list = getListView();
			userMe = YCache.getCacheUser(getActivity());

			if (header == null) {
				header = LayoutInflater.from(getActivity()).inflate(R.layout.status_detail_header, null);
				statusAvatar = (ImageView) header.findViewById(R.id.user_avatar);
				statusName = (TextView) header.findViewById(R.id.user_name);
				statusContent = (TextView) header.findViewById(R.id.status_text);
				statusImage = (ImageView) header.findViewById(R.id.user_image);
				playImage = (TextView) header.findViewById(R.id.user_music_image);
				statusZanCount = (Button) header.findViewById(R.id.zan_count);
				statusTime = (TextView) header.findViewById(R.id.time_text);
				statusAddr = (TextView) header.findViewById(R.id.addr_text);
				statusCommentCount = (TextView) header.findViewById(R.id.remark_count);
				otherView = (ImageView) header.findViewById(R.id.status_other);

				statusZanCount.setOnClickListener(this);
				statusImage.setOnClickListener(this);
				statusAvatar.setOnClickListener(this);
				otherView.setOnClickListener(this);
				playImage.setOnClickListener(this);

				what = status.getWhat();
				user = (YUser) status.getSender();
				// Size 0 is the full image; it only decides visibility here and is what the photo
				// browser opens.
				String url = what.getImgUrl(0);
				musucUrl = what.getMusicUrl(100);
				musicTime = what.getMusicTime();
				if(TextUtils.isEmpty(musucUrl)){
					playImage.setVisibility(View.GONE);
				} else {
					playImage.setVisibility(View.VISIBLE);
					musucUrl = musucUrl.substring(0,musucUrl.length()-4);//去掉末尾四个字符
					// For a musicTime of 30 the button reads 30”.
					playImage.setText(String.valueOf(musicTime)+"”");
				}
				if (TextUtils.isEmpty(url)) {
					statusImage.setVisibility(View.GONE);
				} else {
					statusImage.setVisibility(View.VISIBLE);
					setStatusImage();
				}
				statusName.setText(user.getNickName());
				// Same counter bookkeeping as setStatusImage, applied to the avatar load.
				if (user.getAvatarUrl(100) != null) {

					if (YApplication.getimagelimit() > YApplication.getimagemax()) {
						// 当内存图片达到最大图片限制,则清理内存
						// 清除内存图片
						ImageLoader.getInstance().clearMemoryCache();
						YApplication.setimagelimit(0);
						if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
							// 清除硬盘图片
							ImageLoader.getInstance().clearDiscCache();
							YApplication.setsdimage(0);
						} else {
							YApplication.setsdimage(YApplication.getsdimage() + 1);
						}

					} else {
						YApplication.setimagelimit(YApplication.getimagelimit() + 1);
					}
					imageLoader
							.displayImage(user.getAvatarUrl(100), statusAvatar, options,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String arg0, View arg1) {
										}

										@Override
										public void onLoadingFailed(String arg0, View arg1,
																	FailReason arg2) {
											FailType type = arg2.getType();
											switch (type) {
												case IO_ERROR:// 下载错误
													break;
												case DECODING_ERROR:// 图片无法显示
													// Decoding and out-of-memory failures free the
													// memory cache; the other failure types are ignored.
													imageLoader.clearMemoryCache();
													break;
												case NETWORK_DENIED:// 网络有问题，无法下载
													break;
												case OUT_OF_MEMORY:// 图片太大无法显示
													imageLoader.clearMemoryCache();
													break;
												case UNKNOWN:
													break;
												default:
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
				statusContent.setText(status.getContent(getActivity(), 3));
				// Formatted against the server's now time with the pattern "M-d HH:mm".
				String time = TimeUtils.formatTimeFuzzy(getActivity(), status.getTime(), "M-d HH:mm", status.getNow_Time());
				statusTime.setText(time);
				String addr = DistanceUtils
						.formatIntelligent(status.getDistance(), getString(R.string.com_log_values_distand));

				statusAddr.setText(addr);
				// The footer is created here but attached only in onLoadFinished, after a load
				// without error.
				footer = new LoadMoreView(getActivity());
				executer = new CommentExecuter(getActivity(), footer);
			} else {
				list.setAdapter(null);
			}
			list.addHeaderView(header);
			list.setHeaderDividersEnabled(false);
			list.setFooterDividersEnabled(false);
			list.setOnItemClickListener(this);
			list.setOnItemLongClickListener(this);

			// The flag is true when the status has no image URL; in that case "photoremark" is
			// passed, otherwise "moodremark".
			boolean imageType = TextUtils.isEmpty(status.getWhat().getImgUrl(0));
			adapter = new StatusCommentAdapter(getActivity(), status, imageType
					? "photoremark"
					: "moodremark");
			setListAdapter(adapter);
			refreshData();
			init();

			// Loader id 5 is the same id that reloadData forces.
			getLoaderManager().initLoader(5, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public YStatus getStatus() {
		return status;
	}

	/**
	 * The image tap either retries a cancelled load or opens PhotoBrowserActivity with a
	 * one-element Uri array under "url". The music tap pauses both the player and the countdown
	 * when playing; otherwise it plays or resumes and starts or resumes the countdown. The like
	 * tap needs a login and refreshes the counts on success.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.user_avatar:
				intent = new Intent(getActivity(), UserActivity.class);
				intent.putExtra("user", (Parcelable) user);
				startActivity(intent);
				break;
			case R.id.user_image:
				Object imageTag = v.getTag();
				if (imageTag != null && imageTag.equals(R.drawable.chat_ic_demo)) {
					setStatusImage();
				} else {

					List<Uri> imageUris = new ArrayList<Uri>();
					imageUris.add(Uri.parse(status.getWhat().getImgUrl(0)));

					intent = new Intent(getActivity(), PhotoBrowserActivity.class);
					intent.putExtra("url", imageUris.toArray(new Uri[0]));
					startActivity(intent);
				}

				break;
			case R.id.user_music_image:
				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					stopMusic();
					pause();
				} else {
					playmusic();
					start();
				}
				break;
			case R.id.status_other:
				showOtherDialog(v);
				break;
			case R.id.zan_count:
				if (TextUtils.isEmpty(userMe.getUid())) {
					YConn.showLoginDialog(getActivity());
				} else {
					new SAsyncTask<Void, Void, Void>(getActivity()) {

						@Override
						protected Void doInBackground(FragmentActivity activity, Void... params)
								throws Exception {
							StatusModel.photoZan(activity, status.getWhat().getTypeId());
							return null;
						}

						@Override
						protected void onPostExecute(FragmentActivity activity, Void result) {
							super.onPostExecute(activity, result);
							SToast.makeText(activity, "赞成功！", Toast.LENGTH_SHORT).show();
							init();
						}

					}.execute();
				}

				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = getArguments().getParcelable("status");
	}

	@Override
	public Loader<List<Comment>> onCreateLoader(int id, Bundle args) {
		// Loads page 1 of the comments; an exception is printed and null is returned, which
		// onLoadFinished counts as zero rows.
		return new ListAsyncTaskLoader<Comment>(getActivity()) {

			@Override
			protected List<Comment> loadInBackground(Context context) {
				List<Comment> newList = null;
				try {
					newList = StatusModel
							.getPhotoRemark(context, status.getWhat().getTypeId(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return newList;
			}

		};
	}

	@Override
	public void onDestroy() {
		// Stops both the fragment's and the adapter's image loaders before the player cleanup
		// below.
		if (imageLoader != null) {
			imageLoader.stop();
		}
		if (adapter != null && adapter.imageLoader != null) {
			adapter.imageLoader.stop();
		}
		super.onDestroy();
		// The player is released whether it is playing, paused or still preparing.
		if (mediaPlayer != null) {
			if (mIsPrepared) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			playImage.setBackgroundResource(R.drawable.icon_mood_music_play);
			stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header. With one header, list position 3 maps to adapter index 2. An
		// index past the last comment is the footer row, which loads the next page. Otherwise the
		// comment becomes the reply target in the sibling StatusCommentFragment, if that fragment
		// is present.
		if (position != 0) {
			position = position - getListView().getHeaderViewsCount();
			if (position >= adapter.getCount()) {
				executer.load();
			} else {
				StatusCommentFragment fragment = (StatusCommentFragment) getFragmentManager()
						.findFragmentById(R.id.fragment_status_comment);
				if (fragment != null) {
					fragment.setReplyComment((Comment) adapter.getItem(position));
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows return false, so the long press is not consumed; comment rows
		// open the delete menu.
		if (position != 0) {
			position = position - getListView().getHeaderViewsCount();
			if (position < adapter.getCount()) {
				showDeleteDialog(position);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLoaderReset(Loader<List<Comment>> loader) {
	}

	@Override
	public void onLoadFinished(Loader<List<Comment>> loader, List<Comment> data) {
		// Replaces all rows rather than appending, then tells the executer how many rows arrived
		// so paging restarts from this load. The footer is attached only once, with the adapter
		// set again afterwards, since older Android versions want footers added before the
		// adapter.
		adapter.setData(null);
		refreshData();
		init();
		adapter.addAll(data);
		executer.reset(data == null ? 0 : data.size());
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
		if (ex != null) {
			YConn.showErrorToast(getActivity(), ex);
			ex = null;
		} else {
			ListView list = getListView();
			if (list.getFooterViewsCount() == 0) {
				list.addFooterView(footer);
				setListAdapter(adapter);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on what having been set in onActivityCreated, which runs before onResume.
		boolean nullImage = TextUtils.isEmpty(what.getImgUrl(0));
		if (nullImage) {
			statusImage.setVisibility(View.GONE);
		} else {
			statusImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen pauses the music and its countdown; the player itself is kept until
		// onDestroy.
		if (mediaPlayer != null
				&& mediaPlayer.isPlaying()) {
			stopMusic();
			pause();
		}
	}

	/**
	 * Loads whatever page number LoadMoreExecuter passes in. Errors are recorded with setException
	 * rather than thrown, and results are appended after the rows already shown.
	 */
	class CommentExecuter extends LoadMoreExecuter<Comment> {

		public CommentExecuter(Context context, LoadMoreView footer) {
			super(context, footer);
		}

		@Override
		protected List<Comment> loadInBackground(Context context, Integer page) {
			List<Comment> newList = null;
			try {
				newList = StatusModel
						.getPhotoRemark(context, status.getWhat().getTypeId(), page);
			} catch (Exception e) {
				setException(e);
				e.printStackTrace();
			}
			return newList;
		}

		@Override
		protected void onLoadMorePostExecute(List<Comment> result) {
			adapter.addAll(result);
		}

	}

	/**
	 * Only forces loader 5 when the fragment is resumed; the result arrives in onLoadFinished,
	 * which replaces every row.
	 */
	public void reloadData() {
		if (isResumed()) {
			getLoaderManager().getLoader(5).forceLoad();
		}
	}
	/**
	 * Pauses without releasing, so the next tap goes through playmusic's resume branch.
	 */
	private void stopMusic() {
		playImage.setBackgroundResource(R.drawable.icon_mood_music_play);
		mediaPlayer.pause();
	}
	/**
	 * Written by the countdown thread and read on the main thread when the label is posted.
	 */
	int mNumber;
	MyThread mThread;
	/**
	 * Monitor guarding the pause and stop flags and used to park and wake the countdown thread.
	 */
	Object mLock = new Object();
	boolean mIsPause;
	boolean mIsStop;

	public void pause() {//进行暂停
		// The flag only takes effect when the thread reaches its next loop check, after its
		// current sleep.
		if (mThread != null && mThread.isAlive()) {
			synchronized (mLock) {
				mIsPause = true;
			}
		}
	}
	public void start() {//重新开始
		// A paused live thread is woken to continue from its current number. With no live thread,
		// a new countdown starts from musicTime, so 30 shows 30”, then 29” a second later, and so
		// on.
		if (mThread != null && mThread.isAlive() && mIsPause) {
			mIsPause = false;
			synchronized (mLock) {
				mLock.notify();//唤醒线程
			}
		} else if (mThread == null || !mThread.isAlive()) {
			mNumber = musicTime;
			mThread = new MyThread();
			mThread.start();
		}
	}
	/**
	 * Sets the flag and wakes a paused loop; a running loop exits after its current one-second
	 * sleep. Does nothing when no thread is alive.
	 */
	public void stop() {//停止线程
		if (mThread != null && mThread.isAlive()) {
			synchronized (mLock) {
				mIsStop = true;
				mIsPause = false;
				mLock.notify();
			}
		}
	}
	/**
	 * Countdown shown on the music button: mNumber starts at musicTime and drops by one per
	 * second, never below 0. While mIsPause is set, the loop blocks on mLock until start() or
	 * stop() notifies it. Once mIsStop is seen, both flags are cleared so a later thread begins unpaused
	 * and running.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			while (!mIsStop) {
				synchronized (mLock) {
					if (mIsPause) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (mIsStop) {
						break;
					}
				}
				// The label is changed through a handler on the main looper, because views may
				// only be touched from the main thread.
				Handler tHandler = new Handler(getActivity().getMainLooper());
				tHandler.post(new Runnable() {
					@Override
					public void run() {
						playImage.setText(String.valueOf(mNumber)+"”");
					}
				});
				try {
					Thread.sleep(1000);//一秒钟减1.
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Holds at 0 until stop() ends the thread.
				if (mNumber > 0) {
					mNumber--;
				}
			}
			mIsPause = false;
			mIsStop = false;
		}
	}
}
