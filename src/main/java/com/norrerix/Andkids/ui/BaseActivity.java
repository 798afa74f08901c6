/*
 * Base for the app's screens, adding short toasts, a standard reaction to failed SResponse codes
 * and a shortcut for starting another activity.
 */
package com.norrerix.Andkids.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBProtocol;

/**
 * 界面基类：提示、请求失败处理、跳转
 */
public class BaseActivity extends Activity {

	public void showTip(int tipId) {
		showTip(getString(tipId));
	}

	public void showTip(String tipContent) {
		Toast.makeText(this, tipContent, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 请求不成功时的提示：FAIL显示服务器消息码对应的文字，其余显示连接失败
	 * @param showConnectFail 连接失败时是否提示
	 */
	public void handleConnectionNotSuc(int code, String msg, boolean showConnectFail) {
		if (code == SBProtocol.FAIL) {
			showTip(SBProtocol.getErrorInfo(msg, getResources()));
		} else if (showConnectFail) {
			showTip(R.string.connectFail);
		}
	}

	public void enterActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
