/*
 * Parses a configuration JSON document into its ad, feature and pay sections, which ConfigManager
 * then exposes through its getters.
 */
package com.bridador.sdk.core.appconfig;

import org.json.JSONObject;

public class ConfigData {
    public JSONObject mAdObject; //广告配置数据
    public JSONObject mFeaObject; //功能配置数据
    public JSONObject mPayObject; //收费配置数据

    /**
     * Returns null instead of throwing: a malformed body, or a missing "ad" or "fea" object, ends
     * in the catch.
     */
    public static ConfigData create(String content){
        ConfigData data = new ConfigData();
        try {
            JSONObject object = new JSONObject(content);
            data.mAdObject = object.getJSONObject("ad");
            data.mFeaObject = object.getJSONObject("fea");
            // Pay is optional, so optJSONObject leaves it null rather than failing the parse.
            data.mPayObject = object.optJSONObject("pay");

            if(data.mFeaObject == null || data.mAdObject == null){
                return null;
            }
            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
