package com.norrerix.Andkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrerix.Andkids.ui.More_AlarmClock_Add_Activity;
import com.norrerix.Andkids.ui.Times_Activity_old;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Alarm clocks (AST) and rest periods (DST). */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String param(String name) {
		return (String) SBHttpClient.getSyncParam(1001, name).getResult();
	}

	private static Activity alarm(String parameter, int position) {
		Intent intent = new Intent().putExtra("alarm_clock_parameter", parameter).putExtra("alarm_clock_position", position);
		return Robolectric.buildActivity(More_AlarmClock_Add_Activity.class, intent).setup().get();
	}

	private static void setTime(View view, int hour, int minute) {
		((NumberPicker) view.findViewById(R.id.np_hour)).setValue(hour);
		((NumberPicker) view.findViewById(R.id.np_minute)).setValue(minute);
	}

	private static void save(Activity a) throws InterruptedException {
		ShadowToast.reset();
		a.findViewById(R.id.tv_doSave_addAC).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void anAddedAlarmIsSavedAfterTheOthers() throws Exception {
		Activity a = alarm("450:00000010|480:00000001", -1);
		setTime(a.getWindow().getDecorView(), 19, 30);
		((CheckBox) a.findViewById(R.id.cb_sun_addAC)).setChecked(true);
		((CheckBox) a.findViewById(R.id.cb_mon_addAC)).setChecked(true);
		save(a);
		assertEquals("450:00000010|480:00000001|450:11000001", param("AST"));
		assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		a = alarm("", -1);
		setTime(a.getWindow().getDecorView(), 12, 0);
		save(a);
		assertEquals("720:00000000", param("AST"));
	}

	@Test
	public void anEditedAlarmShowsItsValuesAndMovesToTheEnd() throws Exception {
		Activity a = alarm("100:00000001|450:11000010|480:00000001", 1);
		assertEquals("Alarm clock", ((TextView) a.findViewById(R.id.tv_title_addAC)).getText().toString());
		assertEquals(19, ((NumberPicker) a.findViewById(R.id.np_hour)).getValue());
		assertEquals(30, ((NumberPicker) a.findViewById(R.id.np_minute)).getValue());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_sun_addAC)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_tue_addAC)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.cb_mon_addAC)).isChecked());
		setTime(a.getWindow().getDecorView(), 12, 1);
		save(a);
		assertEquals("100:00000001|480:00000001|1:11000010", param("AST"));
	}

	@Test
	public void aFailedAlarmSaveSaysWhyAndStays() throws Exception {
		Backend.useWatch(9);
		Activity a = alarm("", -1);
		save(a);
		assertEquals("The watch does not exist", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	private static Activity times() throws InterruptedException {
		Activity a = Robolectric.buildActivity(Times_Activity_old.class).setup().get();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ((ListView) a.findViewById(R.id.lv_locationTimesList_Times)).getCount() > 0);
		return a;
	}

	private static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_locationTimesList_Times);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.startTime_times)).getText() + "-" + ((TextView) row.findViewById(R.id.endTime_times)).getText());
		}
		return rows;
	}

	/** Opens the add or edit dialog's fields with the given times and confirms. */
	private static void confirm(Dialog dialog, String start, String end) throws InterruptedException {
		((TextView) dialog.findViewById(R.id.et_inputStartTime_dialog)).setText(start);
		((TextView) dialog.findViewById(R.id.et_inputEndTime_dialog)).setText(end);
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_doComfirm_addGuardianDialog).performClick();
		Backend.waitFor(() -> !dialog.isShowing() || ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void restPeriodsAreListedAddedEditedAndDeleted() throws Exception {
		Activity a = times();
		assertEquals("No rest period yet", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(a).isEmpty());

		a.findViewById(R.id.ib_showAddTimes_times).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.et_inputEndTime_dialog).performClick();
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		setTime(wheel.getWindow().getDecorView(), 10, 0);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10:00", ((TextView) dialog.findViewById(R.id.et_inputEndTime_dialog)).getText().toString());
		dialog.findViewById(R.id.btn_doComfirm_addGuardianDialog).performClick();
		Backend.waitFor(() -> !dialog.isShowing());
		assertEquals("28800-36000", param("DST"));
		assertEquals(List.of("08:00-10:00"), rows(a));

		a.findViewById(R.id.ib_showAddTimes_times).performClick();
		confirm(ShadowDialog.getLatestDialog(), "14:00", "15:00");
		assertEquals("28800-36000|50400-54000", param("DST"));

		ListView list = (ListView) a.findViewById(R.id.lv_locationTimesList_Times);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("10:00", ((TextView) edit.findViewById(R.id.et_inputEndTime_dialog)).getText().toString());
		confirm(edit, "08:00", "11:00");
		assertEquals("28800-39600|50400-54000", param("DST"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Backend.waitFor(() -> rows(a).size() == 1);
		assertEquals("50400-54000", param("DST"));
		assertEquals(List.of("14:00-15:00"), rows(a));
	}

	@Test
	public void aSeventhPeriodIsRefused() throws Exception {
		SBHttpClient.setSyncParam(1001, "DST", "0-60|60-120|120-180|180-240|240-300|300-360");
		Activity a = times();
		assertEquals(6, rows(a).size());
		a.findViewById(R.id.ib_showAddTimes_times).performClick();
		assertEquals("At most 6 rest periods", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedSavesAreUndone() throws Exception {
		SBHttpClient.setSyncParam(1001, "DST", "28800-36000|50400-54000");
		Activity a = times();
		a.findViewById(R.id.ib_showAddTimes_times).performClick();
		confirm(ShadowDialog.getLatestDialog(), "17:00", "16:00");
		assertEquals("Invalid parameter", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("08:00-10:00", "14:00-15:00"), rows(a));

		ListView list = (ListView) a.findViewById(R.id.lv_locationTimesList_Times);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		confirm(ShadowDialog.getLatestDialog(), "15:00", "14:00");
		assertEquals(List.of("08:00-10:00", "14:00-15:00"), rows(a));

		Backend.noServer();
		ShadowToast.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Connection failed, please check the network", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("14:00-15:00", "08:00-10:00"), rows(a));
		Backend.use(server);
		assertEquals("28800-36000|50400-54000", param("DST"));
	}

	@Test
	public void noServerOnOpenOffersARetryThatLoads() throws Exception {
		SBHttpClient.setSyncParam(1001, "DST", "28800-36000");
		Backend.noServer();
		Activity a = Robolectric.buildActivity(Times_Activity_old.class).setup().get();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_doEnsure_diglog) != null);
		Dialog retry = ShadowDialog.getLatestDialog();
		assertEquals("Rest periods", ((TextView) retry.findViewById(R.id.tv_title_dialog)).getText().toString());
		Backend.use(server);
		retry.findViewById(R.id.btn_doEnsure_diglog).performClick();
		Backend.waitFor(() -> rows(a).size() == 1);
		assertEquals(List.of("08:00-10:00"), rows(a));
	}
}
