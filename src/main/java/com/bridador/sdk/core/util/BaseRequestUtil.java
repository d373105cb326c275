/*
 * Builds a fresh map of device and app fields, sent as the body of online configuration requests.
 * Each call queries CommonUtil again, apart from the values CommonUtil itself caches.
 */
package com.bridador.sdk.core.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BaseRequestUtil {

	static public Map<String, Object> getParams(Context context) {
		Map<String, Object> map = new HashMap<>();
		map.put("userId", -1L); //接入方的用户ID, 可选
		map.put("ak", ""); //授权码, 可选
		map.put("os", 2); //0: iOS, 1: Windows Phone, 2: Android
		map.put("age", "1");
		// 1 for a phone, 2 for a large screen, 4 for a television, as decided by
		// CommonUtil.getDeviceType.
		map.put("devicetype", CommonUtil.getDeviceType(context));
		map.put("srcApp", CommonUtil.getPackageName(context)); //app包名
		map.put("channel", CommonUtil.getChannel(context)); //渠道标志
		map.put("appver", CommonUtil.getAppVersion(context)); //app的当前版本号
		map.put("make", CommonUtil.getManufacturer()); //设备生产商
		map.put("osv", CommonUtil.getOsVersion()); //操作系统版本
		map.put("sw", CommonUtil.getSW(context)); //屏幕分辨率 宽
		map.put("sh", CommonUtil.getSH(context)); //屏幕分辨率 高
		map.put("ppi", CommonUtil.getPPI(context)); //屏幕PPI
		map.put("model", CommonUtil.getModel()); //设备型号
		map.put("carrier", CommonUtil.getCarrier(context)); //运营商标识
		// 0 for no connection, 1 for Wi-Fi, 2 to 5 for 2G through 5G mobile.
		map.put("network", CommonUtil.getNetworkTypeInt(context)); //设备联网方式
		map.put("language", CommonUtil.getLanguage());//获取语言
		map.put("country", CommonUtil.getCountry());//获取国家
		return map;
	}
}
