/*
 * An activity that adds nothing to BaseActivity and inherits all its behavior.
 */
package com.calvitro;

import com.calvitro.ui.activity.BaseActivity;

public class WBAuthActivity extends BaseActivity {

}
