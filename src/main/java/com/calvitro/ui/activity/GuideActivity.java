/*
 * Shows the guide screens as full-screen images in a ViewPager and reveals a start button on the
 * last page. A page listener tracks the current index in curPos and posts messages to a Handler,
 * which shows or hides the button. When the IsAbout extra is 99 the button stays hidden; otherwise
 * tapping it opens MainActivity and finishes the guide.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvitro.R;
import com.calvitro.ui.fragment.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends SherlockFragmentActivity {
	// 引导页图片id
	int[] ids = new int[] { R.drawable.n_s0, R.drawable.n_s1, R.drawable.n_s2, R.drawable.n_s3 };
	// 引导页图片容器
	private List guides = new ArrayList();

	// 启动按钮
	ImageView open;

	private int offset = 0;// 动画图片偏移量
	int curPos = 0;// 当前页面编号

	private ViewPager pager;

	/**
	 * Message codes for the handler, one for arriving at the last page and one for leaving it.
	 */
	final static private int TO_THE_END = 0;
	final static private int LEAVE_FROM_END = 1;
	// 关于中引导页
	int isAbout = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.activity_guide);
		// Read before the pages are built; the handler treats only 99 specially, and 0 is the
		// default.
		isAbout = getIntent().getIntExtra("IsAbout", 0);
		// 给引导页面图片加载布局设置参数并设置scaleType,填满整个组件
		ImageView head;
		// One ImageView per drawable id, stretched with FIT_XY to fill the page, so the page count
		// always equals ids.length.
		for (int i = 0; i < ids.length; i++) {
			head = new ImageView(this);
			head.setImageResource(ids[i]);
			head.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			head.setScaleType(ScaleType.FIT_XY);
			guides.add(head);
		}

		// 声明开始按钮
		open = (ImageView) findViewById(R.id.open);

		// 创建适配器，把该界面的所有图片转到适配器中
		final GuidePagerAdapter adapter = new GuidePagerAdapter(guides);
		// 找到viewPager
		pager = (ViewPager) findViewById(R.id.guide_pager);
		if (adapter == null || pager == null) {
			Log.e("启动页面", "adapter" + adapter + "pager" + pager);
		}
		// 为viewPager设置适配器
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int index) {
				// 当跳到最后一页时启动按钮出现，离开最后一页时启动按钮消失
				moveCursorTo(index);
				// Compares against the old curPos, so this must run before curPos is updated
				// below; with four pages, moving from index 3 to 2 posts LEAVE_FROM_END, while
				// moving from 1 to 2 posts nothing.
				if (index == ids.length - 1) {
					handler.sendEmptyMessageDelayed(TO_THE_END, 0);
				} else if (curPos == ids.length - 1) {
					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}

				curPos = index;
			}

			public void onPageScrollStateChanged(final int arg0) {
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == TO_THE_END) {
				if (isAbout == 99) {
					open.setVisibility(View.GONE);
				} else {
					open.setVisibility(View.VISIBLE);
					// A new listener is set each time the last page is reached, replacing the
					// previous one.
					open.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View arg0) {
							final Intent intent = new Intent(GuideActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			} else if (msg.what == LEAVE_FROM_END) {
				open.setVisibility(View.GONE);
			}
		}
	};

	// 创建游标移动到某页的动画
	final void moveCursorTo(int toPos) {
		final TranslateAnimation anim = new TranslateAnimation(offset * curPos,
				offset * toPos, 0, 0);
		anim.setDuration(300);

		anim.setFillAfter(true);
	}

}
