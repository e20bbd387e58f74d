/*
 * Lets a user join an activity by typing its code. Tapping confirm disables the button, then
 * either asks the user to log in when no token is stored, or shows a loading dialog and posts the
 * code as aid to /joinactivity. The shared callback parses the reply into RegisterRequestJson and
 * branches on its code: 200 finishes and records an analytics event, 1021 shows a failure dialog
 * with the server message, and any other code toasts the message and finishes. The loadingDialog
 * field is created per click and closed by the callback, so the callback relies on the click
 * handler having started the request.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.ui.CustomDialog;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class AddCodeActivity extends Activity {


    private EditText codeEdit;
    private TextView sureView;
    private LoadingDialog loadingDialog;
    private String token;

    /**
     * One callback instance serves every join request. It runs after the post started in the
     * confirm handler and relies on loadingDialog having been assigned there.
     */
    private Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String s) {
            handleResponse(s);
        }

        public void handleResponse(String response) {
            Gson gson = new Gson();
            RegisterRequestJson loginResultBean = gson.fromJson(response, RegisterRequestJson.class);
            int code = loginResultBean.getCode();
            // The dialog is closed here and again in onFinished, and both calls close the instance
            // created for this request.
            loadingDialog.close();
            if (code == 200) {
                finish();
                //加入活动的友盟统计
                MobclickAgent.onEvent(getApplicationContext(), "canjiahuodong");
            } else if (code == 1021) {
                // The message goes into a field because showJoinFailedDialog reads it from there
                // instead of taking a parameter.
                joinMessage = loginResultBean.getMessage();
                showJoinFailedDialog();
            } else {
                T.toast(loginResultBean.getMessage());
                finish();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            T.toast("参加失败,请检查网络后重试");
            // Re-enabling lets the user retry after a network failure. The success path either
            // finishes or opens a dialog whose buttons both finish, so it does not re-enable the
            // button.
            sureView.setEnabled(true);
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }
    };
    /**
     * Set only from a 1021 reply, just before showJoinFailedDialog displays it.
     */
    private String joinMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_code);
        setStatusBarColor();//设置状态栏颜色

        codeEdit = (EditText) findViewById(R.id.et_code);
        sureView = (TextView) findViewById(R.id.tv_sure);

        // Read once at creation, so logging in from the dialog below does not change it until this
        // activity is created again.
        token = SPUtil.getString(x.app(), "token");
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString();
                //确定之后,sure按钮不能再被点击了
                sureView.setEnabled(false);
                // A null token means no login is stored, so no request is sent and the login
                // prompt is shown instead.
                if (token == null) {
                    showLoginDialog();
                } else {
                    loadingDialog = new LoadingDialog(AddCodeActivity.this, "参加中...");
                    loadingDialog.show();
                    Map<String, Object> params = new HashMap<>();
                    params.put("aid", code);
                    // The typed text is sent as it is, including an empty string, and the
                    // callback's branch on the reply code decides what happens next. The
                    // identifier from T.getIMEI is passed as the last argument.
                    XUtil.md5Post("/joinactivity", params, callback, T.getIMEI());
                }
            }
        });
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarColor() {
        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.halftransparent));
    }

    /**
     * 显示一个dialog,提示没有登录，请登录
     */
    private void showLoginDialog() {
        // The dialog is non-cancelable, so the user must pick one of the two buttons. The negative
        // button only closes it and leaves this screen open.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("请登陆");
        dialog.setMessage("您尚未登陆,登陆后可以获取更多权限~");
        dialog.setCancelable(false);

        dialog.setPositiveButton("马上去登陆GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opening login does not finish this screen, so the user comes back here
                // afterwards.
                Intent intent = new Intent(AddCodeActivity.this.getApplicationContext(), LoginActivity.class);
                AddCodeActivity.this.startActivity(intent);
            }
        });
        dialog.setNegativeButton("我想再看看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create().show();
    }

    /**
     * 显示报名失败的对话框,内容为joinMessage
     */
    private void showJoinFailedDialog() {
        // Both buttons dismiss the dialog and finish this screen. The positive one only closes,
        // while the negative one first opens SettingActivity.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(joinMessage);
        builder.setTitle("活动报名失败!");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(x.app(), SettingActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }

        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls pair up across onResume and onPause, so the analytics agent
        // times how long this screen is visible under the name addCode.
        MobclickAgent.onPageStart("addCode");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("addCode");
    }
}
