/*
 * Asks the server for the latest version and its download link, compares that with the app's own
 * version string, and if the server's is newer shows a dialog that opens the link. checkUpdate
 * must run first, on a worker thread, because it stores the version and link that showNoticeDialog
 * reads.
 */
package com.norrerix.Andkids;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.widgets.CustomDialog;

import org.json.JSONObject;

/**
 * 检查更新：服务器上的最新版本比本应用新时，提示并打开下载地址
 */
public class UpdateManager {
	private final Context context;
	private String newVersion;
	private String downloadUrl;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/** 服务器上的版本比 app_version 新时返回 true（在工作线程调用） */
	public boolean checkUpdate() {
		SResponse response = SBHttpClient.post("app/version.do", null);
		if (response.getCode() != SBProtocol.OK) {
			return false;
		}
		JSONObject latest = (JSONObject) response.getResult();
		newVersion = latest.optString("version");
		downloadUrl = latest.optString("url");
		String[] mine = context.getString(R.string.app_version).split("\\.");
		String[] theirs = newVersion.split("\\.");
		// Compares the dotted parts as numbers and pads the shorter version with zeros. For
		// example, 1.2 against 1.10 compares 2 with 10, so 1.10 is newer, and 1.2 against 1.2.0 is
		// equal, so the method returns false.
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
			int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
			if (a != b) {
				return b > a;
			}
		}
		return false;
	}

	/** 更新提示：更新按钮打开下载地址，取消关闭 */
	public void showNoticeDialog() {
		final CustomDialog dialog = new CustomDialog(context, R.string.update_title, CustomDialog.BUTTON_TYPE_TWO);
		dialog.setWhichViewShow(CustomDialog.VIEW_SHOW_ONLY_BIG_CONTENT, String.format(context.getString(R.string.update_newVersion), newVersion));
		dialog.setBtnText(R.string.update_now);
		dialog.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
			}
		});
		dialog.show();
	}
}
