/*
 * Checks whether an app with a given package name is installed, and holds two app package names as
 * constants.
 */
package com.norrerix.Andkids.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class IntentUtil {

	public static final String TMALL_PACKAGE_NAME = "com.tmall.wireless";
	public static final String TAOBAO_PACKAGE_NAME = "com.taobao.taobao";
	
	/**
	 * 判断App是否已安装应用
	 * @param context 上下文
	 * @param packageName 包名
	 */
	public static boolean isAppExist(Context context, String packageName) {

	     boolean result = false;  
	        // A null or empty name returns false with no lookup; a missing package makes
	        // getApplicationInfo throw NameNotFoundException, which leaves result false.
	        if(packageName != null && !"".equals(packageName)){
	            try{  
	                context.getPackageManager().getApplicationInfo(packageName,  
	                        PackageManager.GET_UNINSTALLED_PACKAGES);  
	                result = true;  
	            }catch(PackageManager.NameNotFoundException e){}
	        }
	    return result;  
	}
}
