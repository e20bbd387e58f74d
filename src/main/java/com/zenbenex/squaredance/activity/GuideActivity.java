/*
 * Runs the first-launch guide: a two-page image pager whose last page reveals register and login
 * entries. Before the pager is shown, onCreate stores a default sport id and name in SPUtil if
 * none is set, and reads the sport table through the xUtils DbManager. It also creates a
 * squaredance folder on external storage and copies a bundled video asset into it. If the table
 * query yields null, insertDefaultSport writes one built-in sport into both sport tables. Each
 * button starts the login or register screen and finishes the guide.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.bean.SportJsonInfo;
import com.zenbenex.squaredance.db.info.AllSportListDBInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class GuideActivity extends Activity implements View.OnClickListener {


    /**
     * 引导页
     */
    private ViewPager viewPager;

    private Button registerButton, loginButton;
    private TextView loginTextView;
    private DbManager db;
    private List<SportListDBInfo> list;
    /**
     * Boxed so that toString can serve as keyPlace in insertDefaultSport.
     */
    private Integer sportId;
    private List<SportInfo> defaultdata = new ArrayList<>();
    private String sportName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // A stored id of 0 is treated as unset.
        sportId = SPUtil.getInt(x.app(), "sportId");
        sportName = SPUtil.getString(x.app(), "sportname");
        // 26 becomes both the saved preference and the keyPlace written by insertDefaultSport.
        if (sportId == 0) {   // 设置默认id，进入默认运动
            sportId = 26;
            SPUtil.put(this, "sportId", sportId);
        }
        // The default name is used only when no name was stored.
        if (sportName == null) {
            sportName = "广场Style";
            SPUtil.put(this, "sportname", sportName);
        }

        viewPager = (ViewPager) findViewById(R.id.guide_vp);

        registerButton = (Button) findViewById(R.id.guide_btn);
        loginButton = (Button) findViewById(R.id.guide_dl);
        loginTextView = (TextView) findViewById(R.id.guide_tv);
        loginTextView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        try {

            db = ((XutilsApplication) x.app()).getDbManager();
            // If the query throws, list stays null, so the default sport is inserted below; an
            // empty list does not trigger the insert.
            list = db.findAll(SportListDBInfo.class);


        } catch (DbException e) {
            e.printStackTrace();
        }


        String getpath = Environment.getExternalStorageDirectory().getPath() + "/squaredance";
        Log.i("getpath", getpath);
        File file1 = new File(getpath);
        if (!file1.exists()) {
            // Must exist before copyAsset writes into it, since FileOutputStream does not create
            // parent directories.
            file1.mkdirs();
        }

        viewPager.setAdapter(guidePagerAdapter);
        viewPager.setOnPageChangeListener(pageListener);

        // Called by hand so the buttons' visibility matches page 0 before any swipe happens.
        pageListener.onPageSelected(0);

        try {
            // The destination name matches the asset name and the file name at the end of the
            // default sport's video URL.
            String srcPath = Environment.getExternalStorageDirectory() + "/squaredance/2017111311260114.mp4";
            String fileName = "2017111311260114.mp4";
            copyAsset(srcPath, fileName);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the DB lookup above; db stays null if getDbManager failed.
        if (list == null) {
            insertDefaultSport();
        }

    }

    private void insertDefaultSport() {

        // One hard-coded sport, saved the same way as entries from the server list.
        SportInfo sportInfo = new SportInfo(81, "081广场Style", 1, 1800, 150, "https://sport-media.example:830//Resources/action/2017110917434962.jpg", "https://sport-media.example:830//Resources/action/2017111311260114.mp4", "全身", " ", "立即下载", 0);
        defaultdata.add(sportInfo);
        for (SportInfo sportInfo1 : defaultdata) {
            try {
                SportListDBInfo info = new SportListDBInfo();
                info.setId(sportInfo1.getId());
                info.setName(sportInfo1.getName());

                info.setGif(sportInfo1.getGif());
                info.setInterval(sportInfo1.getInterval());
                info.setNum(sportInfo1.getNum());
                info.setPlace(sportInfo1.getPlace());
                info.setPng(sportInfo1.getPng());
                info.setProfiles(sportInfo1.getProfiles());
                info.setType(sportInfo1.getType());

                // The second table also stores the button text and a keyPlace, here taken from the
                // current sportId.
                AllSportListDBInfo info2 = new AllSportListDBInfo();
                info2.setId(sportInfo1.getId());
                info2.setName(sportInfo1.getName());
                info2.setGif(sportInfo1.getGif());
                info2.setInterval(sportInfo1.getInterval());
                info2.setNum(sportInfo1.getNum());
                info2.setPlace(sportInfo1.getPlace());
                info2.setPng(sportInfo1.getPng());
                info2.setProfiles(sportInfo1.getProfiles());
                info2.setType(sportInfo1.getType());
                info2.setBt_text(sportInfo1.getBt_text());
                info2.setKeyPlace(sportId.toString());

                // If the first save throws, the catch skips the second save for that entry.
                db.save(info2);
                db.save(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestMovements() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", "19");
        XUtil.md5Post("/GetMovementlist", params, sportCallback, T.getIMEI());
    }

    /**
     * 发送网络请求的回调监听
     */
    private Callback.CommonCallback<String> sportCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleSportList(result);
        }

        public void handleSportList(String result) {

            /**
             * 判断状态码，200 请求成功，其他代码表示异常
             */
            Log.i("testResult", result);
            SportJsonInfo sportJsonInfo = new Gson().fromJson(result, SportJsonInfo.class);
            if (sportJsonInfo.getCode() == 200) {
                /** 运动列表请求成功 */
                defaultdata = sportJsonInfo.getSportDataInfo().getSportresult();
                for (SportInfo sportInfo : defaultdata) {
                    try {
                        SportListDBInfo info = new SportListDBInfo();
                        info.setId(sportInfo.getId());
                        info.setName(sportInfo.getName());

                        info.setGif(sportInfo.getGif());
                        info.setInterval(sportInfo.getInterval());
                        info.setNum(sportInfo.getNum());
                        info.setPlace(sportInfo.getPlace());
                        info.setPng(sportInfo.getPng());
                        info.setProfiles(sportInfo.getProfiles());
                        info.setType(sportInfo.getType());

                        AllSportListDBInfo info2 = new AllSportListDBInfo();
                        info2.setId(sportInfo.getId());
                        info2.setName(sportInfo.getName());
                        info2.setGif(sportInfo.getGif());
                        info2.setInterval(sportInfo.getInterval());
                        info2.setNum(sportInfo.getNum());
                        info2.setPlace(sportInfo.getPlace());
                        info2.setPng(sportInfo.getPng());
                        info2.setProfiles(sportInfo.getProfiles());
                        info2.setType(sportInfo.getType());
                        info2.setBt_text(sportInfo.getBt_text());
                        info2.setKeyPlace("26");

                        db.save(info2);
                        db.save(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * 读取文件
     */
    public static String readFile(File file) {
        // Lines are joined without separators; on any exception the stack trace is printed and
        // whatever was read so far is returned.
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text.toString();
    }

    /**
     * 复制assets下的资源到SD卡
     *
     * @param srcPath
     * @param fileName
     * @throws IOException
     */
    private void copyAsset(String srcPath, String fileName)
            throws IOException {

        // The destination is created or truncated before the asset is opened, so a failed asset
        // open still leaves the file created or truncated.
        OutputStream myOutput = new FileOutputStream(srcPath);
        InputStream myInput = null;
        try {
        myInput = getAssets().open(fileName);
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        } finally {
            // Nested finally blocks close the input first and still close the output if that close
            // throws.
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } finally {
                myOutput.close();
            }
        }

    }


    /**
     * Two pages, so page index 1 is the last and shows the buttons.
     */
    int[] mGuideImages = new int[]{R.drawable.lead_one, R.drawable.lead_two};


    private ViewPager.OnPageChangeListener pageListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // On the last page all three entry views are shown; on any earlier page they are
            // hidden.
            if (position == guidePagerAdapter.getCount() - 1) {

                registerButton.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                loginTextView.setVisibility(View.VISIBLE);
            }
            else{
                registerButton.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                loginTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private PagerAdapter guidePagerAdapter =new PagerAdapter() {
        @Override
        public int getCount() {
            // The null check keeps getCount at 0 if the image array was never set.
            return mGuideImages==null?0:mGuideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so identity comparison is enough.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView=new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches each guide image to fill the page; Glide loads it asynchronously.
            Glide.with(GuideActivity.this).load(mGuideImages[position]).into(imageView);
            container.addView(imageView);
            return imageView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added to the container.
            container.removeView((View) object);
        }

    };

    private void onEnterClick(View view) {
        enterMainActivity();
    }


    private void enterMainActivity() {

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {

        // Both the text link and the login button open LoginActivity; every branch finishes the
        // guide so Back does not return to it.
        switch (v.getId()) {
            case R.id.guide_tv:
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.guide_btn:
                startActivity(new Intent(GuideActivity.this, RegisterActivity.class));
                finish();
                break;
            case R.id.guide_dl:
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics time the guide screen.
        MobclickAgent.onPageStart("Guide");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Guide");
    }
}
