package com.callerix.weblearning.ui;

import android.app.Activity;

/**
 * 所有页面的根基类
 */
public abstract class BaseSkinActivity extends Activity {
}
