package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbenex.squaredance.activity.AddIDActivity;
import com.zenbenex.squaredance.activity.ClubAdminActivity;
import com.zenbenex.squaredance.activity.ClubDeletePersonActivity;
import com.zenbenex.squaredance.activity.FirstAddIDActivity;
import com.zenbenex.squaredance.activity.FirstAddIdWiatActivity;
import com.zenbenex.squaredance.activity.PersonManagementActivity;
import com.zenbenex.squaredance.activity.SettingActivity;
import com.zenbenex.squaredance.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

/** Club jobs; the phone is of common height so the member list below the club card has room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ClubJobsTest extends ServerTestBase {

    private static final String ADMIN = "13900000012", MEMBER = "13900000013", PENDING = "13900000014";
    private static final String PWD = "123456";

    /** Me tab → the row's screen (俱乐部 asks /login first when a club is stored). */
    private static Activity fromMe(Activity main, int row, Class<?> screen) throws Exception {
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_bottom_rg)).getChildAt(2)).performClick();
        Phone.idle(300);
        main.findViewById(row).performClick();
        return Phone.open(started(screen));
    }

    /** The club screen once /GetUserList has filled it. */
    private static Activity clubAdmin(Activity main) throws Exception {
        final Activity club = fromMe(main, R.id.rl_clubset, ClubAdminActivity.class);
        assertTrue(Phone.waitFor(() -> list(club).getExpandableListAdapter() != null));
        return club;
    }

    private static ExpandableListView list(Activity club) {
        return (ExpandableListView) club.findViewById(R.id.expandlistview_clubadmin);
    }

    /** Expands every department and scrolls the member list to the row showing this name. */
    private static View row(Activity club, String name) throws Exception {
        ExpandableListView list = list(club);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            Phone.idle(100);
            View v = list.getChildAt(p - list.getFirstVisiblePosition());
            if (texts(v).contains(name + "|")) {
                return v;
            }
        }
        throw new AssertionError(name + " not in " + Phone.describe(club));
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Types the club ID and taps 确定 (the button is off for 2 s after a tap). */
    private static void enterId(Activity a, int input, int sure, String id) throws Exception {
        Phone.idle(2100);
        ((EditText) a.findViewById(input)).setText(id);
        a.findViewById(sure).performClick();
    }

    private static boolean toasted(final String text) throws Exception {
        return Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Ticks the pending request rows of this name or phone only. */
    private static void pick(ListView list, String who) {
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkbox_personnelmanagement_list_select);
            if (box != null) {
                box.setChecked(texts(list.getChildAt(i)).contains(who + "|"));
            }
        }
    }

    private String club(String phone, String key) {
        return String.valueOf(server.profile(phone).get(key));
    }

    @Test
    public void joinClubById() throws Exception {
        Activity first = fromMe(logIn("13800000031", PWD), R.id.rl_clubset, FirstAddIDActivity.class);
        enterId(first, R.id.et_firstadd_id, R.id.tv_firstaddid_sure, "99");
        assertTrue(toasted("俱乐部ID不正确"));
        enterId(first, R.id.et_firstadd_id, R.id.tv_firstaddid_sure, "12");
        Activity wait = Phone.open(started(FirstAddIdWiatActivity.class));
        assertEquals("阳光舞蹈队", text(wait, R.id.tv_firstaddwait_company));
        assertEquals("00012", text(wait, R.id.tv_firstaddwait_clubid));
        assertEquals("12", club("13800000031", "code"));
        assertEquals("0", club("13800000031", "isreview"));
    }

    @Test
    public void joinThroughAddId() throws Exception {
        Activity main = logIn(MEMBER, PWD);
        Activity club = clubAdmin(main);
        club.findViewById(R.id.linlayout_clubadmin_inputid).performClick();
        Activity add = Phone.open(started(AddIDActivity.class));
        enterId(add, R.id.et_id, R.id.tv_id_sure, "12345678901");
        assertTrue(toasted("请输入正确的俱乐部ID"));
        ShadowToast.reset();
        enterId(add, R.id.et_id, R.id.tv_id_sure, "99");
        assertTrue(toasted("请输入正确的俱乐部ID"));
        enterId(add, R.id.et_id, R.id.tv_id_sure, "27");
        assertTrue(Phone.waitFor(add::isFinishing));
        returnResult(add, club);
        Activity wait = Phone.open(started(FirstAddIdWiatActivity.class));
        assertEquals("00027", text(wait, R.id.tv_firstaddwait_clubid));
        assertEquals("27", club(MEMBER, "code"));

        Activity settings = fromMe(main, R.id.rl_setting, SettingActivity.class);
        settings.findViewById(R.id.tv_id_gs).performClick();
        add = Phone.open(started(AddIDActivity.class));
        enterId(add, R.id.et_id, R.id.tv_id_sure, "12");
        assertTrue(Phone.waitFor(add::isFinishing));
        returnResult(add, settings);
        assertEquals("12", club(MEMBER, "code"));
        assertEquals("12", SPUtil.getString(RuntimeEnvironment.getApplication(), "ClubID"));
    }

    @Test
    public void cancelPendingRequest() throws Exception {
        Activity wait = fromMe(logIn(PENDING, PWD), R.id.rl_clubset, FirstAddIdWiatActivity.class);
        wait.findViewById(R.id.tv_firstaddwaitid_sure).performClick();
        assertTrue(Phone.waitFor(wait::isFinishing));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", SPUtil.getString(RuntimeEnvironment.getApplication(), "ClubID"));
        assertEquals("0", club(PENDING, "code"));
    }

    @Test
    public void adminSeesMembersAndEditsProfile() throws Exception {
        Activity main = logIn(ADMIN, PWD);
        Activity club = clubAdmin(main);
        assertEquals(4, list(club).getExpandableListAdapter().getGroupCount());   // 管理员, 一部, 二部, 三部
        assertEquals("俱乐部总人数  2", text(club, R.id.tv_clubadmin_personcount));
        assertEquals("1", text(club, R.id.tv_clubadmin_departperson_count));      // WangFang waits
        row(club, "ZhangMei");

        EditText profile = (EditText) club.findViewById(R.id.editvtext_clubadmin);
        club.findViewById(R.id.btn_clubadmin_edit).performClick();
        profile.setText("早上 七点");
        club.findViewById(R.id.btn_clubadmin_save).performClick();
        assertEquals("输入内容不能有空格", ShadowToast.getTextOfLatestToast());
        profile.setText(new String(new char[85]).replace('\0', '舞'));
        assertEquals("输入不得超过80个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(80, profile.getText().length());
        profile.setText("每天早上七点在广场集合");
        Phone.idle(3100);
        club.findViewById(R.id.btn_clubadmin_save).performClick();
        assertTrue(toasted("保存成功"));

        final Activity again = clubAdmin(main);
        assertTrue(Phone.waitFor(() -> "每天早上七点在广场集合".equals(text(again, R.id.editvtext_clubadmin))));
    }

    @Test
    public void reviewRequests() throws Exception {
        Activity first = fromMe(logIn("13800000032", PWD), R.id.rl_clubset, FirstAddIDActivity.class);
        enterId(first, R.id.et_firstadd_id, R.id.tv_firstaddid_sure, "12");
        started(FirstAddIdWiatActivity.class);

        Activity club = clubAdmin(logIn(ADMIN, PWD));
        club.findViewById(R.id.linlayout_clubadmin_newpersonnel).performClick();
        Activity manage = Phone.open(started(PersonManagementActivity.class));
        ListView list = (ListView) manage.findViewById(R.id.xlistview_personnelmanagement);
        Phone.idle(200);
        pick(list, "WangFang");
        manage.findViewById(R.id.tv_personnelmanagement_accept).performClick();
        assertTrue(toasted("审核成功"));
        pick(list, "13800000032");
        manage.findViewById(R.id.tv_personnelmanagement_refuse).performClick();
        assertTrue(toasted("删除成功"));
        assertEquals("0", club("13800000032", "code"));

        Activity member = clubAdmin(logIn(PENDING, PWD));
        assertEquals(View.GONE, member.findViewById(R.id.tv_clubadmin_delete_deptperson).getVisibility());
        row(member, "WangFang");
    }

    @Test
    public void removeMembers() throws Exception {
        Activity club = clubAdmin(logIn(ADMIN, PWD));
        ((CheckBox) row(club, "ZhangMei").findViewById(R.id.img_item_clubchild_select)).performClick();
        club.findViewById(R.id.tv_clubadmin_delete_deptperson).performClick();
        Activity confirm = Phone.open(started(ClubDeletePersonActivity.class));
        confirm.findViewById(R.id.club_deleteperson_del).performClick();
        returnResult(confirm, club);
        assertTrue(toasted("删除成功"));
        assertEquals("0", club(MEMBER, "code"));
    }

    @Test
    public void changeDepartment() throws Exception {
        Activity club = clubAdmin(logIn(MEMBER, PWD));
        row(club, "ZhangMei").findViewById(R.id.tv_clubadmin_me_department).performClick();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog) != null));
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog);
        Phone.idle(200);
        assertEquals("三部", grid.getItemAtPosition(2));
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        assertTrue(Phone.waitFor(() -> "三部".equals(club(MEMBER, "department"))));
        Phone.idle(1000);   // the list is asked for again
        assertTrue(texts(row(club, "ZhangMei")).contains("|三部|"));
    }

    @Test
    public void shareClubId() throws Exception {
        Activity club = clubAdmin(logIn(ADMIN, PWD));
        club.findViewById(R.id.rl_clubadmin_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);   // 微信好友
        Phone.idle(200);
        assertEquals("分享成功", ShadowLog.getLogsForTag("share").get(0).msg);
    }
}
