/*
 * Binds Club entities to list rows: name, formatted distance, address, a type icon, a service
 * label and a remote picture loaded through Universal Image Loader. getView reuses row views
 * through ViewHolder. Each call also advances counters kept in YApplication that from time to time
 * clear the image loader's memory and disc caches. Failures from decoding or lack of memory
 * trigger a further memory-cache clear through ClearCacheOnFailure.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.entity.Club;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.TypeUtils;

public class ClubListAdapter extends ArrayAdapterCompat {

	private LayoutInflater inflater;
	/**
	 * Public so that ClearCacheOnFailure can clear its memory cache.
	 */
	public ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	
	public ClubListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options =  ImageLoaderPartner.getOptions(R.drawable.club_picture_default);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		// A new row is inflated and its views are looked up once; recycled rows get them back from
		// the tag.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.list_item_club, null);
			
			holder = new ViewHolder(this);

			holder.name = (TextView) convertView.findViewById(R.id.row_name);
			holder.type = (ImageView) convertView.findViewById(R.id.row_type_icon);
			holder.server = (TextView) convertView.findViewById(R.id.row_server);
			holder.distance = (TextView) convertView.findViewById(R.id.row_distance);
			holder.img = (ImageView) convertView.findViewById(R.id.row_image);
			holder.adds = (TextView) convertView.findViewById(R.id.row_address);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Club item = (Club) getItem(position);


		
		holder.name.setText(item.getName());
		
		holder.distance.setText(DistanceUtils.formatIntelligent(item.getDistance(),context.getString(R.string.list_distance_unknown)));
		
		
		// TextUtils.isEmpty is true for both null and empty addresses, and either one shows a
		// fixed placeholder text instead.
		if (TextUtils.isEmpty(item.getAddress()))
			holder.adds.setText("暂无夜店简介");
		else
			holder.adds.setText(item.getAddress());
		
		int clubtype = TypeUtils.clubTypeIcon(item.getType());
		
		// A non-positive value from clubTypeIcon means there is no icon, so the view is taken out
		// of the layout with GONE.
		if (clubtype>0) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setImageResource(clubtype);
		}else {
			holder.type.setVisibility(View.GONE);
		}
		
		// 服务类型
		
		String server = TypeUtils.server(context,item.getServer());

		holder.server.setText(server);
		holder.server.setVisibility(View.VISIBLE);
		
		// Only the two parking codes keep the label visible, each with its own left drawable; any
		// other server code hides the label even though its text was set above.
		switch (item.getServer()) {
		case Club.SERVER_PARK:  holder.server.setCompoundDrawablesWithIntrinsicBounds(R.drawable.club_server_park, 0, 0, 0);break;
		case Club.SERVER_FREE_PARK:  holder.server.setCompoundDrawablesWithIntrinsicBounds(R.drawable.club_server_free_park, 0, 0, 0);break;
		default:holder.server.setVisibility(View.GONE);break;
		}
		
		
		// 网络图片
		
		if (YApplication.getimagelimit()>YApplication.getimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			if (YApplication.getsdimage()>YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			}else {
				YApplication.setsdimage(YApplication.getsdimage()+1);
			}
		}else {
			YApplication.setimagelimit(YApplication.getimagelimit()+1);
		}
		
		// Loads into the possibly recycled ImageView using options built from the default club
		// drawable; failures are reported to ClearCacheOnFailure.
		imageLoader.displayImage(item.getPictureUrl(200), holder.img, options,new ClearCacheOnFailure(this));
		

		return convertView;
	}

	static class ViewHolder {

		TextView name;
		ImageView img;
		ImageView type;
		TextView server;
		TextView distance;
		TextView adds;
		TextView popularity;
		final ClubListAdapter adapter;
		

		
		ViewHolder(ClubListAdapter adapter) {
			this.adapter = adapter;
		}
		
	}

	static class ClearCacheOnFailure implements ImageLoadingListener {
		final ClubListAdapter adapter;

		ClearCacheOnFailure(ClubListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// Only decoding and out-of-memory failures clear the memory cache; other failure types
			// are ignored.
			switch (failReason.getType()) {
			case DECODING_ERROR:
				adapter.imageLoader.clearMemoryCache();
				break;

			case OUT_OF_MEMORY:
				adapter.imageLoader.clearMemoryCache();
				break;
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	}
}
