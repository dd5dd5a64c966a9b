/*
 * Shows a grid of face images from one of two sets and passes taps to the hosting activity. The
 * activity must implement FaceCallback, because onAttach casts it. onCreateView wires the two tab
 * views, the delete button and the grid to this fragment, then starts on the emoji set.
 * onCheckedChanged swaps the adapter data, the column count and the selected tab together.
 * FaceImageAdapter draws each FaceEntry as an ImageView, loaded either from a file URI or from a
 * drawable looked up by name.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.widget.rich.FaceData;
import com.calvitro.widget.rich.FaceEntry;
import com.calvitro.widget.rich.FaceFactory;

public class FaceListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Defaults to true, so the huaihuai tab is shown.
	 */
	public static FaceListFragment newInstance(){
		return newInstance(true);
	}
	public static FaceListFragment newInstance(boolean isDynamic){
		FaceListFragment f = new FaceListFragment();
		Bundle b = new Bundle();
		b.putBoolean("is_dynamic", isDynamic);
		f.setArguments(b);
		return f;
	}
	
	private boolean isDynamic;
	/**
	 * Loaded once in onCreate; index 2 feeds the emoji tab and index 1 the huaihuai tab.
	 */
	private FaceData[] datas;
	private FaceImageAdapter adapter;
	private GridView grid;
	private View emoji,huaihuai;
	private FaceCallback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement FaceCallback.
		callback = (FaceCallback)activity;
	}
	
	/**
	 * Ids other than the two tab ids fall through and change nothing; emoji faces use 7 columns,
	 * huaihuai faces 3.
	 */
	public void onCheckedChanged(int checkId) {
		switch (checkId) {
		case R.id.emoji:
			adapter.setData(datas[2].faces);
			grid.setNumColumns(7);
			emoji.setSelected(true);
			huaihuai.setSelected(false);
			break;
		case R.id.huaihuai:
			adapter.setData(datas[1].faces);
			grid.setNumColumns(3);
			emoji.setSelected(false);
			huaihuai.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every click that is not the delete button is treated as a tab id.
		if(id == R.id.btn_del){
			callback.onDelete(v);
		}else{
			onCheckedChanged(v.getId());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a retained instance, onCreate and its face loading are not repeated when the
		// activity is recreated, while the views are inflated again each time.
		setRetainInstance(true);
		isDynamic = getArguments().getBoolean("is_dynamic", true);
		datas = FaceFactory.initFace(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.face_list,container,false);
		grid = (GridView) v.findViewById(R.id.grid);
		
		emoji = v.findViewById(R.id.emoji);
		emoji.setOnClickListener(this);
		
		huaihuai = v.findViewById(R.id.huaihuai);
		huaihuai.setOnClickListener(this);
		huaihuai.setVisibility(isDynamic?View.VISIBLE:View.GONE);
		
		v.findViewById(R.id.btn_del).setOnClickListener(this);
		
		adapter = new FaceImageAdapter(this,getActivity());
		adapter.setData(datas[2].faces);
		
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		
		// Marks the emoji tab as selected and sets 7 columns, so the tab state matches the data
		// set just above.
		onCheckedChanged(R.id.emoji);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int posi, long id) {
		if(callback != null){
			callback.onFaceItemClick((FaceEntry)adapter.getItem(posi));
		}
	}

	public interface FaceCallback {

		void onFaceItemClick(FaceEntry item);

		void onDelete(View v);

	}

	static class FaceImageAdapter extends ArrayAdapterCompat{

		private Resources res;
		private String pgName;
		final FaceListFragment listFragment;
		
		private int padding,dMinHeight,eMinHeight;
		
		public FaceImageAdapter(FaceListFragment listFragment,Context context) {
			super(context);
			this.listFragment = listFragment;
			pgName = listFragment.getActivity().getPackageName();
			res = listFragment.getActivity().getResources();
			
			DisplayMetrics dm = res.getDisplayMetrics();
			// Converts dp to pixels and rounds to the nearest pixel: at density 1.5, 3dp gives 4.5
			// + 0.5 = 5.0, so 5 px.
			padding = (int)(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 3, dm)+0.5f);
			
			dMinHeight = (int)(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 75, dm)+0.5f);
			eMinHeight = (int)(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, dm)+0.5f);
		}

		@Override
		public View getView(int posi, View v, ViewGroup parent) {
			ImageView imgv;
			// Padding is set only on new views; recycled views keep it from when they were
			// created.
			if(v == null){
				imgv = new ImageView(listFragment.getActivity());
				imgv.setPadding(0, padding, 0, padding);
				v = imgv;
			}else{
				imgv = (ImageView) v;
			}
			
			FaceEntry entry = (FaceEntry)getItem(posi);
			String name = entry.getFileName();
			// Dynamic faces are loaded from files, emoji from drawable resources
			if(name.startsWith("file://")){
				imgv.setImageURI(Uri.parse(name));
				imgv.setMinimumHeight(dMinHeight);
			}else{
				// getIdentifier returns 0 when no drawable has this name, and then a recycled view
				// keeps the image it showed before.
				int img = res.getIdentifier(name, "drawable", pgName);
				if(img != 0){
					imgv.setImageResource(img);
				}
				imgv.setMinimumHeight(eMinHeight);
			}
			return v;
		}

	}
}
