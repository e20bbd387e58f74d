// Stand-in for the mirko date picker (not served by a registry): called members only, see the class comment.
package mirko.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Stand-in for the mirko date picker, mirko.android.datetimepicker.date.DatePickerDialog
 * (not served by any registry): newInstance(...) creates it, OnDateSetListener.onDateSet(...) receives the date.
 * 一个 DialogFragment，显示系统的 android.app.DatePickerDialog，把选中的日期（月份从 0 起）交给监听。
 */
public class DatePickerDialog extends DialogFragment {

    /** 日期选定 */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    /** 建好对话框，不用 Context（可在字段初始化时调用） */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.onDateSet(DatePickerDialog.this, y, m, d);
                }
            }
        }, year, monthOfYear, dayOfMonth);
    }
}
