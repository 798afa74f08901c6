/*
 * Tests TogetherModeActivity, TeamLimitAlertActivity, DialogActivity and CheckPushService.
 * Robolectric shadows declared below replace the map classes and record the markers, camera target
 * and icon bitmaps in static fields, so assertions can read what the screen asked the map to draw.
 * The team limit screens read SBApplication.teamLimitMessages and the bound watch. The push test
 * counts tbit.linkFali broadcasts while it moves the main looper's clock forward and switches the
 * server address.
 */
package com.norrerix.Andkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norrerix.Andkids.bean.Bound;
import com.norrerix.Andkids.bean.TeamMessageLimitBean;
import com.norrerix.Andkids.ui.TeamLimitAlertActivity;
import com.norrerix.Andkids.ui.TogetherModeActivity;
import com.norrerix.Andkids.widgets.CheckPushService;
import com.norrerix.Andkids.widgets.DialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** The together map, the team limit screens and the push check service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapTeamPushTest.MapSpy.class, MapTeamPushTest.CameraSpy.class, MapTeamPushTest.IconSpy.class})
public class MapTeamPushTest {
	private StubServer server;

	/** The map engine draws nothing here: this spy keeps what the screen puts on the map. */
	@Implements(AMap.class)
	public static class MapSpy {
		/**
		 * Static, so it outlives each shadow instance; setUp clears it because static state
		 * carries over between tests.
		 */
		static final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

		@Implementation
		protected Marker addMarker(MarkerOptions options) {
			// Returns null instead of a Marker.
			markers.add(options);
			return null;
		}

		/**
		 * Empty: camera moves are dropped, and the target is captured in CameraSpy instead.
		 */
		@Implementation
		protected void moveCamera(CameraUpdate update) {
		}
	}

	@Implements(CameraUpdateFactory.class)
	public static class CameraSpy {
		/**
		 * Holds only the position from the last call.
		 */
		static CameraPosition position;

