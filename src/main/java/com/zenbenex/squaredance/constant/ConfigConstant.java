package com.zenbenex.squaredance.constant;

/**
 * 接口请求用的常量：签名密钥、接口版本、系统类型(XUtil拼在请求地址上)
 */
public class ConfigConstant {

    // 签名密钥，sign = MD5(app_secret + 排序后的参数).toUpperCase()；真实密钥不在代码库中，这里是占位值
    public static String app_secret = "squaredance";

    // 接口版本 ?v=
    public static String VERSION = "1.0";

    // 系统类型 &os=，a = android
    public static String os = "a";
}
