/*
 * A single-row adapter that shows a user's level, experience progress and a five-axis radar. The
 * axes are wealth, star, popularity, daren and SNS, each measured against MAX_VALUE. The
 * constructor captures the values and builds "value/1000" labels, and setRankValue swaps in new
 * values and redraws.
 */
package com.calvitro.ui.activity.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.widget.Radar;

public class RankAdapter extends BaseAdapter {
	/**
	 * Serves as the radar's scale and as the denominator of each label, so a wealth of 250 reads
	 * "250/1000".
	 */
	private static final int MAX_VALUE = 1000;
	private LayoutInflater inflater;
	private int[] rankValue;
	private String[] rankText;
	private String[] rankSubText;
	private LinearLayout rank;
	private YUser user;

	public RankAdapter(Context context, YUser user) {
		inflater = LayoutInflater.from(context);
		this.user = user;
		rankValue = new int[] { user.getWealth(), user.getStar(), user.getPopularity(), user.getDaren(), user.getSNS()};
		rankText = context.getResources().getStringArray(R.array.rank_titles);
		rankSubText = new String[rankValue.length];
		for (int i = 0; i < rankValue.length; i++) {
			rankSubText[i] = rankValue[i]+"/"+MAX_VALUE;
		}
	}
	
	@Override
	public int getCount() {
		// There is always exactly one row, and getItem and getItemId return placeholders.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, even when convertView is available.
		View view = inflater.inflate(R.layout.favarite_rank, parent, false);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		TextView text = (TextView) view.findViewById(R.id.xp_text);
		TextView lv = (TextView) view.findViewById(R.id.tv_rank);
		// With next experience 300 and experience 120, the label reads "120/300" and the bar is
		// 40% full. When next experience is 0, the label is hidden and the bar stays as inflated.
		if(user.getNextExperience()!=0){
			text.setVisibility(View.VISIBLE);
			text.setText(user.getExperience()+"/"+user.getNextExperience());
			progress.setMax(user.getNextExperience());
			progress.setProgress(user.getExperience());
		} else {
			text.setVisibility(View.INVISIBLE);
		}
		lv.setText("LV."+user.getRank());
		Radar radar = (Radar) view.findViewById(R.id.radar);
		// The 5 passed here matches the five entries of rankValue.
		radar.setValue(MAX_VALUE, 5, rankText, rankSubText, rankValue);
		return view;
	}

	public void setRankValue(int[] rankValue) {
		this.rankValue = rankValue;
		// Labels are rewritten in place, in the array sized from the constructor's five values.
		for (int i = 0; i < rankValue.length; i++) {
			rankSubText[i] = rankValue[i]+"/"+MAX_VALUE;
		}
		// This makes the list call getView again, so the radar picks up the new values.
		notifyDataSetChanged();
	}
}
