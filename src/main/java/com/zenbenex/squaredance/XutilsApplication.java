/*
 * Startup for the app: onCreate initialises xUtils, creates a data folder on external storage,
 * builds the database configuration, seeds default exercise records when findAll on
 * SportListDBInfo returns null, and starts a background thread that copies two bundled assets into
 * the data folder. The configuration carries an upgrade listener that, when the version rises,
 * empties both exercise tables, deletes files ending in gif from the data folder, seeds the
 * defaults again and copies the assets again.
 */
package com.zenbenex.squaredance;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.db.info.AllSportListDBInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.utils.FileUtil;
import com.zenbenex.squaredance.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class XutilsApplication extends Application {


    /**
     * initSportData appends the default entry to this list and then saves every entry it holds.
     */
    private List<SportInfo> sportInfos = new ArrayList<>();
    private List<SportListDBInfo> sportListRecords;

    /**
     * Built once in onCreate; getDbManager passes it to x.getDb, so it must be assigned before any
     * database access.
     */
    private DbManager.DaoConfig daoConfig;

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // x.Ext.init has to run first, because x.app() and x.getDb below depend on it.
        x.Ext.init(this);
        x.Ext.setDebug(true);

        //数据文件目录
        String path = Environment.getExternalStorageDirectory().getPath() + "/squaredance";
        Log.i("getpath", path);

        final File fs = new File(path);

        //数据库目录
        final File fb = FileUtil.createInternalDirectory(x.app(), "dBfile");

        // mkdirs also creates missing parent folders; its result is ignored, so a failure shows
        // only later, when files are written here.
        if(!fs.exists())
        {
            fs.mkdirs();
        }


        // Raising setDbVersion above the stored version is what makes onUpgrade run, and that
        // handler resets the data instead of migrating it.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("Insaidb")
                .setDbDir(fb)
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                        // Only a rising version resets; an equal or lower version leaves
                        // everything as it is.
                        if (oldVersion < newVersion) {
                            // 执行数据库更新操作
                            try {
                                // Both tables are emptied first so that the seeded rows do not
                                // meet rows left from before.
                                dbManager.delete(AllSportListDBInfo.class);
                                dbManager.delete(SportListDBInfo.class);



                            } catch (DbException e) {
                                e.printStackTrace();
                            }


                            String path = Environment.getExternalStorageDirectory().getPath() + "/squaredance";

                            // Only files whose names end in gif are removed, so the mp4 and png
                            // copied into the same folder stay.
                            clearGifCache(path);


                            initSportData();

                            // copyAssetToFile skips targets that already exist, so only missing
                            // assets are copied again here.
                            copyFileFromAssets();
                        }
                    }
                });

        try {
            // getDbManager opens the database through x.getDb(daoConfig), and that call is where
            // the upgrade listener can run.
            dbManager = ((XutilsApplication) x.app()).getDbManager();
            sportListRecords = dbManager.findAll(SportListDBInfo.class);
            // 首次安装（还没有运动表）时写入默认运动
            if (sportListRecords == null) {
                initSportData();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }


        // The copy runs off the main thread so that writing the video does not hold up startup; an
        // IOException on the png skips the video.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String haveFile2 = Environment.getExternalStorageDirectory() + "/squaredance/" + "share80.png";
                    copyAssetToFile(haveFile2, "share80.png");


                    String haveFile = Environment.getExternalStorageDirectory() + "/squaredance/" + "2017111311260114.mp4";
                    copyAssetToFile(haveFile, "2017111311260114.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private DbManager dbManager;

    /**
     * Each call asks x.getDb for the manager that matches daoConfig; this class keeps no copy of
     * its own.
     */
    public DbManager getDbManager() {
        return x.getDb(daoConfig);
    }


    /**
     * 将assets中的文件拷贝到指定路径，目标文件已存在时不拷贝
     *
     * @throws IOException
     */
    private void copyAssetToFile(String path, String name) throws IOException {
        // An existing file is left alone whatever its size or content.
        File file = new File(path);
        if (file.exists()) {

        } else {
            // createNewFile returns false if the file was created in the meantime; nothing is then
            // copied and no error is raised.
            if (file.createNewFile()) {
                OutputStream myOutput = new FileOutputStream(path);
                try {
                    InputStream myInput = getAssets().open(name);
                    try {
                        // The asset is copied in chunks of up to 1024 bytes until read returns -1;
                        // for example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
                        byte[] buffer = new byte[1024];
                        int length = myInput.read(buffer);
                        while (length > 0) {
                            myOutput.write(buffer, 0, length);
                            length = myInput.read(buffer);
                        }

                        myOutput.flush();
                    } finally {
                        myInput.close();
                    }
                } finally {
                    myOutput.close();
                }
            }

        }
    }


    /**
     * 初始化默认的运动数据
     */
    private void initSportData() {

        SportInfo uinfo22 = new SportInfo(81, "081广场Style", 1, 1800, 150, "https://media.example:830//Resources/action/2017110917434962.jpg", "https://media.example:830//Resources/action/2017111311260114.mp4", "全身", " ", "立即下载", 0);

        sportInfos.add(uinfo22);

        // Each entry fills two records from the same SportInfo values; only the AllSportListDBInfo
        // record also gets the button text and keyPlace.
        for(SportInfo sportInfo : sportInfos){

            try {
                SportListDBInfo listDBInfo = new SportListDBInfo();
                listDBInfo.setId(sportInfo.getId());
                listDBInfo.setName(sportInfo.getName());
                listDBInfo.setGif(sportInfo.getGif());
                listDBInfo.setInterval(sportInfo.getInterval());
                listDBInfo.setNum(sportInfo.getNum());
                listDBInfo.setPlace(sportInfo.getPlace());
                listDBInfo.setPng(sportInfo.getPng());
                listDBInfo.setProfiles(sportInfo.getProfiles());
                listDBInfo.setType(sportInfo.getType());


                AllSportListDBInfo allSportListDBInfo = new AllSportListDBInfo();
                allSportListDBInfo.setId(sportInfo.getId());
                allSportListDBInfo.setName(sportInfo.getName());
                allSportListDBInfo.setGif(sportInfo.getGif());
                allSportListDBInfo.setInterval(sportInfo.getInterval());
                allSportListDBInfo.setNum(sportInfo.getNum());
                allSportListDBInfo.setPlace(sportInfo.getPlace());
                allSportListDBInfo.setPng(sportInfo.getPng());
                allSportListDBInfo.setProfiles(sportInfo.getProfiles());
                allSportListDBInfo.setType(sportInfo.getType());
                allSportListDBInfo.setBt_text(sportInfo.getBt_text());
                // keyPlace "26" and the sportId preference 26 are written together, so the stored
                // preference matches the seeded record.
                allSportListDBInfo.setKeyPlace("26");
                SPUtil.put(XutilsApplication.this,"sportId",26);
                // A DbException from either save is caught for that entry alone, so the remaining
                // entries are still tried and a save that already succeeded is not undone.
                dbManager.save(allSportListDBInfo);
                dbManager.save(listDBInfo);

                List<SportListDBInfo> sportListDBInfos = dbManager.findAll(SportListDBInfo.class);


                if (sportListDBInfos != null) {
                    sportListDBInfos.size();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * 清理GIF图片文件夹
     */
    public void clearGifCache(String path) {
        String[] names = path.split("/");
        String decame = names[names.length-1];
        File fe = new File(path);
        // listFiles returns null when the path is not a readable directory, and files.length then
        // throws NullPointerException.
        File[] files = fe.listFiles();
        for(int i=0;i<files.length;i++){
            File f = files[i];
            String str = f.getName();
            // endsWith compares the raw name with case: "a.gif" and "xgif" both match, while
            // "A.GIF" is kept.
            if(str.endsWith("gif")){ // 只处理当前文件夹中(不包含子文件夹)的文件
                f.delete();
            }
        }
    }



    /**
     * 从assets目录下拷贝文件
     */
    private void copyFileFromAssets() {
        // Copies the same two assets as the startup thread, but the video first and on the calling
        // thread; an IOException on the video skips the png.
        try {
            String haveFile = Environment.getExternalStorageDirectory() + "/squaredance/" + "2017111311260114.mp4";
            copyAssetToFile(haveFile, "2017111311260114.mp4");


            String haveFile2 = Environment.getExternalStorageDirectory() + "/squaredance/" + "share80.png";
            copyAssetToFile(haveFile2, "share80.png");
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


}
