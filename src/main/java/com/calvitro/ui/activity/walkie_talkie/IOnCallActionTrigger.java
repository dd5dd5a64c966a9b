/*
 * A one-method callback: the in-call screen reports a user action as an int code together with the
 * SipCallSession the action applies to.
 */
package com.calvitro.ui.activity.walkie_talkie;

import com.csipsimple.api.SipCallSession;

/**
 * An action the user takes on a call of the in-call screen (WalkieTalkieActivity2). The codes:
 * 1 terminate, 2 take, 3 don't take (busy, 486), 4 reject, 5 mute on, 6 mute off, 9 speaker on,
 * 10 speaker off.
 */
public interface IOnCallActionTrigger {

	void onTrigger(int whichAction, SipCallSession call);
}
