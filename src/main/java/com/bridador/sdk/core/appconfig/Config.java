/*
 * Static base addresses; CONFIG_HOST is the prefix of every online configuration request URL built
 * by ConfigManager.
 */
package com.bridador.sdk.core.appconfig;

public class Config {
    //服务ip
    public static String CONFIG_HOST="https://ac.sdk-vendor.example/api/config";

    //内容相关
    public static String DATA_HOST="https://sdk-vendor.example/api";
}
