/*
 * Support screen that wires each row of its layout to an action: going back, dialing the service
 * number, opening web pages in Web_Activity with a title and URL extra, opening feedback,
 * expanding a nested about section, and checking for updates. The update check runs
 * UpdateManager.checkUpdate on a checkUpdateThread, which posts the boolean result to the handler
 * built in onCreate. The handler runs on the main thread, dismisses the progress dialog shown at
 * click time, and shows either the update notice dialog or a tip.
 */
package com.norrerix.Andkids.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.UpdateManager;
import com.norrerix.Andkids.widgets.CustomProgressDialog;

import java.util.Locale;

public class SupportCenterActivity extends BaseActivity {

    /**
     * Format template with two %s slots, filled in order with the language-country tag and the app
     * version string; the V before the version is literal text.
     */
    public static String WEB_NEW_EDITION = "http://www.watchapp.example/version/updateIntroduce.html?language=%s&client=android&version=V%s";
    public static String WEB_SERVICE_SHOP = "http://www.watchapp.example/servicePoints/index.html";
    private final String WEB_HELP = "http://www.watchapp.example/app/help.html";
    private final String WEB_SERVICE = "http://www.watchapp.example/app/fwtk.html";
    /**
     * Message code set by checkUpdateThread when sending and tested by the handler when
     * dispatching, so both sides must use the same value.
     */
    private final int HANDLER_UPDATE = 0;
    private TextView update, help, feedback, ServiceNetwork;
    private UpdateManager manager;
    private Handler handler;
    private CustomProgressDialog progressDialog;
    private LinearLayout about;
    private ImageView aboutArrow;
    private LinearLayout childAbout;
    /**
     * Tracks whether the about section is expanded; it starts false, matching the collapsed state
     * before the first click.
     */
    private boolean aboutClicked = false;
    private String languageCountry = "";

    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_support_center);
        progressDialog = new CustomProgressDialog(this);
        progressDialog.setMessage(getString(R.string.update_checkingUpdate));
        // Builds a tag such as en-US from the default locale's language and country codes; with no
        // country set it ends in a bare hyphen, as in en-.
        languageCountry = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        initView();
        // 初始化handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is created on the main thread, so this runs there and may touch the
                // dialog and show tips; it reads the flag that checkUpdateThread stored under the
                // key result.
                Bundle b = msg.getData();
                if (msg.what == HANDLER_UPDATE) {
                    // Dismissed before either outcome so the checking dialog closes whichever
                    // branch runs.
                    progressDialog.dismiss();
                    boolean result = b.getBoolean("result");
                    if (result) {
                        // manager is non-null here because the update click creates it before
                        // starting the thread that sends this message.
                        manager.showNoticeDialog();
                    } else {
                        // 已经是最新版本
                        showTip(R.string.update_isNewest);
                    }
                }
            }
        };
    }

    private void initView() {
        // 返回
        findViewById(R.id.ib_doBack_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 客服电话
        findViewById(R.id.tv_callService_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这样才是真正的拨打
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + getString(R.string.tbitTel)));
                startActivity(intent);
            }
        });
        update = (TextView) findViewById(R.id.tv_checkUpdate_about);
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown before the thread starts and is dismissed only by the
                // handler once the result arrives.
                progressDialog.show();
                // UpdateManager is created once on the first click and reused afterwards; it must
                // exist before the thread starts because run calls it.
                if (manager == null) {
                    manager = new UpdateManager(SupportCenterActivity.this);
                }
                new checkUpdateThread().start();
            }
        });
        findViewById(R.id.tv_introduce_about).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportCenterActivity.this, Web_Activity.class);
                intent.putExtra("title", getString(R.string.new_edition_introduce));
                // With languageCountry en-US and an app_version of 2.0, the URL ends in
                // language=en-US&client=android&version=V2.0.
                Log.d("asd",String.format(WEB_NEW_EDITION, languageCountry, getString(R.string.app_version)));
                intent.putExtra("web_url", String.format(WEB_NEW_EDITION, languageCountry, getString(R.string.app_version)));
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_toServiceTerms_about).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportCenterActivity.this, Web_Activity.class);
                intent.putExtra("title", getString(R.string.termsOfService));
                intent.putExtra("web_url", String.format(WEB_SERVICE, languageCountry));
                startActivity(intent);
            }
        });

        // 意见反馈
        feedback = (TextView) findViewById(R.id.tv_toFeedback_about);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterActivity(More_Feedback_Activity.class);
            }
        });
        // 使用指南
        help = (TextView) findViewById(R.id.tv_toHelp_about);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportCenterActivity.this, Web_Activity.class);
                intent.putExtra("title", getString(R.string.help));
                intent.putExtra("web_url", String.format(WEB_HELP, languageCountry));
                startActivity(intent);
            }
        });
        about = (LinearLayout) findViewById(R.id.ll_callService_about);
        aboutArrow = (ImageView) findViewById(R.id.iv_about_arrow_about);
        childAbout = (LinearLayout) findViewById(R.id.ll_child_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between the expanded state (down arrow, child layout visible)
                // and the collapsed one (normal arrow, child layout gone).
                if (!aboutClicked) {
                    aboutArrow.setImageResource(R.drawable.mm_submenu_down);
                    childAbout.setVisibility(View.VISIBLE);
                    aboutClicked = true;
                } else {
                    aboutArrow.setImageResource(R.drawable.mm_submenu_normal);
                    childAbout.setVisibility(View.GONE);
                    aboutClicked = false;
                }
            }
        });

        ((TextView) findViewById(R.id.tv_contentSmall_dialog)).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Long-pressing this text stores true under switchModeGuide in the application's
                // preferences; commit writes synchronously, and returning true consumes the long
                // press so no ordinary click follows.
                SBApplication.getInstance().sp.edit().putBoolean("switchModeGuide", true).commit();
                return true;
            }
        });
    }


    /**
     * Runs the update check off the main thread and hands the outcome back through handler,
     * because showing it needs UI calls that belong on the main thread.
     */
    class checkUpdateThread extends Thread {

        @Override
        public void run() {
            // 检查更新，并将结果通过handler传回主线程
            boolean result = manager.checkUpdate();
            // The result travels in the message's data Bundle under the key result, which
            // handleMessage reads back with getBoolean.
            Message msg = new Message();
            msg.what = HANDLER_UPDATE;
            // result为true则有更新，为false则为最新版本
            Bundle b = new Bundle();
            b.putBoolean("result", result);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}
