/*
 * A waiting dialog built in code: a spinner and a message side by side in a dialog with no title,
 * which a touch outside does not close. Show and dismiss act only when needed, so repeat calls do
 * nothing, and after recycler both become no-ops.
 */
package com.callerix.weblearning.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载等待框：转圈和提示文字
 */
public class LoadingCustom {
    private Dialog dialog;
    private TextView tvMessage;

    public LoadingCustom(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values are raw pixels, not dp.
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(context));
        tvMessage = new TextView(context);
        tvMessage.setPadding(30, 0, 0, 0);
        layout.addView(tvMessage);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void showprogress() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissprogress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 页面销毁时释放，之后的显示和关闭都不再生效
     */
    public void recycler() {
        dismissprogress();
        // The dialog is dismissed before the reference is dropped, so no window is left showing.
        // setMessage still works afterwards because the text view is kept.
        dialog = null;
    }
}
