/*
 * Turns each backend call into a POST to a path under getAddress(): parameters go in the query
 * string, an optional file is the body, and the JSON reply is folded into an SResponse. Endpoint
 * methods call post, hand back any non-OK response unchanged, and on OK convert the raw result
 * into lists or beans through withResult. One shared HttpClient carries the session cookie between
 * calls. executeMethod blocks, so these methods belong on worker threads.
 */
package com.norrerix.Andkids;

import android.content.Context;

import com.norrerix.Andkids.bean.SResponse;
import com.norrerix.Andkids.bean.SimFee;
import com.norrerix.Andkids.bean.VoiceQuery;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台接口。每个请求返回 SResponse：OK 带结果，FAIL 带服务器消息码，连不上为 CON_FAIL
 */
public class SBHttpClient {
	private static HttpClient client;

	/** 服务器地址，以"/"结尾；系统属性 andkids.server 可改，默认本机 */
	public static String getAddress() {
		return System.getProperty("andkids.server", "http://127.0.0.1:8080/");
	}

	/** 共用的客户端，其状态里保存会话 cookie */
	public static synchronized HttpClient getClient() {
		if (client == null) {
			// The multi-threaded connection manager lets several worker threads use this one
			// client at the same time.
			client = new HttpClient(new MultiThreadedHttpConnectionManager());
		}
		return client;
	}

	private static NameValuePair param(String name, Object value) {
		// String.valueOf turns a null value into the text "null" instead of throwing.
		return new NameValuePair(name, String.valueOf(value));
	}

	/** 发送请求，结果为服务器返回的 result（JSONObject、JSONArray 或简单值） */
	static SResponse post(String path, File body, NameValuePair... params) {
		PostMethod post = new PostMethod(getAddress() + path);
		try {
			// Parameters travel in the URL even when a file body is attached.
			post.setQueryString(params);
			if (body != null) {
				post.setRequestEntity(new FileRequestEntity(body, "audio/amr"));
			}
			getClient().executeMethod(post);
			// The reply must be a JSON object with a boolean ok; a non-JSON body or a missing ok
			// field throws JSONException and is reported as CON_FAIL, like a network error.
			JSONObject answer = new JSONObject(post.getResponseBodyAsString());
			if (answer.getBoolean("ok")) {
				// opt returns null when result is absent, so an OK response can carry a null
				// result.
				return new SResponse(SBProtocol.OK, null, answer.opt("result"));
			}
			// On FAIL, msg holds the server's message code, which SBProtocol.getErrorInfo later
			// turns into text.
			return new SResponse(SBProtocol.FAIL, answer.getString("msg"), null);
		} catch (IOException | JSONException e) {
			// The exception text goes into msg; BaseActivity shows only a generic connection
			// message for this code.
			return new SResponse(SBProtocol.CON_FAIL, e.toString(), null);
		} finally {
			// Runs on every path, returning the connection to the shared manager.
			post.releaseConnection();
		}
	}

	/** 把 OK 结果换成界面要的类型 */
	private static SResponse withResult(SResponse response, Object result) {
		return new SResponse(response.getCode(), response.getMsg(), result);
	}

	/** 发送录音文件，结果为 "语音id,服务器时间" */
	public static SResponse sendVoice(int wristbandId, int length, String filePath, int type, Context context) {
		// guardianId is read from preferences and is 0 when none is stored.
		return post("voice/send.do", new File(filePath), param("receiveId", wristbandId), param("voiceLength", length),
				param("type", type), param("guardianId", SBApplication.getInstance().getGuardianId()));
	}

	/** 手表未读的语音id */
	public static SResponse getUnreadVoiceIds(int wristbandId) {
		SResponse response = post("voice/unread.do", null, param("wristbandId", wristbandId));
		if (response.getCode() != SBProtocol.OK) {
			return response;
		}
		// On OK the result is expected to be a JSON array of numbers; optInt gives 0 for an entry
		// that is not a number.
		JSONArray array = (JSONArray) response.getResult();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.optInt(i));
		}
		return withResult(response, ids);
	}

	/** 两个时间之间的语音 */
	public static SResponse getVoiceHistory(int wristbandId, String startTime, String endTime) {
		SResponse response = post("voice/history.do", null, param("wristbandId", wristbandId),
				param("startTime", startTime), param("endTime", endTime));
		if (response.getCode() != SBProtocol.OK) {
			return response;
		}
		JSONArray array = (JSONArray) response.getResult();
		List<VoiceQuery> voices = new ArrayList<VoiceQuery>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject v = array.optJSONObject(i);
			// Missing fields default to 0 or an empty string through the opt getters.
			voices.add(new VoiceQuery(v.optInt("id"), v.optInt("guardId"), v.optInt("wristbandId"), v.optString("time"),
					v.optInt("length"), v.optInt("type")));
		}
		return withResult(response, voices);
	}

	/** 读取手表参数（如 DST、AST），结果为其字符串 */
	public static SResponse getSyncParam(int wristbandId, String name) {
		return post("param/get.do", null, param("wristbandId", wristbandId), param("name", name));
	}

	public static SResponse setSyncParam(int wristbandId, String name, String value) {
		return post("param/set.do", null, param("wristbandId", wristbandId), param("name", name), param("value", value));
	}

	public static SResponse sendFeedback(String contact, String content) {
		return post("feedback/add.do", null, param("contact", contact), param("content", content));
	}

	public static SResponse getSimFeeInfo(String wristbandId) {
		SResponse response = post("sim/fee.do", null, param("wristbandId", wristbandId));
		if (response.getCode() != SBProtocol.OK) {
			return response;
		}
		JSONObject fee = (JSONObject) response.getResult();
		// optDouble yields NaN when balance is absent.
		return withResult(response, new SimFee(fee.optDouble("balance"), fee.optString("threeMonthsBalance"),
				fee.optString("threeMonthsGPRS")));
	}

	/** 结果为 Boolean：本会话的推送是否在线 */
	public static SResponse push_isOnline() {
		return post("push/online.do", null);
	}

	/** 把推送的 clientId 绑定到本会话 */
	public static SResponse pushBound_getui(String clientId) {
		return post("push/bind.do", null, param("clientId", clientId));
	}
}
