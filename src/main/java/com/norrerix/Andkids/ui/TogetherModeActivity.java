/*
 * Shows a map with two markers: the child's watch at the position passed in the intent, with its
 * name and a formatted time in the info window, and the user's own position. onCreate reads all
 * extras, adds both markers and centres the camera on the watch while keeping the map's zoom.
 * Marker icons come from cached image files named by watch or guardian id, falling back to bundled
 * drawables. The lifecycle methods pass each call on to the MapView.
 */
package com.norrerix.Andkids.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;
import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.util.StringUtils;
import com.norrerix.Andkids.util.TbitUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TogetherModeActivity extends Activity {

	private MapView mapView;
	private AMap aMap;
	private String wristbandName, disconnectTime, watchId, guardianId, myLocation, watchLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_togethermode);
		
		mapView = (MapView) findViewById(R.id.mv_map_togetherMode);
		// The MapView must receive onCreate before init asks it for its map.
		mapView.onCreate(savedInstanceState);// 必须要写
		init();
		wristbandName = getIntent().getExtras().getString("wristbandName");
		myLocation = getIntent().getExtras().getString("myPosition");
		watchLocation = getIntent().getExtras().getString("watchPosition");
		// curTime is a millisecond timestamp, formatted with the device locale for the marker
		// snippet.
		long time = getIntent().getExtras().getLong("curTime");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		disconnectTime = sdf.format(new Date(time));
		watchId = getIntent().getExtras().getString("watchId");
		guardianId = getIntent().getExtras().getString("guardianId");
		// Both markers need aMap from init and the extras read above; the camera then moves to the
		// watch position with the current zoom, no tilt and no bearing.
		addChildLocation();
		addGuardianIcon();
		//移动位置到宝贝
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				StringUtils.parseLatLng(watchLocation), aMap.getCameraPosition().zoom, 0, 0)));
	}

	/**
	 * 添加孩子位置
	 */
	private void addChildLocation() {
		// Anchor (0.5, 1) puts the bottom centre of the icon on the child's position.
		aMap.addMarker(new MarkerOptions()
				.position(StringUtils.parseLatLng(watchLocation))
				.icon(BitmapDescriptorFactory.fromBitmap(getChildIcon()))
				.title(wristbandName).snippet(disconnectTime).anchor(0.5f, 1));
	}
	
	/**
	 * 添加自己位置
	 */
	private void addGuardianIcon() {
		// The guardian icon is anchored at its centre, unlike the child's bottom-centre anchor.
		aMap.addMarker(new MarkerOptions()
        .position(StringUtils.parseLatLng(myLocation))
        .anchor(0.5f, 0.5f)
        .icon(BitmapDescriptorFactory.fromBitmap(getGuardianIcon()))
        .title(getString(R.string.myLocation)));
	}
	
	/**
	 * 获取孩子图标
	 */
	private Bitmap getChildIcon() {
		// The target size is 51 by 75 density-independent pixels; at density 2.0 that is 102 by
		// 150 pixels.
		int newWidth = (int) (51 * getResources().getDisplayMetrics().density);// 设置想要的大小
		int newHeight = (int) (75 * getResources().getDisplayMetrics().density);
		Matrix m = new Matrix();
		String iconPath = SBProtocol.TBIT_FILE_ICON + "w" + watchId + "_1" + ".jpg";
		Bitmap b = null;
		// The cached file is used only if it exists and decodes; otherwise the bundled online icon
		// is used.
		if (new File(iconPath).exists()) {
			b = BitmapFactory.decodeFile(iconPath);
		}
		if (b == null) {
			b = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_online);
		}

		int width = b.getWidth();// 获取位图的宽
		int height = b.getHeight();// 获取位图的高
		// Separate x and y factors stretch any source to exactly the target size; a 204 by 300
		// source at density 2.0 gets factors of 0.5 and 0.5.
		float scaleWidth = ((float) newWidth) / width;// 计算缩放比例
		float scaleHeight = ((float) newHeight) / height;
		m.postScale(scaleWidth, scaleHeight);// 设置缩放比例
		return Bitmap.createBitmap(b, 0, 0, width, height, m, true);
	}

	/**
	 * 获取保护者图标
	 */
	private Bitmap getGuardianIcon() {
		int size = (int) (51 * getResources().getDisplayMetrics().density);
		String iconPath = SBProtocol.TBIT_FILE_ICON + "g" + guardianId+ ".jpg";
		Bitmap b = null;
		if (new File(iconPath).exists()) {
			Log.d("map activity", "icon on sdCard");
			b = BitmapFactory.decodeFile(iconPath);
		}
		if (b == null) {
			Log.d("map activity", "default icon");
			b = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_guardian);
		}

		// The size passed is 51 dp converted to pixels, for example 153 at density 3.0.
		return TbitUtil.createCircleBitmap(b, size);
	}
	
	/**
	 * 初始化 AMap对象
	 */
	private void init() {
		// Fetches the map only once, leaving an existing aMap in place.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
