package com.norrerix.Andkids;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;

import com.amap.api.maps.model.LatLng;
import com.norrerix.Andkids.bean.Position;
import com.norrerix.Andkids.util.FileterAngleUtils;
import com.norrerix.Andkids.util.IntentUtil;
import com.norrerix.Andkids.util.NumWithCircleTranslater;
import com.norrerix.Andkids.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** StringUtils, FileterAngleUtils, IntentUtil, NumWithCircleTranslater. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources resources = context.getResources();

	@Test
	public void alarmCodesBecomeTexts() {
		assertEquals("Low battery,Entered School ,SOS", StringUtils.translateAlarm("x:0:13,School:2", context));
		assertEquals("Left Home ,Left Home ", StringUtils.translateAlarm("x:14,Home:99", context));
	}

	@Test
	public void timeAndWeekConversions() {
		assertEquals("Mon      Sun", StringUtils.param2Week("1000001", context));
		assertEquals("101", StringUtils.param2Week("101", context));
		assertEquals("20:50", StringUtils.param2time("5301"));
		assertEquals("08:50", StringUtils.param2time("5300"));
		assertEquals("01:02", StringUtils.sec2time("3725"));
		assertEquals("3720", StringUtils.time2sec("01:02"));
		assertEquals("01:02", StringUtils.sec2timeString("62"));
		assertEquals(62, StringUtils.time2secInt("01:02"));
		assertEquals("00:30:00", StringUtils.timeCalibration("23:30:00", 60, 0));
		assertEquals(4, StringUtils.calculateTextLength("ab中"));
	}

	@Test
	public void disposeTimeShortensToday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = format.format(new Date());
		assertEquals(now.split(" ")[1], StringUtils.disposeTime(now, 0, resources));
		assertEquals("03/05, 11:00:00", StringUtils.disposeTime("2020-03-05 10:00:00", 60, resources));
		assertEquals("bad", StringUtils.disposeTime("bad", 0, resources));
	}

	@Test
	public void disposeAddressDropsProvinceAndSecondDistance() {
		assertEquals("深圳市南山区,100米", StringUtils.disposeAddress("广东省深圳市,南山区,100米,200米"));
		assertEquals("深圳市南山区,科技园", StringUtils.disposeAddress("深圳市,南山区,科技园"));
		assertEquals("广东省", StringUtils.disposeAddress("广东省"));
	}

	@Test
	public void isTooFarOnlyBeyondOneKilometre() {
		LatLng a = new LatLng(22.5, 113.9);
		assertTrue(StringUtils.isTooFar(a, new LatLng(22.511, 113.9)));
		assertFalse(StringUtils.isTooFar(a, new LatLng(22.505, 113.9)));
		assertEquals(113.9, StringUtils.parseLatLng("22.5,113.9").longitude, 0);
		assertNull(StringUtils.parseLatLngOrginal("1,2,3"));
	}

	@Test
	public void sharpAnglesAreFiltered() {
		List<Position> track = new ArrayList<Position>();
		track.add(new Position(0, 0));
		track.add(new Position(0, 1));
		track.add(new Position(0.05, 0.1));
		track.add(new Position(0, 2));
		track.add(new Position(0, 3));
		FileterAngleUtils.filterAngle(track);
		assertEquals(4, track.size());
		assertEquals(0.05, track.get(1).getClatitude(), 0);
		assertEquals(2, track.get(2).getClongitude(), 0);
	}

	@Test
	public void appCheckAndCircledNumbers() {
		assertTrue(IntentUtil.isAppExist(context, context.getPackageName()));
		assertFalse(IntentUtil.isAppExist(context, IntentUtil.TMALL_PACKAGE_NAME));
		assertFalse(IntentUtil.isAppExist(context, null));
		assertEquals("①", NumWithCircleTranslater.getNumWithCircle(1));
		assertEquals("⑩", NumWithCircleTranslater.getNumWithCircle(10));
		assertEquals("11", NumWithCircleTranslater.getNumWithCircle(11));
	}
}
