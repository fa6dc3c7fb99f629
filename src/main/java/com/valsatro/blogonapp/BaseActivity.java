package com.valsatro.blogonapp;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the secondary screens. It only gives them the support fragment manager; the
 * framework action bar comes from the application theme, and each screen styles it itself.
 */
public class BaseActivity extends FragmentActivity {

}
