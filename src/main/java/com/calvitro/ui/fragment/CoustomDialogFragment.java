/*
 * Dialog with two radio groups that act as a single choice. Picking an option in one group clears
 * the other. The pick is mapped to a code and reported at once to the host activity through
 * `Callback`. The host must implement `Callback`, because `onAttach` casts it without checking.
 * The builder and both factory methods all produce the same dialog, with the neutral text used as
 * the custom text.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.calvitro.R;

public class CoustomDialogFragment extends SDialogFragment{
    RadioGroup r1;
    RadioGroup r2;
    Callback callback;
    /**
     * Code of the last pick: opt1→1, opt5→2, opt8→3, opt11→6, and 0 before any pick. A checked id
     * not in these switches keeps the previous code but still reports it.
     */
    int xiaofei = 0;

    public static CoustomDialogFragment newInstance_2(CharSequence title, CharSequence message,
            CharSequence positiveString, CharSequence negativeString, CharSequence coustomString) {
        CoustomDialogFragment dialog = new CoustomDialogFragment();
        dialog.setArguments(createBundle(title, message, positiveString, negativeString,
                coustomString));
        return dialog;
    }
    public static class Builder extends SDialogFragment.Builder{

        public Builder(Context context) {
            super(context);
        }

        @Override
        public SDialogFragment create() {
            // The builder's neutral text fills the custom-text slot.
            return newInstance_2(title, message, positiveString, negativeString, neutralString);
        }
    }

    public static SDialogFragment newInstance(CharSequence title, CharSequence message,
            CharSequence positiveString, CharSequence negativeString, CharSequence coustomString) {
        return newInstance_2(title, message, positiveString, negativeString, coustomString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement `Callback`.
        callback = (Callback) activity;
    }
    @Override
    protected View onCreateCoustomView() {
        View content = View.inflate(getActivity(),
                R.layout.poke_dialog_coustom, null);
        r1 = (RadioGroup) content.findViewById(R.id.r1);
        r2 = (RadioGroup) content.findViewById(R.id.r2);
        // `r2` starts with nothing checked, so any initial pick comes from `r1` only.
        r2.clearCheck();
        r1.setOnCheckedChangeListener(lis1);
        r2.setOnCheckedChangeListener(lis2);
        return content;
    }

    RadioGroup.OnCheckedChangeListener lis1 = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // `clearCheck` reports -1. This check skips that event, so only real picks set a code
            // and call back.
            if (checkedId != -1) {
                // The other group's listener is detached during its `clearCheck` and put back
                // afterwards, so clearing it can't start that group's handler.
                r2.setOnCheckedChangeListener(null);
                r2.clearCheck();
                r2.setOnCheckedChangeListener(lis2);
                switch (checkedId) {
                case R.id.opt1:
                    xiaofei = 1;
                    break;
                case R.id.opt5:
                    xiaofei = 2;
                    break;
                }
                callback.getXiaofei(xiaofei);
            }
        }
    };
    RadioGroup.OnCheckedChangeListener lis2 = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                r1.setOnCheckedChangeListener(null);
                r1.clearCheck();
                r1.setOnCheckedChangeListener(lis1);
                switch (checkedId) {
                case R.id.opt8:
                    xiaofei = 3;
                    break;
                case R.id.opt11:
                    xiaofei = 6;
                    break;
                }
                callback.getXiaofei(xiaofei);
            }
        }
    };

    /**
     * Receives the consumption code each time the user picks an option.
     */
    public interface Callback {
        void getXiaofei(int type);
    }
}