		@Implementation
		protected static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
			position = cameraPosition;
			return null;
		}
	}

	@Implements(BitmapDescriptorFactory.class)
	public static class IconSpy {
		/**
		 * setUp does not clear this list; the icon test clears it itself before its second launch.
		 */
		static final List<Bitmap> icons = new ArrayList<Bitmap>();

		@Implementation
		protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
			icons.add(bitmap);
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		MapSpy.markers.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Where the marker's icon came from: a file's path, or else the resource id. */
	private static Object iconSource(int marker) {
		// Bitmap given to fromBitmap was made from another bitmap, and the shadow of that source
		// records the file path or the resource id it was loaded from.
		Bitmap source = shadowOf(IconSpy.icons.get(marker)).getCreatedFromBitmap();
		// A path wins; otherwise the boxed resource id is returned, which assertEquals compares
		// with the R constant.
		return shadowOf(source).getCreatedFromPath() != null ? shadowOf(source).getCreatedFromPath() : shadowOf(source).getCreatedFromResId();
	}

	@Test
	public void togetherMapMarksChildAndGuardianAndLooksAtTheWatch() throws Exception {
		// Positions are passed as "latitude,longitude" strings.
		Intent intent = new Intent().putExtra("wristbandName", "Tom").putExtra("myPosition", "22.54,113.95")
				.putExtra("watchPosition", "22.53,113.93").putExtra("curTime", 1700000000000L).putExtra("watchId", "1001").putExtra("guardianId", "5");
		Robolectric.buildActivity(TogetherModeActivity.class, intent).setup();
		// Index follows the order of addMarker calls: child first, guardian second.
		MarkerOptions child = MapSpy.markers.get(0), guardian = MapSpy.markers.get(1);
		assertEquals("Tom", child.getTitle());
		// Both sides format in the default time zone, so the check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L)), child.getSnippet());
		assertEquals(113.93, child.getPosition().longitude, 1e-9);
		assertEquals("My location", guardian.getTitle());
		assertEquals(22.54, guardian.getPosition().latitude, 1e-9);
		// Camera targets the watch (22.53), not the guardian (22.54).
		assertEquals(22.53, CameraSpy.position.target.latitude, 1e-9);
		// With no icon file for the watch, the online drawable is used.
		assertEquals(R.drawable.icon_online, iconSource(0));

		// Written under TBIT_FILE_ICON, which lies in the external storage that Backend.start
		// wiped, so earlier runs leave no file there.
		File icon = new File(SBProtocol.TBIT_FILE_ICON + "w1001_1.jpg");
		icon.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IconSpy.icons.clear();
		// Launched again with the file present, the marker icon now comes from the file's path.
		Robolectric.buildActivity(TogetherModeActivity.class, intent).setup();
		assertEquals(icon.getPath(), iconSource(0));
	}

	// Calls getView with no view to reuse for every position, header included, and joins each
	// row's watch, group and limit with "|".
	private static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_show_teamLimitAlert);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.teamLimit_watch_name)).getText() + "|" + ((TextView) row.findViewById(R.id.teamLimit_group_name)).getText()
					+ "|" + ((TextView) row.findViewById(R.id.teamLimit_limit)).getText());
		}
		return rows;
	}

	@Test
	public void teamLimitListHasAHeaderThenOneRowPerMessage() {
		Bound bound = new Bound();
		bound.setWristbandRemark("Tom");
		// Only watch 1001 gets a remark, so the row for 1002 shows an empty name.
		SBApplication.getInstance().putOnWatch("WatchMap_Bound", bound);
		SBApplication.getInstance().teamLimitMessages = List.of(new TeamMessageLimitBean(1001, "Class 3", 50), new TeamMessageLimitBean(1002, "Football", 20));
		Activity a = Robolectric.buildActivity(TeamLimitAlertActivity.class).setup().get();
		assertEquals(List.of("Watch|Group|Limit", "Tom|Class 3|50", "|Football|20"), rows(a));
		a.findViewById(R.id.ib_doBack_message).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void teamLimitDialogIgnoresOrGoesToCheck() {
		// With a null list, "Go check" starts no activity.
		SBApplication.getInstance().teamLimitMessages = null;
		Activity a = Robolectric.buildActivity(DialogActivity.class).setup().get();
		assertEquals("Go check", ((TextView) a.findViewById(R.id.btn_ensure_recordDialog)).getText().toString());
		a.findViewById(R.id.btn_cancle_recordDialog).performClick();
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(DialogActivity.class).setup().get();
		a.findViewById(R.id.btn_ensure_recordDialog).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// An empty list, unlike null, is enough for "Go check" to open TeamLimitAlertActivity and
		// finish.
		SBApplication.getInstance().teamLimitMessages = new ArrayList<TeamMessageLimitBean>();
		a = Robolectric.buildActivity(DialogActivity.class).setup().get();
		a.findViewById(R.id.btn_ensure_recordDialog).performClick();
		assertEquals(TeamLimitAlertActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	// Robolectric keeps every broadcast sent through the application, so this count only grows
	// during a test.
	private static int linkFails() {
		int count = 0;
		for (Intent intent : shadowOf(SBApplication.getInstance()).getBroadcastIntents()) {
			count += "tbit.linkFali".equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void pushCheckServiceBindsTheClientIdAndWatchesItStayOnline() throws Exception {
		// Starting the application already started CheckPushService.
		assertEquals(CheckPushService.class.getName(), shadowOf(SBApplication.getInstance()).getNextStartedService().getComponent().getClassName());
		// With an empty client id the first check cannot bind, which yields exactly one link
		// failure broadcast.
		CheckPushService.cid = "";
		Robolectric.buildService(CheckPushService.class).create().startCommand(0, 1);
		Backend.waitFor(() -> linkFails() == 1);
		assertEquals(1, linkFails());

		// A tbit.clientId broadcast hands the service cid-7; once it is bound, push_isOnline
		// reports true.
		SBApplication.getInstance().sendBroadcast(new Intent("tbit.clientId").putExtra("id", "cid-7"));
		Backend.waitFor(() -> Boolean.TRUE.equals(SBHttpClient.push_isOnline().getResult()));
		assertEquals(true, SBHttpClient.push_isOnline().getResult());
		// idleFor moves the looper clock 15 s ahead and runs the delayed checks due by then;
		// settle lets their HTTP threads finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Backend.settle(500);
		// While bound and reachable, those checks add no failure.
		assertEquals(1, linkFails());

		Backend.noServer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Backend.settle(500);
		assertEquals("online: the next check is 30 s later", 1, linkFails());
		// A further 15 s reaches the next check, which cannot reach the server and sends the
		// second failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Backend.waitFor(() -> linkFails() == 2);
		assertEquals(2, linkFails());
	}
}
