package com.norrerix.Andkids.ui;

/**
 * 短信设置界面；这里只有进度对话框放弃设置时写入的标志
 */
public class More_SMS_Activity {
	/** 用户放弃了设置SIM卡号 */
	public static boolean isAbandon = false;
}
