/*
 * Fills four text views and a progress bar from a YUser twice: first from the cached user as soon
 * as the views are found, then again when an SAsyncTask fetches the same uid through UserModel.
 * updateView is the only code that writes these views. Both passes therefore render the same way,
 * and the fresh copy simply overwrites the cached one.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.utils.YCache;

import org.json.JSONException;

/**
 * My rank and points: level, experience towards the next level, points and the five rank values,
 * shown from the cached user and then from a fresh copy from the server.
 */
public class RankAndIntegralActivity extends ChatBehaviorActivity {

	private TextView levelView, xpView, pointsView, valuesView;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_integral);
		getSupportActionBar().setTitle(R.string.rank_integral_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		levelView = (TextView) findViewById(R.id.rank_level);
		xpView = (TextView) findViewById(R.id.rank_xp);
		pointsView = (TextView) findViewById(R.id.rank_points);
		valuesView = (TextView) findViewById(R.id.rank_values);
		progress = (ProgressBar) findViewById(R.id.rank_progress);
		// The cached user must be present: updateView and the background fetch both read it with
		// no null check.
		final YUser me = YCache.getCacheUser(this);
		updateView(me);
		new SAsyncTask<Void, Void, YUser>(this, R.string.load_datas_waiting) {
			@Override
			protected YUser doInBackground(FragmentActivity activity, Void... params)
					throws JSONException {
				return UserModel.getUser(activity, me.getUid());
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, YUser result) {
				// A null result leaves the cached values on screen.
				if (result != null) {
					updateView(result);
				}
			}
		}.execute();
	}

	private void updateView(YUser user) {
		levelView.setText(getString(R.string.rank_integral_level, user.getRank()));
		// The max is set before the progress because ProgressBar clamps progress to the current
		// max. For example, with an old max of 100, setting experience 250 first would show 100,
		// even though the new max is 500.
		progress.setMax(user.getNextExperience());
		progress.setProgress(user.getExperience());
		xpView.setText(getString(R.string.rank_integral_xp, user.getExperience(),
				user.getNextExperience()));
		pointsView.setText(getString(R.string.rank_integral_points, user.getIntegral()));
		String[] titles = getResources().getStringArray(R.array.rank_titles);
		int[] values = { user.getWealth(), user.getStar(), user.getPopularity(), user.getDaren(),
				user.getSNS() };
		StringBuilder text = new StringBuilder();
		// Titles and values are paired by index, and the loop stops at the shorter array. Six
		// titles give only five lines, and three titles drop the last two values.
		for (int i = 0; i < titles.length && i < values.length; i++) {
			text.append(titles[i]).append(": ").append(values[i]).append('\n');
		}
		// The trim drops the newline appended after the last line.
		valuesView.setText(text.toString().trim());
	}
}
