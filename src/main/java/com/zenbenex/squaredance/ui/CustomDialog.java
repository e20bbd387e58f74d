package com.zenbenex.squaredance.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

/**
 * 自定义提示框：标题、内容和左右两个按钮，只通过 Builder 创建。
 * The positive button sits on the left and the negative one on the right; a button without a
 * listener is hidden, and so is an empty title.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(context, R.layout.dialog_custom, null);
            TextView titleText = (TextView) view.findViewById(R.id.tv_custom_dialog_title);
            TextView messageText = (TextView) view.findViewById(R.id.tv_custom_dialog_message);
            TextView positiveButton = (TextView) view.findViewById(R.id.tv_custom_dialog_positive);
            TextView negativeButton = (TextView) view.findViewById(R.id.tv_custom_dialog_negative);
            if (title == null || title.equals("")) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(title);
            }
            messageText.setText(message);
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            return dialog;
        }
    }
}
