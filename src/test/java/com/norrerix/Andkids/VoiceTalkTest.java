package com.norrerix.Andkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrerix.Andkids.bean.Bound;
import com.norrerix.Andkids.bean.VoiceMessage;
import com.norrerix.Andkids.ui.Map_Voice_Activity;
import com.norrerix.Andkids.ui.Map_Voice_History_Activity;
import com.norrerix.Andkids.util.MyDatabaseHelper;
import com.norrerix.Andkids.widgets.RecorderView;
import com.norrerix.Andkids.widgets.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The voice talk screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTalkTest {
	private static final byte[] AMR = Arrays.copyOf("#!AMR\n".getBytes(), 2000);
	private StubServer server;
	private SBApplication app;
	private MyDatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = SBApplication.getInstance();
		db = new MyDatabaseHelper(app, MyDatabaseHelper.DB_NAME, MyDatabaseHelper.DB_VERSION);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Map_Voice_Activity open() {
		return Robolectric.buildActivity(Map_Voice_Activity.class).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_dateList_voice);
	}

	private static List<Integer> ids(Activity a) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			ids.add(((VoiceMessage) list(a).getAdapter().getItem(i)).getVoiceId());
		}
		return ids;
	}

	private static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Press, speak, and release; the microphone is a device, so the recording is put in place. */
	private static void record(Activity a, byte[] recording) throws Exception {
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10000, 0));
		Thread.sleep(700);
		if (recording != null) {
			Files.write(new File(SBProtocol.TBIT_FILE_MY + "-1.amr").toPath(), recording);
		}
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
	}

	@Test
	public void listShowsTheWatchsVoicesWithFailedOnesPlacedById() {
		db.insertVoiceData(1, -1, 1001, "2026-01-01 10:00:00", 3, 1, 1, 0);
		db.insertVoiceData(-2, -1, 1001, "2026-01-01 10:01:00", 3, 1, 2, 0);
		db.insertVoiceData(3, 9, 1001, "2026-01-01 10:02:00", 4, 0, 1, 0);
		db.insertVoiceData(4, 9, 1002, "2026-01-01 10:02:00", 4, 0, 1, 0);
		Activity a = open();
		assertEquals(List.of(1, -2, 3), ids(a));
		assertEquals("child", text(a.getWindow().getDecorView(), R.id.tv_title_voice));
		assertEquals(View.GONE, a.findViewById(R.id.rl_p2p_title).getVisibility());
		assertEquals("Not sent", text(row(a, 1), R.id.tv_status_voice));
		assertEquals("child", text(row(a, 2), R.id.tv_who_voice));
		assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.iv_unread_voice).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.iv_unread_voice).getVisibility());
	}

	@Test
	public void p2pWatchGetsTheSpinnerTheGuideOnceAndKeepsItsSendType() {
		Bound bound = new Bound();
		bound.setWristbandRemark("Tom");
		app.putOnWatch("WatchMap_Bound", bound);
		app.sp.edit().putBoolean("1001sp_supportP2PVOICE", true).commit();
		ActivityController<Map_Voice_Activity> controller = Robolectric.buildActivity(Map_Voice_Activity.class).setup();
		Activity a = controller.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_p2p_title).getVisibility());
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner_title_voice);
		assertEquals("Only Tom", spinner.getAdapter().getItem(1));
		Dialog guide = ShadowDialog.getLatestDialog();
		guide.findViewById(R.id.switchCallmode_guide_btn).performClick();
		assertFalse(app.sp.getBoolean("switchSendtoGuide", true));
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		assertEquals(105, app.sp.getInt("chatroom_sendtype1001", 0));

		Activity again = open();
		assertSame(guide, ShadowDialog.getLatestDialog());
		assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_title_voice)).getSelectedItemPosition());
	}

	@Test
	public void aRecordedVoiceIsSentAndTakesTheServersId() throws Exception {
		Activity a = open();
		record(a, AMR);
		Backend.waitFor(() -> ids(a).equals(List.of(1)));
		assertEquals(List.of(1), ids(a));
		assertEquals("", text(row(a, 0), R.id.tv_status_voice));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.iv_unread_voice).getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/tbit_watch/1.amr").exists());
		assertEquals(1, db.getVoiceMessage(1001, 20).get(0).getStatus());
		assertEquals(1, app.getOnWatch("WatchMap_Voice_New"));
	}

	@Test
	public void aVoiceRecordedWhileTheLastIsSendingKeepsBothApart() throws Exception {
		Activity a = open();
		byte[] second = Arrays.copyOf(AMR, 3000);
		synchronized (server) { // the server answers nothing until both are recorded
			record(a, AMR);
			Files.write(new File(SBProtocol.TBIT_FILE_MY + "-2.amr").toPath(), second);
			record(a, null);
		}
		Backend.waitFor(() -> ids(a).equals(List.of(1, 2)));
		assertEquals(List.of(1, 2), ids(a));
		assertEquals(AMR.length, new File(Environment.getExternalStorageDirectory() + "/tbit_watch/1.amr").length());
		assertEquals(second.length, new File(Environment.getExternalStorageDirectory() + "/tbit_watch/2.amr").length());
	}

	private static int pollThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			count += thread.getName().equals("threadTag") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void closingTheScreenEndsItsPollThread() throws Exception {
		int before = pollThreads();
		Robolectric.buildActivity(Map_Voice_Activity.class).setup().pause().stop().destroy();
		Backend.waitFor(() -> pollThreads() == before);
		assertEquals(before, pollThreads());
	}

	@Test
	public void aRefusedVoiceIsMarkedFailedWithTheServersReason() throws Exception {
		Backend.useWatch(1002);
		Activity a = open();
		record(a, AMR);
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(List.of(-1), ids(a));
		assertEquals("Not sent", text(row(a, 0), R.id.tv_status_voice));
		assertEquals("The watch is in call mode and cannot take voices", ShadowToast.getTextOfLatestToast());
		assertEquals(true, app.getOnWatch("WatchMap_CallMode"));
		Dialog callMode = ShadowDialog.getLatestDialog();
		assertEquals("The watch is in call mode, voices cannot be sent now", text(callMode.getWindow().getDecorView(), R.id.tv_contentBig_dialog));
		assertEquals(2, db.getVoiceMessage(1002, 20).get(0).getStatus());
	}

	@Test
	public void emptyBrokenAndShortRecordingsAreNotSent() throws Exception {
		Activity a = open();
		record(a, null);
		assertEquals("Nothing was recorded, please check the microphone permission", ShadowToast.getTextOfLatestToast());
		record(a, "not a voice".getBytes());
		assertEquals("The recording is not a valid AMR file", ShadowToast.getTextOfLatestToast());
		record(a, "#!AMR\nshort".getBytes());
		RecorderView recorder = (RecorderView) a.findViewById(R.id.rv_recorder_voice);
		assertEquals("Too short", ((TextView) recorder.getChildAt(2)).getText().toString());
		assertTrue(ids(a).isEmpty());
	}

	@Test
	public void tapPlaysPausesAndResumesAndMarksTheChildsVoiceRead() throws Exception {
		db.insertVoiceData(3, 9, 1001, "2026-01-01 10:02:00", 4, 0, 1, 0);
		String path = Environment.getExternalStorageDirectory() + "/tbit_watch/3.amr";
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), AMR);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
		Activity a = open();
		View row = row(a, 0);
		AnimationDrawable animation = (AnimationDrawable) row.findViewById(R.id.iv_play_voice).getBackground();
		list(a).performItemClick(row, 0, 0);
		assertTrue(animation.isRunning());
		assertTrue(db.getVoiceMessage(1001, 20).get(0).isRead());
		list(a).performItemClick(row, 0, 0);
		assertFalse(animation.isRunning());
		list(a).performItemClick(row, 0, 0);
		assertTrue(animation.isRunning());
	}

	@Test
	public void thePollMarksVoicesTheWatchHasNotHeard() throws Exception {
		SBHttpClient.sendVoice(1001, 3, "pom.xml", 0, null);
		db.insertVoiceData(1, -1, 1001, "2026-01-01 10:00:00", 3, 1, 1, 0);
		Activity a = open();
		Backend.waitFor(() -> row(a, 0).findViewById(R.id.iv_unread_voice).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.iv_unread_voice).getVisibility());
	}

	@Test
	public void theNewVoiceBroadcastReloadsTheList() {
		Activity a = open();
		db.insertVoiceData(4, 9, 1001, "2026-01-01 10:02:00", 4, 0, 1, 0);
		app.putOnWatch("WatchMap_Voice_hasNew", 2);
		app.sendBroadcast(new Intent("tbit.hasNewVoice"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(4), ids(a));
		assertEquals(0, app.getOnWatch("WatchMap_Voice_hasNew"));
	}

	/** The date dialog's own layout: its picker, then its button. */
	private static ViewGroup picker(Map_Voice_Activity a) {
		ViewGroup view = (ViewGroup) ((DatePickerDialog) a.getSupportFragmentManager().findFragmentByTag("select date")).getView();
		return view.getChildAt(0) instanceof DatePicker ? view : (ViewGroup) view.getChildAt(0);
	}

	@Test
	public void historyByDateOpensTheHistoryOrSaysNone() throws Exception {
		SBHttpClient.sendVoice(1001, 3, "pom.xml", 0, null);
		Map_Voice_Activity a = open();
		a.findViewById(R.id.ib_showSearchDialog_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup picker = picker(a);
		picker.getChildAt(1).performClick();
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent history = shadowOf(a).getNextStartedActivity();
		assertEquals(Map_Voice_History_Activity.class.getName(), history.getComponent().getClassName());
		Activity historyScreen = Robolectric.buildActivity(Map_Voice_History_Activity.class, history).setup().get();
		ListView rows = (ListView) historyScreen.findViewById(R.id.lv_history);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("3\"", text(rows.getAdapter().getView(0, null, rows), R.id.tv_length_voice));

		a.findViewById(R.id.ib_showSearchDialog_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		picker = picker(a);
		DatePicker date = (DatePicker) picker.getChildAt(0);
		date.updateDate(date.getYear() - 1, 0, 1);
		((Button) picker.getChildAt(1)).performClick();
		Backend.waitFor(() -> "No voice on that day".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("No voice on that day", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
