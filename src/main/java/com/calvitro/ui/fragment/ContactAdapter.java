package com.calvitro.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.ContactPhone;

/**
 * Binds ContactPhone rows. State 0 shows either the invite view or, in group mode, a checkbox;
 * states 1 and 2 show state1 and state2. Any other state leaves the visibility a recycled row
 * already had.
 */
class ContactAdapter extends SArrayAdapter implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	final PhoneContactListFragment fragment;

	public ContactAdapter(PhoneContactListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneContactViewHolder holder = null;
		if (convertView == null) {
			holder = new PhoneContactViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_contact,
					parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.state1 = (TextView) convertView.findViewById(R.id.state1);
			holder.state2 = (TextView) convertView.findViewById(R.id.state2);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (PhoneContactViewHolder) convertView.getTag();
		}
		ContactPhone contactPhone = (ContactPhone) getItem(position);
		// A contact with no name is listed by its number.
		if (TextUtils.isEmpty(contactPhone.getName())) {
			holder.name.setText(contactPhone.getPhone());
		} else {
			holder.name.setText(contactPhone.getName());
		}
		switch (contactPhone.getState()) {
		case 0:
			if (fragment.clickModel) {
				holder.check.setVisibility(View.VISIBLE);
				holder.state.setVisibility(View.GONE);
			} else {
				holder.check.setVisibility(View.GONE);
				holder.state.setVisibility(View.VISIBLE);
			}
			holder.state1.setVisibility(View.GONE);
			holder.state2.setVisibility(View.GONE);
			break;
		case 1:
			holder.check.setVisibility(View.GONE);
			holder.state.setVisibility(View.GONE);
			holder.state1.setVisibility(View.VISIBLE);
			holder.state2.setVisibility(View.GONE);
			break;
		case 2:
			holder.check.setVisibility(View.GONE);
			holder.state.setVisibility(View.GONE);
			holder.state1.setVisibility(View.GONE);
			holder.state2.setVisibility(View.VISIBLE);
			break;
		}
		// Tags are reset on every bind because rows are reused for other positions.
		holder.check.setTag(position);
		holder.check.setChecked(fragment.getListView().isItemChecked(position));
		holder.check.setOnCheckedChangeListener(this);
		holder.state.setTag(contactPhone);
		holder.state.setOnClickListener(this);
		return convertView;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Copies the checkbox into the ListView's checked set, which the send action reads.
		int position = (Integer) buttonView.getTag();
		fragment.getListView().setItemChecked(position, isChecked);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.state) {
			ContactPhone contactPhone = (ContactPhone) v.getTag();
			// Invites this single contact by SMS, with no multi-select needed.
			fragment.sendMsg(contactPhone.getPhone());
		}
	}
}
