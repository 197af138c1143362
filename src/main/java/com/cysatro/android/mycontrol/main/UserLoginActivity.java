/*
 * Login screen activity that is its own click listener; its onClick body is empty, so clicks do
 * nothing.
 */
package com.cysatro.android.mycontrol.main;

import android.view.View;

import com.priveria.shc.common.BaseActivity;

/**
 * Activity for Login
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
