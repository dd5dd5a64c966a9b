/*
 * Gets a photo from the camera or the gallery, optionally crops it, and hands the file Uri to the
 * host activity through CallBack.onPhotoPick. The fragment has no view of its own. Once its
 * activity is created, it shows PickPhotoDialogFragment, whose choices start camera, gallery or
 * crop activities from this fragment, so each result returns to onActivityResult, which branches
 * on the request code. Every path reads and writes one shared temp file in the external cache dir,
 * so each delivered Uri points at that file and a later pick overwrites it.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.cropimage.CropImage;
import com.calvitro.utils.FileUtils;
import com.calvitro.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

public class PickPhotoFragment extends Fragment {
	/**
	 * Stores the choice remembered by PickAlbumsDialogFragment: 0 means startAppCrop and 1 means
	 * startAlbums. When the key is absent, the user is asked.
	 */
	private static final String PREF_KEY_CROP_WAY = "crop_way";
	/**
	 * These request codes let onActivityResult tell which started activity is answering, so they
	 * must stay distinct.
	 */
	private static final int REQUEST_ALBUM_PICTURE = 1;
	private static final int REQUEST_CAMERA_PCITURE = 2;
	private static final int REQUEST_CROP_FROM_INTERNAL = 3;
	private static final int REQUEST_CROP_FROM_APP = 0;
	private static final int REQUEST_PHOTO = 4;
	/**
	 * Lets onActivityCreated find a dialog that is already showing.
	 */
	private static final String DIALOG_TAG = PickPhotoFragment.class
			.getSimpleName();

	private int outputX;
	private int outputY;
	private boolean isCrop;
	private boolean isChat;
	private boolean isSign;
	private CallBack callBack;

	/**
	 * Points at the shared temp file. Camera output, both crop outputs and every delivered result
	 * go through this Uri.
	 */
	static Uri getTempUri(Context context) {
		return Uri.fromFile(getTempFile(context));
	}

	/**
	 * Both dialogs read outputX, outputY and isCrop from these same keys through
	 * getTargetFragment, so the keys here must match theirs.
	 */
	public static PickPhotoFragment newInstance(int outputX, int outputY,
			boolean isCrop, boolean isChat){
		PickPhotoFragment fragment = new PickPhotoFragment();
		Bundle args = new Bundle();
		args.putInt("outputX", outputX);
		args.putInt("outputY", outputY);
		args.putBoolean("isCrop", isCrop);
		args.putBoolean("isChat",isChat);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Returns the same path on every call, so each step overwrites the previous image.
	 */
	private static File getTempFile(Context context) {
		File cacheDir = context.getExternalCacheDir();
		FileUtils.createNoMediaFile(cacheDir);
		return new File(cacheDir, "temp_image.jpg");
	}

	/**
	 * Builds the crop extras shared by startAppCrop and startInternalCrop. It asks for a 1:1 crop
	 * scaled to outputX by outputY and written as JPEG to dataUri, which also serves as the source
	 * image path. The caller sets the action or the target class.
	 */
	private static Intent getCropIntent(int outputX, int outputY, Uri dataUri) {
		Intent intent = new Intent();
		/**
		 * 截取
		 */
		intent.putExtra("crop", "true");

		/**
		 * 宽、高的比例
		 */
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);

		/**
		 * 是否缩放
		 */
		intent.putExtra("scale", true);

		/**
		 * onActivityResult参数data是否返回result <br/>
		 * true会将其保存为bitmap到Intent的extra,没有设置output就用此bitmap <br/>
		 * false不会返回result
		 */
		intent.putExtra("return-data", false);

		/**
		 * target image uri
		 */
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dataUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		/**
		 * source image path
		 */
		intent.putExtra("image-path", dataUri.getPath());
		return intent;
	}

	/**
	 * The result comes back under REQUEST_ALBUM_PICTURE with the picked image in the intent's
	 * data. If no app can handle the pick, a toast is shown instead.
	 */
	static void startAlbums(Fragment f) {
		try {
			Intent i = new Intent(Intent.ACTION_PICK);
			Uri dataUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			i.setDataAndType(dataUri, "image/*");
			f.startActivityForResult(i, REQUEST_ALBUM_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(f.getActivity(), R.string.no_app_can_null,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Asks a content-picking app to crop straight into the temp file. With return-data false,
	 * onActivityResult reads that file under REQUEST_CROP_FROM_APP rather than the returned
	 * intent.
	 */
	static void startAppCrop(Fragment f, int outputX, int outputY) {
		try {
			final Uri dataUri = getTempUri(f.getActivity());
			Intent intent = getCropIntent(outputX, outputY, dataUri);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			f.startActivityForResult(intent, REQUEST_CROP_FROM_APP);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(f.getActivity(), R.string.no_app_can_null,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * dataUri is both the source and the output of CropImage, so the cropped image replaces the
	 * temp file.
	 */
	private static void startInternalCrop(Fragment f, int outputX, int outputY,
			Uri dataUri) {
		Intent intent = getCropIntent(outputX, outputY, dataUri);
		intent.setClass(f.getActivity(), CropImage.class);
		f.startActivityForResult(intent, REQUEST_CROP_FROM_INTERNAL);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CallBack, or this cast throws ClassCastException.
		callBack = (CallBack) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments set by newInstance.
		Bundle args = getArguments();
		outputX = args.getInt("outputX");
		outputY = args.getInt("outputY");
		isChat = args.getBoolean("isChat");
		isCrop = args.getBoolean("isCrop");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getFragmentManager();
		// After recreation the dialog may already be in the fragment manager, so the tag check
		// avoids a second copy. The target fragment lets the dialog start activities whose results
		// come back here.
		if (fm.findFragmentByTag(DIALOG_TAG) == null) {
			PickPhotoDialogFragment dialog = onCreatePickPhotoDialogFragment();
			dialog.setTargetFragment(this, 0);
			dialog.show(fm, DIALOG_TAG);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancel enters this branch, but every case also checks RESULT_OK, so a cancel does
			// nothing. Any other result code falls to the error toasts below.
			if (resultCode == Activity.RESULT_OK
					|| resultCode == Activity.RESULT_CANCELED) {
				switch (requestCode) {
				case REQUEST_CROP_FROM_APP:
					if (resultCode == Activity.RESULT_OK) {
						// The crop app wrote into the temp file named in EXTRA_OUTPUT.
						final Uri tempUri = getTempUri(getActivity());
						callBack.onPhotoPick(tempUri);
					}
					break;
				case REQUEST_ALBUM_PICTURE:
					if (resultCode == Activity.RESULT_OK && data != null) {
						try {
							// The picked image is scaled to the target size and saved into the
							// temp file before it is cropped or delivered. A null bitmap ends the
							// flow with no message.
							Bitmap bitmap = ImageUtils.resizeBitmap(
									getActivity(), data.getData(), outputX,
									outputY);
							if (bitmap != null) {
								File file = getTempFile(getActivity());
								ImageUtils.saveBitmap(getActivity(), file,
										bitmap);
								bitmap.recycle();
								if (isCrop) {
									startInternalCrop(this, outputX, outputY,
											Uri.fromFile(file));
								} else {
									Uri tempUri = Uri.fromFile(file);
									callBack.onPhotoPick(tempUri);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									R.string.choice_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case REQUEST_CAMERA_PCITURE:
					if (resultCode == Activity.RESULT_OK) {
						try {
							File photoFile = getTempFile(getActivity());
							// The camera wrote its photo into the temp file passed as EXTRA_OUTPUT
							// by PickPhotoDialogFragment.
							Bitmap bitmap = ImageUtils.getimage(photoFile
									.getAbsolutePath());
							ExifInterface exif;
							exif = new ExifInterface(photoFile.getAbsolutePath());
							// A missing orientation tag reads as -1. Like any value other than the
							// three rotations, it saves the bitmap unrotated.
							int ret = exif
									.getAttributeInt(ExifInterface.TAG_ORIENTATION,
											-1);
							if (ret == ExifInterface.ORIENTATION_ROTATE_90) {
								Bitmap newbitmap = ImageUtils.rotateBitmap(
										bitmap, 90);
								ImageUtils.saveBitmap(getActivity(), photoFile,
										newbitmap);
							} else if (ret == ExifInterface.ORIENTATION_ROTATE_180) {
								Bitmap newbitmap = ImageUtils.rotateBitmap(
										bitmap, 180);
								ImageUtils.saveBitmap(getActivity(), photoFile,
										newbitmap);
							} else if (ret == ExifInterface.ORIENTATION_ROTATE_270) {
								Bitmap newbitmap = ImageUtils.rotateBitmap(
										bitmap, 270);
								ImageUtils.saveBitmap(getActivity(), photoFile,
										newbitmap);
							} else
								ImageUtils.saveBitmap(getActivity(), photoFile,
										bitmap);
							bitmap.recycle();

							// isCrop takes priority over isChat. Cropping runs CropImage, chat
							// delivers the photo as it is, and otherwise the system crop runs and
							// its result arrives under REQUEST_PHOTO.
							if (isCrop) {
								startInternalCrop(this, outputX, outputY,
										Uri.fromFile(photoFile));
							} else if (isChat) {
								Uri tempUri = Uri.fromFile(photoFile);
								callBack.onPhotoPick(tempUri);
							} else {
								startPhotoZoom(Uri.fromFile(photoFile),
										outputX, outputY);
							}
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									R.string.take_photo_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;

				case REQUEST_PHOTO:
					if (resultCode == Activity.RESULT_OK) {
						// startPhotoZoom wrote its crop over the temp file it was given.
						Uri tempUri = getTempUri(getActivity());

						callBack.onPhotoPick(tempUri);
					}
					break;
				case REQUEST_CROP_FROM_INTERNAL:
					if (resultCode == Activity.RESULT_OK) {
						final Uri tempUri = getTempUri(getActivity());
						callBack.onPhotoPick(tempUri);
					}
					break;
				}
			} else {
				// REQUEST_PHOTO gets no message here and falls to the default case.
				switch (requestCode) {
				case REQUEST_CROP_FROM_APP:
					Toast.makeText(getActivity(), R.string.choice_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case REQUEST_ALBUM_PICTURE:
					Toast.makeText(getActivity(), R.string.choice_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case REQUEST_CAMERA_PCITURE:
					Toast.makeText(getActivity(), R.string.take_photo_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case REQUEST_CROP_FROM_INTERNAL:
					Toast.makeText(getActivity(), R.string.crop_failed,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any other exception in these steps is only logged, and the host gets no callback.
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses can override this to supply a different dialog.
	 */
	protected PickPhotoDialogFragment onCreatePickPhotoDialogFragment() {
		return new PickPhotoDialogFragment();
	}

	/**
	 * Asks the system crop activity for a square crop written back over uri. The result arrives
	 * under REQUEST_PHOTO.
	 */
	public void startPhotoZoom(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		/**
		 * 宽、高的比例
		 */
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		/**
		 * 是否缩放
		 */
		intent.putExtra("scale", true);

		intent.putExtra("return-data", false);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("image-path", uri.getPath());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * Receives the temp file Uri after each successful pick.
	 */
	public interface CallBack {

		void onPhotoPick(Uri photoUri);
		
	}

	/**
	 * Asks how to get the gallery image when cropping is on. Item 0 runs startAppCrop and item 1
	 * runs startAlbums. If the checkbox is ticked, the index is saved under PREF_KEY_CROP_WAY, and
	 * PickPhotoDialogFragment skips this dialog from then on.
	 */
	public static class PickAlbumsDialogFragment extends DialogFragment implements
			AdapterView.OnItemClickListener {
		private int outputX, outputY;
		private CheckBox cb;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Sizes come from the target fragment's arguments, so setTargetFragment must be called
			// before this dialog is created.
			Bundle args = getTargetFragment().getArguments();
			outputX = args.getInt("outputX");
			outputY = args.getInt("outputY");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			View alertDialogView = LayoutInflater.from(getActivity()).inflate(
					R.layout.alert_dialog_checkbox, null, false);
			ListView listView = (ListView) alertDialogView
					.findViewById(android.R.id.list);
			listView.setFooterDividersEnabled(true);
			ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.crop_way));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			cb = (CheckBox) alertDialogView.findViewById(R.id.checkbox);
			return new AlertDialog.Builder(getActivity()).setView(alertDialogView)
					.create();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			if (cb.isChecked()) {
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putInt(PREF_KEY_CROP_WAY, index).commit();
			}
			switch (index) {
			case 0:
				// Starting from the target fragment sends the result to
				// PickPhotoFragment.onActivityResult.
				startAppCrop(getTargetFragment(), outputX, outputY);
				break;
			case 1:
				startAlbums(getTargetFragment());
				break;
			}
			// Allowing state loss keeps the dismiss from throwing if the host has already saved
			// its state.
			dismissAllowingStateLoss();
		}

	}

	/**
	 * Offers two ways to get a photo: item 0 takes a picture with the camera and item 1 picks from
	 * the gallery.
	 */
	public static class PickPhotoDialogFragment extends DialogFragment {

		boolean isCrop;
		int outputX, outputY;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getTargetFragment().getArguments();
			outputX = args.getInt("outputX");
			outputY = args.getInt("outputY");
			isCrop = args.getBoolean("isCrop");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setItems(R.array.pick_photo_ways,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										try {
											// The camera is told to write into the temp file,
											// which onActivityResult reads under
											// REQUEST_CAMERA_PCITURE.
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													PickPhotoFragment
															.getTempUri(getActivity()));
											getTargetFragment()
													.startActivityForResult(intent,
															REQUEST_CAMERA_PCITURE);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(getActivity(),
													R.string.no_app_can_camera,
													Toast.LENGTH_SHORT).show();
										}
										break;
									case 1:
										if (isCrop) {
											// -1 means no remembered choice and shows
											// PickAlbumsDialogFragment. A saved 0 or 1 skips that
											// dialog.
											int crop_way = PreferenceManager
													.getDefaultSharedPreferences(
															getActivity())
													.getInt(PREF_KEY_CROP_WAY, -1);
											switch (crop_way) {
											case 0:
												startAppCrop(getTargetFragment(),
														outputX, outputY);
												break;
											case 1:
												startAlbums(getTargetFragment());
												break;
											default:
												PickAlbumsDialogFragment df = onCreatePickAlbumsDialogFragment();
												df.setTargetFragment(getTargetFragment(), 0);
												df.show(getFragmentManager(), null);
												break;
											}
										} else {
											startAlbums(getTargetFragment());
										}
										break;
									}
								}
							}).create();
			if (savedInstanceState != null) {
				/**
				 * dismiss the dialog when it is restored from a saved state
				 */
				dismissAllowingStateLoss();
			}
			return dialog;
		}

		/**
		 * Subclasses can override this to supply a different gallery-way dialog.
		 */
		protected PickAlbumsDialogFragment onCreatePickAlbumsDialogFragment() {
			return new PickAlbumsDialogFragment();
		}
	}
}
