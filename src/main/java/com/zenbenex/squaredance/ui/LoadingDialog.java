package com.zenbenex.squaredance.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

/**
 * 加载中的菊花对话框。Not a Dialog itself: it holds one, so show() can answer a boolean.
 * isShow tells whether the dialog is on screen.
 */
public class LoadingDialog {

    private Dialog dialog;
    public boolean isShow = false;

    public LoadingDialog(Context context, String message) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_loading_message)).setText(message);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog; isShow has to follow it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isShow = false;
            }
        });
    }

    /**
     * 显示对话框
     * @return true if the dialog was already showing before this call
     */
    public boolean show() {
        boolean wasShowing = isShow;
        if (!isShow) {
            dialog.show();
            isShow = true;
        }
        return wasShowing;
    }

    /**
     * 关闭对话框，未显示时不做任何事
     */
    public void close() {
        if (isShow) {
            dialog.dismiss();
            isShow = false;
        }
    }
}
