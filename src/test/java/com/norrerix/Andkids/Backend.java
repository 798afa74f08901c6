/*
 * Gives each Robolectric test its environment. It wipes and mounts a fresh external storage
 * folder, starts a StubServer on a port the system picks, points the app at it through the
 * andkids.server system property, and stores the guardian and watch ids in the app's preferences.
 * waitFor and settle then keep draining the main looper while background threads work, so results
 * they post to the UI thread actually run. start has to come before any code that reads the server
 * address or the watch id.
 */
package com.norrerix.Andkids;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helper: the backend stand-in in-process on a free port, and the current guardian and watch. */
public class Backend {
	/**
	 * Guardian id that useWatch writes to preferences; HttpClientTest compares the guardian of a
	 * stored voice against it.
	 */
	public static final int GUARDIAN = 5;
	/**
	 * Watch that start selects by default.
	 */
	public static final int WATCH = 1001;

	public static StubServer start() throws IOException {
		// Path is relative to the working directory the tests run in.
		return start("stubs/server/data.properties");
	}

	public static StubServer start(String dataFile) throws IOException {
		// one external storage for every test, since SBProtocol keeps its folders in static fields
		File external = Paths.get("target/external").toAbsolutePath().toFile();
		// Deleting first means files written by an earlier test, such as a watch icon, cannot
		// change what the next test sees.
		delete(external);
		external.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the server take any free port, which use later reads back through port().
		StubServer server = StubServer.start(0, dataFile);
		use(server);
		useWatch(WATCH);
		return server;
	}

	public static void use(StubServer server) {
		System.setProperty("andkids.server", "http://127.0.0.1:" + server.port() + "/");
	}

	public static void useWatch(int watch) {
		// commit writes synchronously, so both ids are stored before the next line runs.
		SBApplication.getInstance().sp.edit().putInt("guardianId", GUARDIAN).putInt("wristbandId", watch).commit();
		SBApplication.getInstance().getWristbandId();
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, and the loop condition treats
		// that as no children, so the recursion stops at leaves.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		// A failed delete only returns false here; nothing is thrown.
		file.delete();
	}

	/** Runs the main looper while background threads work, until done or about 5 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 50 ms make about 5 s. The condition is checked before each sleep, so an
		// already-true condition returns at once. A timeout returns silently and leaves the
		// caller's assertion to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// idle runs whatever the background threads have posted to the main looper, such as
			// Handler messages.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void settle(long millis) throws InterruptedException {
		// Unlike waitFor there is no condition here, so this always lasts at least millis;
		// settle(500) makes about ten rounds.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Nothing listens there. */
	public static void noServer() {
		// Nothing answers on port 1, so every request fails to connect.
		System.setProperty("andkids.server", "http://127.0.0.1:1/");
	}
}
