/*
 * Builds and sends the app's HTTP requests through xUtils and supplies the local database
 * configuration. Most POST helpers follow one path: add a timestamp to the caller's map, sign the
 * sorted key-value pairs with the app secret, pick the base URL (the stored "ChangeUrl" preference
 * if set, otherwise the R.string.url resource), then post with the stored "token" and a
 * caller-given key as headers. The signing variants differ in which extra keys join the signature
 * and how the body is sent (form, multipart file or JSON). Download helpers save a URL's last path
 * segment into a directory, and the remaining helpers check storage, resolve the base URL and XOR
 * a string.
 */
package com.zenbenex.squaredance.utils;

import android.os.Environment;
import android.util.Log;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.constant.ConfigConstant;
import com.zenbenex.squaredance.inteface.MyProgressCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XUtil {

    public static final String TAG = "GameUpdater";

    /**
     * Lazily built shared config; stays null until the first getDaoConfig call, after which every
     * caller gets the same object.
     */
    static DbManager.DaoConfig daoConfig;
    public static DbManager.DaoConfig getDaoConfig() {
        // The directory is computed on every call but only used the first time, when the config is
        // created.
        File dir = new File(Environment.getExternalStorageDirectory().getPath());
        // Only the first call builds the config, so later changes to storage paths do not affect
        // it.
        if(daoConfig == null) {
            // Database "sport.db" sits in the root of external storage at schema version 1; the
            // upgrade listener is empty, so raising the version would run no migration.
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("sport.db")
                    .setDbDir(dir)
                    .setDbVersion(1)
                    .setAllowTransaction(true)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int i, int i1) {
                        }
                    });
        }
        return daoConfig;
    }

    /**
     * Non-static inner class, so an XUtil instance is needed to create it; all four callbacks are
     * empty and only have an effect when a subclass overrides them.
     */
    public class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType> {
        /**
         * 结果加载成功时的回调
         * @param result
         */
        @Override
        public void onSuccess(ResultType result) {
            // 结果加载成功时的回调
        }

        /**
         * 失败的回调
         * @param ex
         * @param isOnCallback
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // 失败的回调，可以显示提示信息
        }

        /**
         * 请求取消时的回调
         * @param cex
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // 请求取消时的回调
        }

        /**
         * 结束请求调用，如果onSuccess和onError都调用，最后会调用此函数
         */
        @Override
        public void onFinished() {
            // 结束请求调用
        }
    }

    /**
     * 带参数的post请求
     * @param url
     * @param param
     * @param callback
     * @param <T>
     * @return cancelable 取消引用可以达到将请求取消的目的
     */
    public static <T> Callback.Cancelable Post(String url, Map<String, Object> param, Callback.CommonCallback<T> callback) {
        // Every map entry becomes a request parameter; a null map simply sends a POST with none.
        RequestParams params = new RequestParams(url);
        if(param != null) {
            for(Map.Entry<String, Object> entry : param.entrySet()) {
                // 获取map的实体对象
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // The returned Cancelable is the caller's only handle for stopping the request.
        return x.http().post(params, callback);
    }


    /**
     * 带参数的post请求
     * @param url
     * @param param
     * @param <T>
     * @return cancelable 取消引用可以达到将请求取消的目的
     */
    public static <T> Callback.Cancelable md5Post(String url, Map<String, Object> param, Callback.CommonCallback<T> callback, String token2) {
        // Collects one "key+value" string per map entry, later sorted and joined to form the
        // signed text.
        List<String> stringList = new ArrayList<>();
        //这个是当前日期时间与服务器时间的差
        java.util.Date date=new java.util.Date(System.currentTimeMillis());
        // The stored offset in milliseconds is added to the device clock so the timestamp follows
        // server time; an offset of 5000 moves it five seconds ahead.
        long getServerTime =  SPUtil.getLong(x.app(), "ServerTime") ;
        //生成时间
        java.util.Date dateTime=new java.util.Date(date.getTime()+getServerTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Gives a 14-digit timestamp in the device's default time zone.
        String strTime = simpleDateFormat.format(dateTime);
        Log.i("gettime", getServerTime + "");
        //token
        String token = SPUtil.getString(x.app(), "token");

        //时间戳key和时间加进去
        param.put("timestamp", strTime);
        //参数生成对应的字符串
        if(param != null) {
            // Runs after "timestamp" has been put into the map, so the timestamp is part of the
            // signature and is also sent as a parameter; the caller's map is changed by this call.
            for(Map.Entry entry: param.entrySet()) {
                // Key and value are joined with nothing between them, so key "id" with value 7
                // gives "id7".
                String s = entry.getKey() + "" + entry.getValue();
                stringList.add(s);
            }
        }
        String[] a = new String[]{};
        String[] as = stringList.toArray(a);
        // Case-insensitive order makes "a1" sort before "B2", whereas natural String order would
        // put "B2" first because uppercase letters have lower code points.
        Arrays.sort(as, String.CASE_INSENSITIVE_ORDER);
        String str = "";
        for(int i = 0; i < as.length; i++){
            str += as[i];
        }
        // The secret goes in front of the sorted pairs, so the text hashed is secret +
        // "a1B2timestamp…" for that example.
        String md5Value = ConfigConstant.app_secret + str ;

        // Util.getMd5's result is uppercased, and that uppercase string is what appears in the
        // query, the form parameters and the log.
        String getMd5Value = Util.getMd5(md5Value).toUpperCase();
        String oldUrl = x.app().getResources().getString(R.string.url);
        String newUrl = SPUtil.getString(x.app(),"ChangeUrl");
        // An empty stored value counts as unset, the same as null.
        if (newUrl == null || "".equals(newUrl)){
            newUrl = oldUrl;
        }
        // The signature travels twice, in the query string here and as a form parameter below,
        // together with version and os in the query.
        RequestParams params = new RequestParams(newUrl + url + "?v="+ConfigConstant.VERSION+"&os="+ConfigConstant.os+"&sign="+getMd5Value);

        Log.i("newUrl", newUrl+url);
        if(param != null) {
            for(Map.Entry<String, Object> entry : param.entrySet()) {
                 //循环遍历map
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        params.addParameter("sign",getMd5Value);
        // The stored login token and the caller's token2 go in separate headers; neither is part
        // of the signature.
        params.addHeader("Authorization",token);
        //添加头的准备
        params.addHeader("Authorization-Key",token2);
        Log.i("md5Value", getMd5Value);
        return x.http().post(params, callback);
    }

    /**
     * 图片上传
     * @param url
     * @param param
     * @param callback
     * @param token2
     * @param filename
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable md5Postimg(String url, Map<String, Object> param, Callback.CommonCallback<T> callback, String token2,String filename) {
        // Signs and posts like md5Post, then attaches one image file as a multipart part.
        List<String> stringList = new ArrayList<>();
        //这个是当前日期时间与服务器时间的差
        java.util.Date date=new java.util.Date(System.currentTimeMillis());
        long getServerTime =  SPUtil.getLong(x.app(), "ServerTime") ;
        //生成时间
        java.util.Date dateTime=new java.util.Date(date.getTime()+getServerTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strTime = simpleDateFormat.format(dateTime);
        Log.i("gettime", getServerTime + "");
        //token
        String token = SPUtil.getString(x.app(), "token");

        //时间戳key和时间加进去
        param.put("timestamp", strTime);
        //参数生成对应的字符串
        if(param != null) {
            for(Map.Entry entry: param.entrySet()) {
                String s = entry.getKey() + "" + entry.getValue();
                stringList.add(s);
            }
        }
        String[] a = new String[]{};
        String[] as = stringList.toArray(a);
        Arrays.sort(as, String.CASE_INSENSITIVE_ORDER);
        String str = "";
        for(int i = 0; i < as.length; i++){
            str += as[i];
        }
        String md5Value = ConfigConstant.app_secret + str ;

        // The signature covers only the map entries and timestamp; the file's bytes take no part
        // in it.
        String getMd5Value = Util.getMd5(md5Value).toUpperCase();
        String oldUrl = x.app().getResources().getString(R.string.url);
        String newUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if (newUrl == null || "".equals(newUrl)){
            newUrl = oldUrl;
        }
        RequestParams params = new RequestParams(newUrl + url + "?v="+ConfigConstant.VERSION+"&os="+ConfigConstant.os+"&sign="+getMd5Value);

        Log.i("newUrl", newUrl+url);
        if(param != null) {
            for(Map.Entry<String, Object> entry : param.entrySet()) {
                //循环遍历map
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // Multipart must be on before the file part is added so the image is sent as form-data
        // rather than URL-encoded.
        params.setMultipart(true);
        File file = new File(filename);
        Log.i("filename",file.getName());
        // The part is named after the file itself, so "/sdcard/a/face.png" is sent under the name
        // "face.png", with ".jpg" passed as the content-type argument.
        params.addBodyParameter(file.getName(),file,".jpg");
        params.addParameter("sign",getMd5Value);
        params.addHeader("Authorization",token);
        //添加头的准备
        params.addHeader("Authorization-Key",token2);
        Log.i("md5Value", getMd5Value);
        return x.http().post(params, callback);
    }

    /**
     * @param url
     * @param param
     * @param callback
     * @param token2
     * @param strings
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable md5Postphone(String url, Map<String, Object> param, Callback.CommonCallback<T> callback, String token2, ArrayList<String> strings) {
        // Signs and sends the map exactly like md5Post, with the same query string, sign parameter
        // and headers.
        List<String> stringList = new ArrayList<>();
        //这个是当前日期时间与服务器时间的差
        java.util.Date date=new java.util.Date(System.currentTimeMillis());
        long getServerTime =  SPUtil.getLong(x.app(), "ServerTime") ;
        //生成时间
        java.util.Date dateTime=new java.util.Date(date.getTime()+getServerTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strTime = simpleDateFormat.format(dateTime);
        Log.i("gettime", getServerTime + "");
        //token
        String token = SPUtil.getString(x.app(), "token");

        //时间戳key和时间加进去
        param.put("timestamp", strTime);
        //参数生成对应的字符串
        if(param != null) {
            for(Map.Entry entry: param.entrySet()) {
                String s = entry.getKey() + "" + entry.getValue();
                stringList.add(s);
            }
        }
        String[] a = new String[]{};
        String[] as = stringList.toArray(a);
        Arrays.sort(as, String.CASE_INSENSITIVE_ORDER);
        String str = "";
        for(int i = 0; i < as.length; i++){
            str += as[i];
        }
        String md5Value = ConfigConstant.app_secret + str ;

        // Same signature rule as md5Post: app secret, then the case-insensitively sorted key+value
        // pairs, hashed and uppercased.
        String getMd5Value = Util.getMd5(md5Value).toUpperCase();
        String oldUrl = x.app().getResources().getString(R.string.url);
        String newUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if (newUrl == null || "".equals(newUrl)){
            newUrl = oldUrl;
        }
        RequestParams params = new RequestParams(newUrl + url + "?v="+ConfigConstant.VERSION+"&os="+ConfigConstant.os+"&sign="+getMd5Value);

        Log.i("newUrl", newUrl+url);
        if(param != null) {
            for(Map.Entry<String, Object> entry : param.entrySet()) {
                //循环遍历map
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        params.addParameter("sign",getMd5Value);
        params.addHeader("Authorization",token);
        //添加头的准备
        params.addHeader("Authorization-Key",token2);
        Log.i("md5Value", getMd5Value);
        return x.http().post(params, callback);
    }

    /**
     * 用户感言的解决方案：因为用户ids的长度不定，需要重写拼接验证的字符串
     * @param url
     * @param param
     * @param ids
     * @param idsKey
     * @param callback
     * @param token2
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable md5PostUserReview(String url, Map<String, Object> param,int[] ids,String idsKey, Callback.CommonCallback<T> callback, String token2) {
        // Signs a request whose id list has variable length: the ids are appended to the signed
        // text in order instead of going through the sorted map entries.
        List<String> stringList = new ArrayList<>();
        //这个是当前日期时间与服务器时间的差
        java.util.Date date=new java.util.Date(System.currentTimeMillis());
        long getServerTime =  SPUtil.getLong(x.app(), "ServerTime") ;
        //生成时间
        java.util.Date dateTime=new java.util.Date(date.getTime()+getServerTime );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strTime = simpleDateFormat.format(dateTime);
        Log.i("gettime", getServerTime + "");
        //token
        String token = SPUtil.getString(x.app(), "token");

        //时间戳key和时间加进去
        param.put("timestamp", strTime);
        // "os" is added to the map here, so unlike md5Post it joins the sorted pairs in the
        // signature.
        param.put("os",ConfigConstant.os);
        //参数生成对应的字符串
        if(param != null) {
            for(Map.Entry entry: param.entrySet()) {
                String s = entry.getKey() + "" + entry.getValue();
                stringList.add(s);
            }
        }
        String[] a = new String[]{};
        String[] as = stringList.toArray(a);
        Arrays.sort(as, String.CASE_INSENSITIVE_ORDER);
        String str = "";
        for(int i = 0; i < as.length; i++){
            str += as[i];
        }
        // This variant builds the text without the secret first; the secret is prepended only
        // after the ids and version are appended.
        String md5Value = str;

        // For idsKey "ids" and ids {3, 8, 15} the appended text is "ids3,8,15": a comma between
        // ids, none after the last; an empty array appends only the key.
        md5Value+=idsKey;
        for (int i = 0; i< ids.length;i++)
        {
            int isort = ids[i];
            if (i == (ids.length - 1))
            {
                md5Value+= isort;
            }else{
                md5Value+= isort + ",";
            }
        }
        // The version is appended as "v" plus its value at the very end, after the ids, rather
        // than sorted with the other pairs.
        md5Value+="v"+ConfigConstant.VERSION;
        // "v" is added to the map only after the sorted pairs were built, so it is sent as a
        // parameter but signed just once, through the suffix above.
        param.put("v",ConfigConstant.VERSION);
        // Final hashed text is secret + sorted pairs + idsKey + ids + "v" + version.
        md5Value = ConfigConstant.app_secret + md5Value ;
        String getMd5Value = Util.getMd5(md5Value).toUpperCase();
        Log.i("GameUpdater", "md5PostUserReview: "+  getMd5Value );

        String oldUrl = x.app().getResources().getString(R.string.url);
        String newUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if (newUrl == null || "".equals(newUrl)){
            newUrl = oldUrl;
        }
        // This query string carries the fixed value os=a and the same timestamp that was signed,
        // next to v and sign.
        RequestParams params = new RequestParams(newUrl + url + "?v="+ConfigConstant.VERSION+"&os=a&timestamp="+strTime+"&sign="+getMd5Value);
        Log.i("newUrl", newUrl+url);
        if(param != null) {
            for(Map.Entry<String, Object> entry : param.entrySet()) {
                //循环遍历map
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // The whole int array is handed to xUtils as a single parameter under idsKey; it is not in
        // the map, so the loop above did not send it.
        params.addParameter(idsKey,ids);
        params.addParameter("sign",getMd5Value);
        params.addHeader("Authorization",token);
        //添加头的准备
        params.addHeader("Authorization-Key",token2);
        Log.i("md5Value", getMd5Value);
        return x.http().post(params, callback);
    }

    /**
     * 积分POST的解决方案
     */

    public static <T> Callback.Cancelable md5IntegralPost(String url, Map<String, Object> param, Callback.CommonCallback<T> callback, String token2,String jsonString) {
        // Posts a JSON body; the signature covers only the map entries plus timestamp, os and v,
        // never jsonString.
        List<String> stringList = new ArrayList<>();
        //这个是当前日期时间与服务器时间的差
        java.util.Date date=new java.util.Date(System.currentTimeMillis());
        long getServerTime =  SPUtil.getLong(x.app(), "ServerTime") ;
        //生成时间
        java.util.Date dateTime=new java.util.Date(getServerTime+date.getTime() );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strTime = simpleDateFormat.format(dateTime);
        //token
        String token = SPUtil.getString(x.app(), "token");

        //时间戳key和时间加进去
        param.put("timestamp", strTime);
        // os and v are put into the map before signing, so both are sorted into the signature and
        // sent as parameters.
        param.put("os",ConfigConstant.os);
        param.put("v",ConfigConstant.VERSION);
        //参数生成对应的字符串
        if(param != null) {
            for(Map.Entry entry: param.entrySet()) {
                String s = entry.getKey() + "" + entry.getValue();
                stringList.add(s);
            }
        }
        String[] a = new String[]{};
        String[] as = stringList.toArray(a);
        Arrays.sort(as, String.CASE_INSENSITIVE_ORDER);
        String str = "";
        for(int i = 0; i < as.length; i++){
            str += as[i];
        }
        String md5Value = ConfigConstant.app_secret + str ;

        String getMd5Value = Util.getMd5(md5Value).toUpperCase();


        String oldUrl = x.app().getResources().getString(R.string.url);
        String newUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if (newUrl == null || "".equals(newUrl)){
            newUrl = oldUrl;
        }
        // No query string here; version, os, timestamp and sign reach the server only through the
        // parameters.
        RequestParams params = new RequestParams(newUrl + url);

        Log.i("newUrl", newUrl+url);
        if(param != null) {
            for(Map.Entry<String, Object> entry : param.entrySet()) {
                //循环遍历map
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // JSON content mode must be set before the body string so the request is sent as JSON.
        params.setAsJsonContent(true);
        params.setBodyContent(jsonString);
        params.addParameter("sign",getMd5Value);
        params.addHeader("Authorization",token);
        //添加头的准备
        params.addHeader("Authorization-Key",token2);
        Log.i("md5Value", getMd5Value);
        return x.http().post(params, callback);
    }



    /**
     * @param params
     * @param callback
     */
    public static Callback.Cancelable Post(RequestParams params, MyProgressCallBack callback) {
        // Passes caller-built params straight to xUtils with no signing, timestamp or headers.
        return x.http().post(params, callback);
    }

    /**
     * 文件下载(普通)
     * @param url
     * @param callback
     * @return
     */
    public Callback.Cancelable downloading(String url, MyProgressCallBack callback) {
        // The file name is everything after the last '/', so ".../music/song.mp3" saves as
        // "song.mp3"; a URL with no '/' gives lastIndexOf -1 and keeps the whole URL as the name.
        int lastIndex = url.lastIndexOf("/");
        String name = url.substring(lastIndex + 1);
        //获取文件名称
        RequestParams params = new RequestParams(url);
        // Resume lets an interrupted download continue from the partial file; with rename off the
        // file keeps the URL's name, and cancel-fast lets a cancel stop the transfer promptly.
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setCancelFast(true);
        Log.i("path", "" + Environment.getExternalStorageDirectory());
        // Saves under a "squaredance" folder in external storage; this is an instance method, so
        // it needs an XUtil object, unlike DownLoadFile.
        params.setSaveFilePath(Environment.getExternalStorageDirectory()+"/squaredance/"+name);
        return x.http().get(params, callback);
    }

    /**
     * Same download settings as downloading, but the caller picks the folder; FilePath should not
     * end with '/', since one is added before the name.
     */
    public static Callback.Cancelable DownLoadFile(String url,String FilePath, MyProgressCallBack callback) {
        RequestParams params = new RequestParams(url);
        int lastIndex = url.lastIndexOf("/");
        String name = url.substring(lastIndex + 1);
        //获取文件名称
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setCancelFast(true);
        params.setSaveFilePath(FilePath + "/" +name);
        return x.http().get(params, callback);
    }


    /**
     * Multipart upload of one file, signed with timestamp, os and v added to the caller's map like
     * md5IntegralPost.
     */
    public static <T> Callback.Cancelable UpLoadFile(String url, Map<String, Object> param, Callback.CommonCallback<T> callback,File file, String token2){
        List<String> stringList = new ArrayList<>();
        //这个是当前日期时间与服务器时间的差
        java.util.Date date=new java.util.Date(System.currentTimeMillis());
        long getServerTime =  SPUtil.getLong(x.app(), "ServerTime") ;
        //生成时间
        java.util.Date dateTime=new java.util.Date(date.getTime()+getServerTime );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strTime = simpleDateFormat.format(dateTime);
        Log.i("gettime", getServerTime + "");
        //token
        String token = SPUtil.getString(x.app(), "token");

        //时间戳key和时间加进去
        param.put("timestamp", strTime);
        param.put("os",ConfigConstant.os);
        param.put("v",ConfigConstant.VERSION);
        //参数生成对应的字符串
        if(param != null) {
            for(Map.Entry entry: param.entrySet()) {
                String s = entry.getKey() + "" + entry.getValue();
                stringList.add(s);
            }
        }
        String[] a = new String[]{};
        String[] as = stringList.toArray(a);
        Arrays.sort(as, String.CASE_INSENSITIVE_ORDER);
        String str = "";
        for(int i = 0; i < as.length; i++){
            str += as[i];
        }
        String md5Value = ConfigConstant.app_secret + str ;

        String getMd5Value = Util.getMd5(md5Value).toUpperCase();


        String oldUrl = x.app().getResources().getString(R.string.url);
        String newUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if (newUrl == null || "".equals(newUrl)){
            newUrl = oldUrl;
        }
        // The URL has no query, so sign is sent only as a form parameter.
        RequestParams params = new RequestParams(newUrl + url);

        // Multipart is switched on before any parameter is added, so the map entries and the file
        // travel as form-data parts.
        params.setMultipart(true);
        Log.i("newUrl", newUrl+url);
        if(param != null) {
            for(Map.Entry<String, Object> entry : param.entrySet()) {
                //循环遍历map
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }

        // The part is named after the file and always declared as "image/jpg" whatever the file
        // really holds; the file is not covered by the signature.
        params.addBodyParameter(file.getName(),file, "image/jpg");

        Log.i("filename",file.getName());
        params.addParameter("sign",getMd5Value);
        params.addHeader("Authorization",token);
        //添加头的准备
        params.addHeader("Authorization-Key",token2);
        Log.i("md5Value", getMd5Value);
        return x.http().post(params, callback);
    }

    /**
     * 有无内存卡
     * @return
     */
    public boolean avaiableMedia() {
        // Returns true only for the fully mounted state; read-only mounted media, absent media and
        // other states all give false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断SDcard是否可用
            return true;
        }
        return false;
    }

    /**
     * 服务器地址：设置了ChangeUrl就用它，否则用R.string.url
     */
    public static String getBaseUrl() {
        // Same base-URL choice the signing helpers make inline: a non-empty "ChangeUrl" preference
        // overrides the R.string.url resource.
        String newUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if (newUrl == null || "".equals(newUrl)){
            newUrl = x.app().getResources().getString(R.string.url);
        }
        return newUrl;
    }

    /**
     * XORs each char with 0x0A00, which flips bits only in the high byte of the 16-bit char;
     * running the result through again restores the input, since x ^ k ^ k == x.
     */
    public static String EncryptionXor(String content){
        char[] cc = content.toCharArray();
        for (int i = 0; i < cc.length; i++) {
            // For 'A' (0x0041) the result is 0x0A41; characters keep their low byte, so the output
            // is the same length as the input.
            cc[i] ^= 0x0A00;
        }
        return new String(cc);
    }



}
