/*
 * Shows a bottom-anchored dialog with a grid of strings and copies the tapped string into a
 * caller's TextView. Call getString first, because it supplies the items and attaches the adapter
 * that reads them. Then call showItem to install the click listener. The one-argument showItem
 * closes the dialog right away. The two-argument one posts the chosen text to /JoinClub and leaves
 * closing to the MyCallBack reply handler.
 */
package com.zenbenex.squaredance.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.ClubAdminActivity;
import com.zenbenex.squaredance.bean.ClubProfileJson;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class EditDialog extends Dialog{

    private Context context;

    private GridView gv_dialog;


    protected EditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public EditDialog(Context context) {
        super(context, R.style.EditDialog);
        View view = View.inflate(context, R.layout.dialog_edit, null);
        gv_dialog = (GridView) view.findViewById(R.id.gv_dialog);
        setContentView(view);
        Window window=getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity= Gravity.BOTTOM;
        setCanceledOnTouchOutside(true);
    }
    private String[] items;
    public void getString(String[] items){
        this.items = items;
        // The adapter reads items on every call, so a later getString call swaps the grid
        // contents.
        gv_dialog.setAdapter(Myadapter);
    }
    public void showItem(final TextView outtextView){
        gv_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("position",position+"");
                // getChildAt indexes only the visible children, so the adapter position is shifted
                // by the first visible one: position 7 with first visible 4 gives child 3. The
                // cast requires the item layout's root to be the TextView itself.
                TextView waXi = (TextView) gv_dialog.getChildAt(position- gv_dialog.getFirstVisiblePosition());
                String trim = waXi.getText().toString();
                Log.i("position",trim);
                outtextView.setText(trim);
                dismiss();
            }
        });
    }
    /**
     * Unlike the one-argument form, this does not dismiss on tap; the dialog stays open until
     * MyCallBack reaches onSuccess or onError.
     */
    public void showItem(final TextView outtextView, final Context context){
        gv_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("position",position+"");
                TextView waXi = (TextView) gv_dialog.getChildAt(position- gv_dialog.getFirstVisiblePosition());
                String trim = waXi.getText().toString();
                Log.i("position",trim);
                outtextView.setText(trim);

                Map<String,Object> map = new HashMap<>();
                // The club ID and company admin name are read through SPUtil under these keys; the
                // tapped text is sent as the department.
                map.put("code", SPUtil.getString(x.app(),"ClubID"));
                map.put("company",SPUtil.getString(x.app(),"CompanyAdminName"));
                map.put("department",trim);//部门class
                // The IMEI from T goes along with the request, and the reply is routed to a
                // MyCallBack holding the context passed to showItem.
                XUtil.md5Post("/JoinClub", map, new MyCallBack(context), T.getIMEI());

            }
        });
    }

    private BaseAdapter Myadapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Both branches yield items.length.
            return items.length == 0 ? 0 : items.length;
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = items[position];
            // Only a fresh row is inflated and given a holder; a recycled convertView already
            // carries its holder as its tag.
            if (convertView == null){
                convertView = View.inflate(getContext(), R.layout.dialog_edit_item,null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv_dialog_edit.setText(items[position]);

            return convertView;
        }
    };

    /**
     * The constructor stores the holder as the view's tag, so creating it is enough and the caller
     * need not keep the reference.
     */
    private static class ViewHolder{
        private TextView tv_dialog_edit;

        public ViewHolder(View view){
            tv_dialog_edit = (TextView) view.findViewById(R.id.tv_dialog_edit);
            view.setTag(this);
        }
    }
    /**
     * Dismisses the dialog on success, error and cancel alike; a non-200 code also toasts the
     * server's message, and an error toasts a fixed connection-lost text.
     */
    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Log.i("sendData", result);
            ClubProfileJson clubProfileJson = new Gson().fromJson(result,ClubProfileJson.class);
            if (clubProfileJson.getCode() == 200){
                dismiss();
            }else {
                dismiss();
                T.toast(clubProfileJson.getMessage());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dismiss();
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            dismiss();
        }

        @Override
        public void onFinished() {

        }
    };
    /**
     * context must be a ClubAdminActivity, because a successful reply casts it to reload the user
     * list. Errors dismiss the dialog and show a toast; cancellations do nothing and leave the dialog open.
     */
    public class MyCallBack implements Callback.CommonCallback<String>{
        private Context context;
        public MyCallBack(Context context){
            this.context = context;
        }
        @Override
        public void onSuccess(String result) {
            Log.i("sendData", result);
            // Both branches dismiss; only a non-200 code shows the server's message.
            ClubProfileJson clubProfileJson = new Gson().fromJson(result,ClubProfileJson.class);
            if (clubProfileJson.getCode() == 200){
                ((ClubAdminActivity)context).loadUserList();
                dismiss();
            }else {
                dismiss();
                T.toast(clubProfileJson.getMessage());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dismiss();
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
