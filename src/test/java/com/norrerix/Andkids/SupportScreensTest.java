/*
 * Tests the feedback, SIM fee, support center and web screens against a StubServer that is started
 * before each test and stopped after it. Helpers launch a screen or click a view, then wait with
 * Backend.waitFor for one of the visible outcomes: a toast, an error dialog or filled text. Tests
 * then read those results through Robolectric's toast and dialog shadows.
 */
package com.norrerix.Andkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norrerix.Andkids.ui.More_Feedback_Activity;
import com.norrerix.Andkids.ui.More_SMS_SimFee_Activity;
import com.norrerix.Andkids.ui.SupportCenterActivity;
import com.norrerix.Andkids.ui.Web_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/** Feedback, SIM fee, support center and the web page. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Toasts are reset before the click, so an earlier toast cannot end the wait. The result is
	 * null if no toast appears within about 5 s.
	 */
	private static String send(Activity a, String contact, String content) throws InterruptedException {
		((EditText) a.findViewById(R.id.et_contact_feedback)).setText(contact);
		((EditText) a.findViewById(R.id.et_content_feedback)).setText(content);
		ShadowToast.reset();
		a.findViewById(R.id.ll_doSend_feedback).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsCheckedThenSentAndTheFieldsCleared() throws Exception {
		Activity a = Robolectric.buildActivity(More_Feedback_Activity.class).setup().get();
		assertEquals("Please enter your contact", send(a, "", "hello"));
		// Twenty-one characters are refused; the twenty on the next line pass the length check.
		assertEquals("Contact is too long", send(a, "一二三四五六七八九十一二三四五六七八九十一", "hello"));
		assertEquals("Please enter your opinion", send(a, "一二三四五六七八九十一二三四五六七八九十", ""));
		// None of the rejected attempts reached the server.
		assertTrue(server.feedback.isEmpty());
		assertEquals("Sent successfully", send(a, "me@home", "more colours"));
		assertEquals("more colours", server.feedback.get(0)[1]);
		// After a successful send both fields are emptied.
		assertEquals("", text(a, R.id.et_contact_feedback));
		assertEquals("", text(a, R.id.et_content_feedback));
	}

	private static Activity simFee() throws InterruptedException {
		ShadowToast.reset();
		Activity a = Robolectric.buildActivity(More_SMS_SimFee_Activity.class).setup().get();
		// Ends on whichever comes first: balance text filled, a toast, or the error dialog's
		// content view.
		Backend.waitFor(() -> text(a, R.id.tv_residueFee_sim).length() > 0 || ShadowToast.getTextOfLatestToast() != null
				|| ShadowDialog.getLatestDialog().findViewById(R.id.tv_contentBig_dialog) != null);
		return a;
	}

	@Test
	public void simFeeShowsTheBalanceAndMonthsOrWhyNot() throws Exception {
		Activity a = simFee();
		assertEquals("35.6", text(a, R.id.tv_residueFee_sim));
		// Data gives months "20.5,null,18" and traffic "30,12.5,null". Field 02 takes the second
		// item and 03 the third, and the text null shows as 0.
		assertEquals("0 元", text(a, R.id.tv_threeMonthFee02_sim));
		assertEquals("18 元", text(a, R.id.tv_threeMonthFee03_sim));
		assertEquals("12.5 M", text(a, R.id.tv_threeMonthGprs02_sim));
		assertEquals("0 M", text(a, R.id.tv_threeMonthGprs03_sim));

		// Server refuses watch 9 with code -3, which appears as a toast while the screen stays
		// open.
		Backend.useWatch(9);
		a = simFee();
		assertEquals("The watch does not exist", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// With no server an error dialog appears instead, and cancelling it finishes the screen.
		Backend.noServer();
		a = simFee();
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("Could not get SIM balance", ((TextView) error.findViewById(R.id.tv_contentBig_dialog)).getText().toString());
		error.findViewById(R.id.btn_doCancle_dialog).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * Returns null when the click started no activity.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void supportCenterOpensItsPagesAndFoldsAbout() {
		Activity a = Robolectric.buildActivity(SupportCenterActivity.class).setup().get();
		Intent call = click(a, R.id.tv_callService_about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		Intent news = click(a, R.id.tv_introduce_about);
		assertEquals(Web_Activity.class.getName(), news.getComponent().getClassName());
		assertEquals("What's new", news.getStringExtra("title"));
		// Page address ends with the client and version query parameters.
		assertTrue(news.getStringExtra("web_url").endsWith("&client=android&version=V3.0"));
		assertEquals("Terms of service", click(a, R.id.tv_toServiceTerms_about).getStringExtra("title"));
		assertEquals("http://www.watchapp.example/app/help.html", click(a, R.id.tv_toHelp_about).getStringExtra("web_url"));
		assertEquals(More_Feedback_Activity.class.getName(), click(a, R.id.tv_toFeedback_about).getComponent().getClassName());

		// First click unfolds the child section, the second folds it again.
		a.findViewById(R.id.ll_callService_about).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_child_about).getVisibility());
		a.findViewById(R.id.ll_callService_about).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_child_about).getVisibility());
		// A long click here stores true under switchModeGuide.
		a.findViewById(R.id.tv_contentSmall_dialog).performLongClick();
		assertTrue(SBApplication.getInstance().sp.getBoolean("switchModeGuide", false));
	}

	/**
	 * Waits until either a toast or the update dialog's ensure button exists.
	 */
	private static Activity checkUpdate() throws InterruptedException {
		Activity a = Robolectric.buildActivity(SupportCenterActivity.class).setup().get();
		ShadowToast.reset();
		a.findViewById(R.id.tv_checkUpdate_about).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog().findViewById(R.id.btn_doEnsure_diglog) != null);
		return a;
	}

	@Test
	public void checkUpdateOffersANewerVersionOrSaysNewest() throws Exception {
		Activity a = checkUpdate();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("Version 3.1 is out. Update now?", ((TextView) notice.findViewById(R.id.tv_contentBig_dialog)).getText().toString());
		notice.findViewById(R.id.btn_doEnsure_diglog).performClick();
		// Download is started from the application context, so it is read from the application's
		// shadow.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://127.0.0.1:" + server.port() + "/download/Andkids-3.1.apk", download.getDataString());

		// Restarts with a copy of the data whose app.version matches the app's 3.0; start also
		// wipes storage and selects watch 1001 again.
		server.stop();
		File same = new File(RuntimeEnvironment.getApplication().getCacheDir(), "same.properties");
		Files.write(same.toPath(), Files.readString(Paths.get("stubs/server/data.properties")).replace("app.version=3.1", "app.version=3.0").getBytes());
		server = Backend.start(same.getPath());
		checkUpdate();
		assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageShowsItsTitleAndLoadsItsAddress() {
		Intent intent = new Intent().putExtra("title", "Help").putExtra("web_url", "http://www.watchapp.example/app/help.html");
		Activity a = Robolectric.buildActivity(Web_Activity.class, intent).setup().get();
		assertEquals("Help", text(a, R.id.tv_title_web));
		// WebView shadow records the last URL that was loaded.
		assertEquals("http://www.watchapp.example/app/help.html", shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl());
		a.findViewById(R.id.ib_doBack_web).performClick();
		assertTrue(a.isFinishing());
	}
}
