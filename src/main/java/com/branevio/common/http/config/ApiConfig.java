package com.branevio.common.http.config;

/**
 * 服务端地址与签名密钥（均可由系统属性设置）
 */
public class ApiConfig {

    /** 后台地址，以 "/" 结尾 */
    public static String BASE_URL = System.getProperty("branevio.baseUrl", "http://127.0.0.1:8089/");

    /** chkValue 签名密钥 */
    public static String SIGN_KEY = System.getProperty("branevio.signKey", "branevio-canteen-key");

    /** 用户服务协议 */
    public static String PROTOCOL_URL = System.getProperty("branevio.protocolUrl", BASE_URL + "page/protocol");

    /** 隐私政策 */
    public static String PRIVACY_URL = System.getProperty("branevio.privacyUrl", BASE_URL + "page/privacy");

    /** 微信开放平台 AppID */
    public static String WX_APP_ID = System.getProperty("branevio.wxAppId", "wx0000000000000000");
}
