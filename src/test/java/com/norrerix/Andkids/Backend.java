package com.norrerix.Andkids;

import java.io.IOException;

import stubserver.StubServer;

/** Test helper: the backend stand-in in-process on a free port, and the current guardian and watch. */
public class Backend {
	public static final int GUARDIAN = 5;
	public static final int WATCH = 1001;

	public static StubServer start() throws IOException {
		return start("stubs/server/data.properties");
	}

	public static StubServer start(String dataFile) throws IOException {
		StubServer server = StubServer.start(0, dataFile);
		System.setProperty("andkids.server", "http://127.0.0.1:" + server.port() + "/");
		useWatch(WATCH);
		return server;
	}

	public static void useWatch(int watch) {
		SBApplication.getInstance().sp.edit().putInt("guardianId", GUARDIAN).putInt("wristbandId", watch).commit();
		SBApplication.getInstance().getWristbandId();
	}

	/** Nothing listens there. */
	public static void noServer() {
		System.setProperty("andkids.server", "http://127.0.0.1:1/");
	}
}
