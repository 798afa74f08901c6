/*
 * Drives CustomDialog, CustomProgressDialog and LongTimeHandleDialog on a plain Activity that is
 * built before each test. The tests read the dialogs' views by resource id, compare them with the
 * English string resources, and click their buttons. They check which parts show or hide, that
 * listeners run, and that the back key on the progress dialog either finishes the owning activity
 * or first opens a confirm dialog that sets More_SMS_Activity.isAbandon.
 */
package com.norrerix.Andkids;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerix.Andkids.ui.More_SMS_Activity;
import com.norrerix.Andkids.widgets.CustomDialog;
import com.norrerix.Andkids.widgets.CustomProgressDialog;
import com.norrerix.Andkids.widgets.LongTimeHandleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume so it can host dialogs;
		// isFinishing later tells whether a dialog closed it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void customDialogShowsTextsAndRunsListeners() {
		CustomDialog dialog = new CustomDialog(activity, R.string.tip, CustomDialog.BUTTON_TYPE_TWO);
		dialog.setWhichViewShow(CustomDialog.VIEW_SHOW_BIG_AND_SMALL_CONTENT, "big", "small");
		final boolean[] confirmed = {false};
		// A one-element array, because a lambda can only capture effectively final locals.
		dialog.setConfirmBtnListener(v -> confirmed[0] = true);
		dialog.setBtnText(R.string.retry);
		dialog.show();
		assertEquals("Tip", text(dialog, R.id.tv_title_dialog));
		assertEquals("big", text(dialog, R.id.tv_contentBig_dialog));
		assertEquals("small", text(dialog, R.id.tv_contentSmall_dialog));
		// With BUTTON_TYPE_TWO the group ll_buttonGroup1_dialog is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_buttonGroup1_dialog).getVisibility());
		// setBtnText was called before show and relabels the ensure button.
		assertEquals("Retry", text(dialog, R.id.btn_doEnsure_diglog));
		dialog.findViewById(R.id.btn_doEnsure_diglog).performClick();
		assertTrue(confirmed[0]);
		dialog.findViewById(R.id.btn_doCancle_dialog).performClick();
		// Cancel dismisses the dialog with no listener set.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void customDialogOneButtonInputAndCustomView() {
		CustomDialog dialog = new CustomDialog(activity, "t", CustomDialog.BUTTON_TYPE_ONE);
		dialog.setWhichViewShow(CustomDialog.VIEW_SHOW_ONLY_INPUT, R.string.loading);
		dialog.show();
		// Input-only mode shows the input field and hides the big content text.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_input_dialog).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_contentBig_dialog).getVisibility());
		((TextView) dialog.findViewById(R.id.et_input_dialog)).setText("1234");
		assertEquals("1234", dialog.getInputString());

		TextView custom = new TextView(activity);
		dialog.setCustomView(custom);
		// Only after refreshLayout does the custom view replace the default content.
		dialog.refreshLayout();
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_defaultContent_dialog).getVisibility());
		assertSame(custom.getParent(), dialog.findViewById(R.id.ll_customContent_dialog));

		// One-button mode uses its own button id, btn_doComfirm_dialog, which closes the dialog.
		dialog.findViewById(R.id.btn_doComfirm_dialog).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressDialogBackKeyClosesScreenWithoutConfirm() {
		CustomProgressDialog dialog = new CustomProgressDialog(activity);
		dialog.setMessage("wait");
		dialog.show();
		assertEquals("wait", text(dialog, R.id.id_tv_loadingmsg));
		// Without exit confirm, back dismisses the dialog and also finishes the activity.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressDialogBackKeyAsksFirstWithConfirm() {
		// Cleared first, so the later assertTrue proves that the click set the flag.
		More_SMS_Activity.isAbandon = false;
		CustomProgressDialog dialog = new CustomProgressDialog(activity);
		dialog.setExitComfirm(true);
		dialog.show();
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Latest shown dialog is the confirm question, not the progress dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, ask);
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Confirming sets isAbandon and closes the progress dialog but leaves the activity
		// running, unlike the path without confirm.
		ask.findViewById(R.id.btn_doComfirm_exitDialog).performClick();
		assertTrue(More_SMS_Activity.isAbandon);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void longTimeHandleDialogSetsItsParts() {
		LongTimeHandleDialog dialog = new LongTimeHandleDialog(activity, R.string.loading);
		dialog.setDialogText("text");
		dialog.setInputShow(true);
		dialog.setInput("42");
		dialog.setProgressBarVisiable(true);
		dialog.setDownPercent(30);
		// With both flags true the test expects two buttons and a running waiting animation.
		dialog.showAndHideView(true, true);
		dialog.setConfirmText(R.string.retry);
		final boolean[] confirmed = {false};
		dialog.setConfirmListener(v -> confirmed[0] = true);
		dialog.show();
		// Views are read from the latest shown Dialog rather than from the LongTimeHandleDialog
		// object.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Loading…", text(d, R.id.tv_title_recordDialog));
		assertEquals("text", text(d, R.id.tv_content_recordDialog));
		assertEquals(42, dialog.getInput());
		assertTrue(dialog.isTwoBtnShown());
		assertEquals(30, ((android.widget.ProgressBar) d.findViewById(R.id.pb_downPercent_recordDialog)).getProgress());
		assertTrue(((AnimationDrawable) ((ImageView) d.findViewById(R.id.iv_waiting_recordDialog)).getBackground()).isRunning());
		d.findViewById(R.id.btn_ensure_recordDialog).performClick();
		assertTrue(confirmed[0]);
		dialog.setInput("x");
		// Non-numeric input reads as -1.
		assertEquals(-1, dialog.getInput());
		// Both flags false leave a single button.
		dialog.showAndHideView(false, false);
		assertFalse(dialog.isTwoBtnShown());
		dialog.hide();
		assertFalse(dialog.isShown());
	}
}
