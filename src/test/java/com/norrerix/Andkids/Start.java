/*
 * Launches one screen under JUnit and prints it. It starts a StubServer, builds an intent for the
 * activity named by the screen property (relative to the app package), and adds extras parsed from
 * the extras property. It then lets Robolectric run the screen's lifecycle and waits 1.5 s for
 * background loads. Finally it prints the visible texts of the view tree, any showing dialog and
 * the latest toast, and stops the server.
 */
package com.norrerix.Andkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The host's start (not a test; surefire runs it only when named): starts the backend stand-in,
 * launches one screen in Robolectric as Android would, and prints what it shows.
 * mvn -B -q test -Dtest=Start [-Dscreen=ui.Map_Voice_Activity] [-Dextras="name=text;name:int=1;name:long=2"]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = Backend.start();
		// Unknown names throw ClassNotFoundException.
		Intent intent = new Intent(SBApplication.getInstance(), Class.forName("com.norrerix.Andkids." + System.getProperty("screen", "ui.Map_Voice_Activity")));
		// Entries are split on ';' and those without '=' are skipped, so the empty default adds
		// nothing.
		for (String extra : System.getProperty("extras", "").split(";")) {
			if (extra.contains("=")) {
				// Splits at the first '=', so a value may itself contain '='.
				String name = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
				// ":int" is four characters; "age:int=3" puts the int extra age = 3. A non-number
				// throws NumberFormatException.
				if (name.endsWith(":int")) {
					intent.putExtra(name.substring(0, name.length() - 4), Integer.parseInt(value));
				} else if (name.endsWith(":long")) {
					intent.putExtra(name.substring(0, name.length() - 5), Long.parseLong(value));
				} else {
					intent.putExtra(name, value);
				}
			}
		}
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Gives background requests time to post their results to the screen.
		Backend.settle(1500);
		System.out.println("=== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("--- dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("--- tip: " + ShadowToast.getTextOfLatestToast());
		}
		server.stop();
	}

	private static void print(View view, String indent) {
		// A hidden view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Checked Checkable views get " [x]" appended.
			System.out.println(indent + ((TextView) view).getText() + (view instanceof Checkable && ((Checkable) view).isChecked() ? " [x]" : ""));
		}
		// Map views print only their class name, and their children are not walked.
		if (view.getClass().getName().startsWith("com.amap")) {
			System.out.println(indent + "[" + view.getClass().getSimpleName() + "]");
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			// Rows come from the adapter, one per position, with the index added to the indent.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				print(adapter.getView(i, null, (ViewGroup) view), indent + "  [" + i + "] ");
			}
		} else if (view instanceof ViewGroup) {
			// Plain groups recurse with the same indent, so nesting does not show.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
