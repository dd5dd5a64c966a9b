/*
 * Hosts one child fragment in R.id.content and swaps it among user, club and group content, each
 * shown as a list or a map, with the runtime type of contentfragment recording which one is
 * showing. Radio groups and club type buttons store filter, sort and clubType, which are passed
 * into the next fragment built; action bar tabs and buttons forwarded from the activity arrive
 * through the same onCheckedChanged and onClick handlers. Slide-down panels fenleiL, fenleiU,
 * fenleiC and fenleiQ are toggled with AnimationLib.upAndDown using pixel distances computed in
 * onCreateView, and their tags are read as Booleans to decide whether to toggle them. onCreateView
 * must run before any handler, since it binds every view field and installs the first content.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvitro.R;
import com.calvitro.ui.activity.SearchActivity;
import com.calvitro.utils.AnimationLib;

public class FindFragment extends SherlockFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * The child currently in R.id.content; every content swap reassigns it before the replace
	 * transaction, and later handlers test its runtime type to learn which tab and which list or
	 * map mode is showing.
	 */
	private Fragment contentfragment;

	/**
	 * State codes used only by the fenlei_list menu handler, which derives currentState from
	 * contentfragment and switches on it straight away.
	 */
	private static final int STATE_USER_LIST = 0;
	private static final int STATE_CLUB_LIST = 1;
	private static final int STATE_USER_MAP = 2;
	private static final int STATE_CLUB_MAP = 3;

	private ImageLoader imageLoader;

	private int currentState = STATE_USER_LIST;
	/**
	 * Radio selections: filter 1 all, 2 male, 3 female; sort 1 nearby, 2 active, 3 new. With the
	 * defaults of 1, the first user list shows all users sorted by nearby.
	 */
	private int filter = 1;
	private int sort = 1;
	private int clubType = 0;

	private EditText searchEdit;
	private EditText searchEditQun;
	private EditText searchEditUser;

	private RadioGroup filterR;
	private RadioGroup sortR;
	private RadioGroup tabLayout;

	private ImageView userList;
	private ImageView userMap;
	private ImageView clubList;
	private ImageView clubMap;

	LinearLayout fenleiL;
	LinearLayout fenleiU;
	LinearLayout fenleiC;
	private LinearLayout fenleiQ;

	/**
	 * Pixel distances computed in onCreateView from 100, 195, 125 and 65 dp and passed to
	 * AnimationLib.upAndDown with fenleiL, fenleiU, fenleiC and fenleiQ respectively.
	 */
	int dpfenlei;
	int dpUser;
	int dpClub;
	private int dpQun;

	/**
	 * Set by the menu handlers: isFenlei once the fenlei item is used, is false after the user
	 * panel and true after the club panel is opened from the menu, and isUserOption or
	 * isClubOption once that panel is opened; the animation start listeners read them to choose
	 * which other panel to collapse.
	 */
	boolean isFenlei;
	boolean isUserOption;
	boolean isClubOption;
	boolean is;

	/**
	 * Takes no arguments; the fragment starts on the user list with the default filter and sort.
	 */
	public static Fragment newInstance() {
		return new FindFragment();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Filter and sort buttons only store their code, and the shown user content is not rebuilt
		// until btn_user_ok is clicked; the three tab buttons rebuild the content at once.
		switch (checkedId) {

		case R.id.alluser:
			filter = 1;
			break;

		case R.id.male:
			filter = 2;
			break;

		case R.id.female:
			filter = 3;
			break;

		case R.id.newuser:
			sort = 3;
			break;

		case R.id.active:
			sort = 2;
			break;

		case R.id.nearbyuser:
			sort = 1;
			break;

		// The people / clubs / groups tabs are the radio buttons of the action bar's custom view,
		// forwarded by MainActivity.
		case R.id.friend_add_friend_btn:
			// Collapses the option panel of the tab being left, only when its tag is true: the
			// club panel when leaving club content, otherwise the group panel. A tab switch always
			// opens its list, never its map.
			if (!(contentfragment instanceof ClubNearbyListFragment)
					&& !(contentfragment instanceof ClubMapFragment)) {
				if (fenleiQ.getTag() != null && (boolean) fenleiQ.getTag())
					AnimationLib.upAndDown(getActivity(), fenleiQ, dpQun);
			} else {
				if (fenleiC.getTag() != null && (boolean) fenleiC.getTag())
					AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			}

			// Built from the stored filter and sort, so choices made before switching tabs still
			// apply.
			contentfragment = UserNearbyListFragment.newInstance(filter, sort);
			// commitAllowingStateLoss lets the swap proceed even after the activity has saved its
			// state, at the cost that this change may be lost if that state is restored.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			// Clears the shared Universal Image Loader in-memory bitmap cache after each swap,
			// releasing bitmaps held for the replaced content.
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			break;

		case R.id.friend_nearby_bnt:
			// Leaving user content collapses the user panel; leaving anything else collapses the
			// group panel.
			if (!(contentfragment instanceof UserNearbyListFragment)
					&& !(contentfragment instanceof UserMapFragment)) {
				if (fenleiQ.getTag() != null && (boolean) fenleiQ.getTag())
					AnimationLib.upAndDown(getActivity(), fenleiQ, dpQun);
			} else {
				if (fenleiU.getTag() != null && (boolean) fenleiU.getTag())
					AnimationLib.upAndDown(getActivity(), fenleiU, dpUser);
			}
			contentfragment = ClubNearbyListFragment.newInstance(clubType);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			break;

		case R.id.hmuan_navbar_two:
			// Leaving user content collapses the user panel, anything else the club panel; the
			// group fragment takes no filter or type.
			if (!(contentfragment instanceof UserNearbyListFragment)
					&& !(contentfragment instanceof UserMapFragment)) {
				if (fenleiC.getTag() != null && (boolean) fenleiC.getTag())
					AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			} else {
				if (fenleiU.getTag() != null && (boolean) fenleiU.getTag())
					AnimationLib.upAndDown(getActivity(), fenleiU, dpUser);
			}
			contentfragment = GroupNearbyListFragment.newInstance();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The preferences file and key, both named map, record the last user or club mode: 1 after
		// switching to a map, 2 after switching to a list; group toggles write nothing.
		SharedPreferences sp = getActivity().getSharedPreferences("map",
				Context.MODE_PRIVATE);
		switch (v.getId()) {
		// Toggles the current content between list and map within the same tab, passing the stored
		// codes; the user map gets only filter, since it has no sort. Every branch ends with
		// break, so the fall-through below happens only when contentfragment is none of the six
		// types.
		case R.id.map_switch:
			if (contentfragment instanceof UserNearbyListFragment) {
				contentfragment = UserMapFragment.newInstance(filter);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.content, contentfragment)
						.commitAllowingStateLoss();
				// commit writes on the calling thread and its boolean result is ignored.
				sp.edit().putInt("map", 1).commit();
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				break;
			} else if (contentfragment instanceof UserMapFragment) {
				contentfragment = UserNearbyListFragment
						.newInstance(filter, sort);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.content, contentfragment)
						.commitAllowingStateLoss();
				sp.edit().putInt("map", 2).commit();
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				break;
			} else if (contentfragment instanceof ClubNearbyListFragment) {
				contentfragment = ClubMapFragment.newInstance(clubType);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.content, contentfragment)
						.commitAllowingStateLoss();
				sp.edit().putInt("map", 1).commit();
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				break;
			} else if (contentfragment instanceof ClubMapFragment) {
				contentfragment = ClubNearbyListFragment.newInstance(clubType);
				getChildFragmentManager().beginTransaction()
						.replace(R.id.content, contentfragment)
						.commitAllowingStateLoss();
				sp.edit().putInt("map", 2).commit();
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				break;
			} else if (contentfragment instanceof GroupNearbyListFragment) {
				contentfragment = GroupMapFragment.newInstance();
				getChildFragmentManager().beginTransaction()
						.replace(R.id.content, contentfragment)
						.commitAllowingStateLoss();
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				break;
			} else if (contentfragment instanceof GroupMapFragment) {
				contentfragment = GroupNearbyListFragment.newInstance();
				getChildFragmentManager().beginTransaction()
						.replace(R.id.content, contentfragment)
						.commitAllowingStateLoss();
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				break;
			}
			// falls through to the search case

		case R.id.searchedit:
			// The EditTexts act as buttons that open SearchActivity, whose index extra says which
			// field was tapped: 1 for searchedit, 2 for searchedit_qun, 3 for searchedit_user,
			// which also passes extra_type 3 and flag true. Each then toggles its matching panel.
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			break;

		case R.id.searchedit_qun:
			intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
			AnimationLib.upAndDown(getActivity(), fenleiQ, dpQun);
			break;

		case R.id.searchedit_user:
			intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("index", 3);
			intent.putExtra("extra_type", 3);
			intent.putExtra("flag", true);
			startActivity(intent);
			AnimationLib.upAndDown(getActivity(), fenleiU, dpUser);
			break;

		// Opens or closes the option panel matching the current content and hides the other two;
		// the sort group is shown for the user list and hidden for the user map, which takes only
		// filter. At most one of the six checks matches a given content.
		case R.id.btn_set: // the action bar's filter button, forwarded by MainActivity
		case R.id.fenlei_list:
			if (contentfragment instanceof UserNearbyListFragment) {
				sortR.setVisibility(View.VISIBLE);
				fenleiU.setVisibility(View.VISIBLE);
				fenleiC.setVisibility(View.GONE);
				fenleiQ.setVisibility(View.GONE);
				AnimationLib.upAndDown(getActivity(), fenleiU, dpUser);
			}
			if (contentfragment instanceof UserMapFragment) {
				sortR.setVisibility(View.GONE);
				fenleiU.setVisibility(View.VISIBLE);
				fenleiC.setVisibility(View.GONE);
				fenleiQ.setVisibility(View.GONE);
				AnimationLib.upAndDown(getActivity(), fenleiU, dpUser);
			}
			if (contentfragment instanceof ClubNearbyListFragment) {
				fenleiU.setVisibility(View.GONE);
				fenleiC.setVisibility(View.VISIBLE);
				fenleiQ.setVisibility(View.GONE);
				AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			}
			if (contentfragment instanceof ClubMapFragment) {
				fenleiU.setVisibility(View.GONE);
				fenleiC.setVisibility(View.VISIBLE);
				fenleiQ.setVisibility(View.GONE);
				AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			}
			if (contentfragment instanceof GroupNearbyListFragment) {
				fenleiU.setVisibility(View.GONE);
				fenleiC.setVisibility(View.GONE);
				fenleiQ.setVisibility(View.VISIBLE);
				AnimationLib.upAndDown(getActivity(), fenleiQ, dpQun);
			}
			if (contentfragment instanceof GroupMapFragment) {
				fenleiU.setVisibility(View.GONE);
				fenleiC.setVisibility(View.GONE);
				fenleiQ.setVisibility(View.VISIBLE);
				AnimationLib.upAndDown(getActivity(), fenleiQ, dpQun);
			}
			break;

		case R.id.btn_user_ok:
			// Applies the stored filter and sort by rebuilding the user content and collapsing the
			// user panel. Any content other than the user list, including club or group content,
			// is replaced with a user map.
			if (contentfragment instanceof UserNearbyListFragment) {
				contentfragment = UserNearbyListFragment.newInstance(filter, sort);
				AnimationLib.upAndDown(getActivity(), fenleiU, dpUser);
			} else {
				contentfragment = UserMapFragment.newInstance(filter);
				AnimationLib.upAndDown(getActivity(), fenleiU, dpUser);
			}
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			break;

		case R.id.tab_c_all:
			// clubType codes: 0 tab_c_all, 1 tab_c, 2 tab_b, 3 tab_s, 4 tab_o.
			clubType = 0;
			// Keeps list mode only when the club list is showing; any other content becomes a club
			// map of the chosen type. The remaining four club buttons repeat this with codes 1 to
			// 4.
			if (contentfragment instanceof ClubNearbyListFragment)
				contentfragment = ClubNearbyListFragment.newInstance(clubType);
			else
				contentfragment = ClubMapFragment.newInstance(clubType);
			AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			break;

		case R.id.tab_c:
			clubType = 1;
			if (contentfragment instanceof ClubNearbyListFragment)
				contentfragment = ClubNearbyListFragment.newInstance(clubType);
			else
				contentfragment = ClubMapFragment.newInstance(clubType);
			AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			break;

		case R.id.tab_b:
			clubType = 2;
			if (contentfragment instanceof ClubNearbyListFragment)
				contentfragment = ClubNearbyListFragment.newInstance(clubType);
			else
				contentfragment = ClubMapFragment.newInstance(clubType);
			AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			break;

		case R.id.tab_s:
			clubType = 3;
			if (contentfragment instanceof ClubNearbyListFragment)
				contentfragment = ClubNearbyListFragment.newInstance(clubType);
			else
				contentfragment = ClubMapFragment.newInstance(clubType);
			AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			break;

		case R.id.tab_o:
			clubType = 4;
			if (contentfragment instanceof ClubNearbyListFragment)
				contentfragment = ClubNearbyListFragment.newInstance(clubType);
			else
				contentfragment = ClubMapFragment.newInstance(clubType);
			AnimationLib.upAndDown(getActivity(), fenleiC, dpClub);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.content, contentfragment)
					.commitAllowingStateLoss();
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needed so that onOptionsItemSelected receives the menu items.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_find, container, false);

		// applyDimension converts dp to pixels for the screen density, and adding 0.5 before the
		// int cast rounds to the nearest pixel; at density 1.5, 195 dp gives 292.5 + 0.5 = 293.
		dpfenlei = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, getResources().getDisplayMetrics()) + 0.5F);
		dpUser = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				195, getResources().getDisplayMetrics()) + 0.5F);
		dpClub = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				125, getResources().getDisplayMetrics()) + 0.5F);
		dpQun = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				65, getResources().getDisplayMetrics()) + 0.5F);

		fenleiL = (LinearLayout) view.findViewById(R.id.fenlei);
		fenleiU = (LinearLayout) view.findViewById(R.id.fenlei_tab_user);
		fenleiC = (LinearLayout) view.findViewById(R.id.fenlei_tab_c);
		fenleiQ = (LinearLayout) view.findViewById(R.id.fenlei_tab_jiaoliu);

		userList = (ImageView) view.findViewById(R.id.userlist);
		userMap = (ImageView) view.findViewById(R.id.usermap);
		clubList = (ImageView) view.findViewById(R.id.clublist);
		clubMap = (ImageView) view.findViewById(R.id.clubmap);
		userList.setOnClickListener(this);
		userMap.setOnClickListener(this);
		clubList.setOnClickListener(this);
		clubMap.setOnClickListener(this);

		filterR = (RadioGroup) view.findViewById(R.id.tab_user_filter);
		sortR = (RadioGroup) view.findViewById(R.id.tab_user_sort);

		// Both groups report to onCheckedChanged, whose switch tells filter ids from sort ids.
		filterR.setOnCheckedChangeListener(this);
		sortR.setOnCheckedChangeListener(this);

		View btn_all = view.findViewById(R.id.tab_c_all);
		View btn_c = view.findViewById(R.id.tab_c);
		View btn_b = view.findViewById(R.id.tab_b);
		View btn_s = view.findViewById(R.id.tab_s);
		View btn_o = view.findViewById(R.id.tab_o);
		View btn_ok = view.findViewById(R.id.btn_user_ok);
		btn_all.setOnClickListener(this);
		btn_c.setOnClickListener(this);
		btn_b.setOnClickListener(this);
		btn_s.setOnClickListener(this);
		btn_o.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		searchEdit = (EditText) view.findViewById(R.id.searchedit);
		searchEditQun = (EditText) view.findViewById(R.id.searchedit_qun);
		searchEditUser = (EditText) view.findViewById(R.id.searchedit_user);
		// Click listeners rather than focus, so a tap opens the search screen instead of editing
		// here.
		searchEdit.setOnClickListener(this);
		searchEditQun.setOnClickListener(this);
		searchEditUser.setOnClickListener(this);

		// The first content is the user list with filter 1 and sort 1; since this runs on every
		// view creation, a recreated view also resets to the user list and reassigns
		// contentfragment.
		contentfragment = UserNearbyListFragment.newInstance(filter, sort);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.content, contentfragment).commitAllowingStateLoss();

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Toggles fenleiL; when its animation starts, an open option panel is collapsed, the user
		// panel when is is false and the club panel when it is true, each only if that panel was
		// opened from the menu and its tag is true.
		case R.id.fenlei:
			isFenlei = true;
			AnimationLib.upAndDown(getActivity(), fenleiL, dpfenlei,
					new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animator) {
							super.onAnimationStart(animator);
							if (!is) {
								if (isUserOption) {
									if ((boolean) fenleiU.getTag()) {
										AnimationLib.upAndDown(getActivity(),
												fenleiU, dpUser);
										// Set to GONE right after the collapse starts, so the
										// panel is hidden at once.
										fenleiU.setVisibility(View.GONE);
									}
								} else if (fenleiU.getTag() == null) {

								}
							} else {
								if (isClubOption) {
									if ((boolean) fenleiC.getTag()) {
										AnimationLib.upAndDown(getActivity(),
												fenleiC, dpClub);
										fenleiC.setVisibility(View.GONE);
									}
								} else if (fenleiC.getTag() == null) {

								}
							}
						}
					});
			break;

		case R.id.fenlei_list:
			// Derives the state from the content: club list 1, club map 3, user map 2, and
			// anything else, group content included, becomes STATE_USER_LIST, so the user panel
			// opens over group content.
			currentState = contentfragment instanceof ClubNearbyListFragment ? STATE_CLUB_LIST
					: contentfragment instanceof ClubMapFragment ? STATE_CLUB_MAP
					: contentfragment instanceof UserMapFragment ? STATE_USER_MAP
					: STATE_USER_LIST;
			switch (currentState) {

			// Records is as false, shows the user panel with its sort group, and toggles it; the
			// start listener collapses fenleiL when the fenlei item was used and fenleiL's tag is
			// true.
			case STATE_USER_LIST:
				is = false;
				isUserOption = true;
				sortR.setVisibility(View.VISIBLE);
				fenleiU.setVisibility(View.VISIBLE);
				fenleiC.setVisibility(View.GONE);
				AnimationLib.upAndDown(getActivity(), fenleiU, dpUser,
						new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animator) {
								super.onAnimationStart(animator);
								if (isFenlei) {
									if ((boolean) fenleiL.getTag()) {
										AnimationLib.upAndDown(getActivity(),
												fenleiL, dpfenlei);
									}
								} else if (fenleiL.getTag() == null) {

								}
							}
						});
				break;

			// Club variant: records is as true and toggles the club panel; neither case touches
			// the group panel fenleiQ.
			case STATE_CLUB_LIST:
				is = true;
				isClubOption = true;
				fenleiU.setVisibility(View.GONE);
				fenleiC.setVisibility(View.VISIBLE);
				AnimationLib.upAndDown(getActivity(), fenleiC, dpClub,
						new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animator) {
								super.onAnimationStart(animator);
								if (isFenlei) {
									if ((boolean) fenleiL.getTag()) {
										AnimationLib.upAndDown(getActivity(),
												fenleiL, dpfenlei);
									}
								} else if (fenleiL.getTag() == null) {

								}
							}
						});
				break;

			// Same as the user list case except that the sort group is hidden, because the user
			// map takes only filter.
			case STATE_USER_MAP:
				is = false;
				isUserOption = true;
				sortR.setVisibility(View.GONE);
				fenleiU.setVisibility(View.VISIBLE);
				fenleiC.setVisibility(View.GONE);
				AnimationLib.upAndDown(getActivity(), fenleiU, dpUser,
						new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animator) {
								super.onAnimationStart(animator);
								if (isFenlei) {
									if ((boolean) fenleiL.getTag()) {
										AnimationLib.upAndDown(getActivity(),
												fenleiL, dpfenlei);
									}
								} else if (fenleiL.getTag() == null) {

								}
							}
						});
				break;

			case STATE_CLUB_MAP:
				is = true;
				isClubOption = true;
				fenleiU.setVisibility(View.GONE);
				fenleiC.setVisibility(View.VISIBLE);
				AnimationLib.upAndDown(getActivity(), fenleiC, dpClub,
						new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animator) {
								super.onAnimationStart(animator);
								if (isFenlei) {
									if ((boolean) fenleiL.getTag()) {
										AnimationLib.upAndDown(getActivity(),
												fenleiL, dpfenlei);
									}
								} else if (fenleiL.getTag() == null) {

								}
							}
						});
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		// Returns true for every item, unmatched ones included, so the menu event is always
		// consumed here.
		return true;
	}

}
