/*
 * Calls UpLoadVoice and SBHttpClient against a StubServer that is started with the default data
 * file before each test and stopped after it. Each call returns an SResponse; the tests compare
 * its code with SBProtocol constants and cast its result to the type each call yields. Watch 1001
 * is accepted, and watch 1002 is refused as being in call mode. The last test also points the
 * client at a closed port.
 */
package com.norrerix.Andkids;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.bean.SimFee;
import com.norrerix.Andkids.bean.VoiceMessage;
import com.norrerix.Andkids.bean.VoiceQuery;
import com.norrerix.Andkids.util.UpLoadVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** UpLoadVoice and every SBHttpClient call against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void upLoadVoiceReportsWhetherTheServerTookIt() throws Exception {
		// Empties the shared client's cookie store, so the upload runs without a session cookie.
		SBHttpClient.getClient().getState().clearCookies();
		final List<Message> got = new ArrayList<Message>();
		// Bound to the main looper, so messages reach it only while Backend.waitFor idles that
		// looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the looper recycles the original message once handleMessage
				// returns.
				got.add(Message.obtain(msg));
			}
		};
		// The 7 passed here comes back as msg.what, and "4" as the stored length.
		new UpLoadVoice().uploadVoiceInfo(handler, 7, "4", "unused", "1001");
		Backend.waitFor(() -> !got.isEmpty());
		assertEquals(7, got.get(0).what);
		assertEquals("taken before the client holds a session cookie", SBProtocol.OK, got.get(0).getData().getInt("code"));
		// A very wide range finds the voice whatever time the server stamped on it.
		SResponse history = SBHttpClient.getVoiceHistory(1001, "2000-1-1 00:00:00", "2999-12-31 23:59:59");
		assertEquals(4, ((List<VoiceQuery>) history.getResult()).get(0).transToVM().getLength());

		new UpLoadVoice().uploadVoiceInfo(handler, 7, "4", "unused", "1002");
		Backend.waitFor(() -> got.size() == 2);
		assertEquals("refused: the watch is in call mode", SBProtocol.FAIL, got.get(1).getData().getInt("code"));
	}

	@Test
	public void voiceCallsStoreAndAnswer() throws Exception {
		File amr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.amr");
		Files.write(amr.toPath(), "#!AMR\nvoice".getBytes());
		SResponse sent = SBHttpClient.sendVoice(1001, 3, amr.getPath(), 105, null);
		assertEquals(SBProtocol.OK, sent.getCode());
		// Result is "id,time", with the time as the server stored it.
		String[] idTime = ((String) sent.getResult()).split(",");
		assertEquals("1", idTime[0]);
		assertEquals(List.of(1), SBHttpClient.getUnreadVoiceIds(1001).getResult());
		assertEquals(List.of(), SBHttpClient.getUnreadVoiceIds(1002).getResult());

		// Date part of that timestamp gives a one-day range that must contain the voice.
		String day = idTime[1].split(" ")[0];
		List<VoiceQuery> found = (List<VoiceQuery>) SBHttpClient.getVoiceHistory(1001, day + " 00:00:00", day + " 23:59:59").getResult();
		VoiceMessage voice = found.get(0).transToVM();
		assertEquals(1, voice.getVoiceId());
		assertEquals(Backend.GUARDIAN, voice.getGuardId());
		assertEquals(105, voice.getType());
		assertEquals(idTime[1], voice.getTime());
		// A range with no voices gives an empty list, not null.
		assertTrue(((List<?>) SBHttpClient.getVoiceHistory(1001, "2000-1-1 00:00:00", "2000-1-1 23:59:59").getResult()).isEmpty());
	}

	@Test
	public void paramsFeedbackSimFeeAndPush() {
		// A parameter never set reads as an empty string.
		assertEquals("", SBHttpClient.getSyncParam(1001, "DST").getResult());
		assertEquals(SBProtocol.OK, SBHttpClient.setSyncParam(1001, "DST", "28800-36000").getCode());
		assertEquals("28800-36000", SBHttpClient.getSyncParam(1001, "DST").getResult());

		assertEquals(SBProtocol.OK, SBHttpClient.sendFeedback("me@home", "more colours").getCode());
		// Server keeps each feedback as an array whose index 1 is the content.
		assertEquals("more colours", server.feedback.get(0)[1]);

		SimFee fee = (SimFee) SBHttpClient.getSimFeeInfo("1001").getResult();
		assertEquals(35.6, fee.getBalance(), 0);
		// A missing month comes back as the text null inside the comma-joined string.
		assertEquals("20.5,null,18", fee.getThreeMonthsBalance());
		assertEquals("30,12.5,null", fee.getThreeMonthsGPRS());

		// Reads false until a client id is bound.
		assertEquals(false, SBHttpClient.push_isOnline().getResult());
		assertEquals(SBProtocol.OK, SBHttpClient.pushBound_getui("cid-1").getCode());
		assertEquals(true, SBHttpClient.push_isOnline().getResult());
	}

	@Test
	public void refusalsAndNoServer() {
		// Any existing file will do; the refusal comes from watch 1002.
		SResponse callMode = SBHttpClient.sendVoice(1002, 3, "pom.xml", 0, null);
		assertEquals(SBProtocol.FAIL, callMode.getCode());
		assertEquals("The watch is in call mode and cannot take voices",
				SBProtocol.getErrorInfo(callMode.getMsg(), RuntimeEnvironment.getApplication().getResources()));
		// On refusal, msg carries the server's error code as a string.
		assertEquals("-3", SBHttpClient.getSimFeeInfo("9").getMsg());
		assertEquals("-1", SBHttpClient.setSyncParam(1001, "DST", "36000-28800").getMsg());
		// Unknown code falls back to a generic text that includes the code.
		assertEquals("Unknown error (-99)", SBProtocol.getErrorInfo("-99", RuntimeEnvironment.getApplication().getResources()));

		Backend.noServer();
		// Failure to connect gives CON_FAIL rather than FAIL.
		assertEquals(SBProtocol.CON_FAIL, SBHttpClient.getSyncParam(1001, "DST").getCode());
	}
}
