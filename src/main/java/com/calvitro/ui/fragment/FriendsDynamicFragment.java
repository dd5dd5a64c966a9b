/*
 * Shows a pull-loaded list of message entries fetched by ComModel.messageList, and turns a tap on
 * a row into an action chosen by the entry's type value. Types 1, 2, 3 and 5 open the user page
 * for the tapped entry. Type 4 opens the gifts screen for the cached current user. Type 6 shows
 * the entry's text in a dialog. Types 7 and 8 fetch one status in the background and open it in
 * the status pager. Any other value does nothing.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.ui.activity.GiftsActivity;
import com.calvitro.ui.activity.StatusPagerActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.YCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FriendsDynamicFragment extends DynamicListFragment {

    public static FriendsDynamicFragment newInstance() {
        FriendsDynamicFragment instance = new FriendsDynamicFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        super.onItemClick(parent, v, position, id);
        // List positions include header rows, so subtracting the header count gives the adapter
        // index: with one header, position 3 is item 2. Rows at or past the adapter count, such as
        // a footer, are ignored.
        int dataPosition = position - getListView().getHeaderViewsCount();
        if (dataPosition < getAdapter().getCount()) {
            final YUser item = (YUser) getAdapter().getItem(dataPosition);
            Intent intent;
            switch (Integer.valueOf(item.getType())) {
                case 1:
                case 2:
                case 3:
                case 5:
                    intent = new Intent(getActivity(), UserActivity.class);
                    intent.putExtra("user", (Parcelable) item);
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(getActivity(), GiftsActivity.class);
                    // Passes the cached current user, not the tapped entry.
                    intent.putExtra("user", (Parcelable) YCache.getCacheUser(getActivity()));
                    startActivity(intent);
                    break;
                case 6:
                    new SDialogFragment.Builder(getActivity())
                            .setTitle("系统消息")
                            .setMessage(item.getIntroduce())
                            .setPositiveButton(getString(R.string.system_message_ok))
                            .show(getFragmentManager(), null);
                    break;
                case 7:
                case 8:
                    // Runs ComModel.statusInfo off the main thread with the entry's getPhoto()
                    // value. It then opens StatusPagerActivity on a one-item list at index 0, and
                    // opens nothing when the result is null.
                    new SAsyncTask<Void, Void, YStatus>(getActivity()) {

                        @Override
                        protected YStatus doInBackground(FragmentActivity context,
                                Void... args) throws JSONException {
                            return ComModel.statusInfo(context, item.getPhoto());
                        }

                        @Override
                        protected void onPostExecute(FragmentActivity context, YStatus result) {
                            super.onPostExecute(context, result);
                            List<YStatus> list = new ArrayList<YStatus>();
                            list.add(result);
                            if (result != null) {
                                Intent intent = new Intent(getActivity(), StatusPagerActivity.class);
                                intent.putExtra("index", 0);
                                // The ArrayList cast makes the Serializable overload of putExtra
                                // apply.
                                intent.putExtra("extra_statuses", (ArrayList<YStatus>) list);
                                startActivity(intent);
                            }
                        }
                    }.execute((Void[]) null);
                    break;
                default:
                    break;
            }
        }
    }

    private List users;

    @Override
    protected List onLoadData(Context context, Integer params) throws JSONException {

        // The Integer argument is passed to ComModel.messageList unchanged, and the result is also
        // kept in users.
        users = ComModel.messageList(context, params);

        return users;

    }
}
