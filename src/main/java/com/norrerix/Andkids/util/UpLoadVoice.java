/*
 * Tells the server on a background thread that a voice message of a given length is going to a
 * wristband. The result comes back to the caller through the given Handler, as a Message whose
 * what is msgCode and whose data holds "code". The request is a form-encoded POST that carries the
 * shared HTTP client's session cookie. A directory under external storage is also created if it is
 * missing.
 */
package com.norrerix.Andkids.util;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norrerix.Andkids.SBHttpClient;
import com.norrerix.Andkids.SBProtocol;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class UpLoadVoice {
	
			private final String TAG = "karame_voice";
			
			private final String VOICE_PATH = "/tbit_watch";
			
			/**
			 * Built once for each instance from the address SBHttpClient returns.
			 */
			private final String UPLOAD_VOICE_URL = SBHttpClient.getAddress()+"voice/send.do";
			
			/**
			 * 向服务器提交语音的接收者和长度
			 */
			public void uploadVoiceInfo(final Handler handler ,final int msgCode,final String length, final String filePath,final String wristbandId){
				// The handler always gets a message with what=msgCode and "code", even on failure,
				// because it is sent in finally. The code is SBProtocol.OK only when the server
				// accepts the upload, else SBProtocol.FAIL.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						Bundle bundle = new Bundle();
						message.what = msgCode;
						// Stays FAIL unless a response is read and its JSON "ok" is true.
						int code = SBProtocol.FAIL;
						HttpURLConnection conn = null;
						try {
							Log.i(TAG, "提交语音信息 --> ");
							
							String sdpath = Environment.getExternalStorageDirectory()+"";
							// The voice directory sits directly under the external storage root.
							// mkdir creates only this last level.
							String mSavePath = sdpath + VOICE_PATH;
							
							URL url = new URL(UPLOAD_VOICE_URL);
							conn = (HttpURLConnection) url.openConnection();
			                conn.setDoOutput(true);
			                conn.setDoInput(true);
			                conn.setRequestMethod("POST"); 	//Post方式
			                conn.setUseCaches(false);		//设置缓存为false
			                // The session cookie goes along once the client holds one.
			                Cookie[] cookies = SBHttpClient.getClient().getState().getCookies();
			                if (cookies.length > 0) {
			                	// Only the first cookie the client holds is sent.
			                	conn.setRequestProperty("Cookie", cookies[0].toString());
			                }
			                conn.connect();
			                File file = new File(mSavePath);
			                if(!file.exists()){
			                	file.mkdir();
			                }
			                
			                DataOutputStream dos=new DataOutputStream(conn.getOutputStream());
			        		// The body is two URL-encoded UTF-8 key=value pairs joined by "&", and
			        		// closing the stream ends it. A null id or length makes the encode
			        		// call throw.
			        		dos.writeBytes("receiveId="+URLEncoder.encode(wristbandId, "UTF-8"));
			        		dos.writeBytes("&voiceLength="+URLEncoder.encode(length, "UTF-8"));
			        		dos.close();
			        		// 请求体写完后再读取响应，服务器接受才算成功
			        		Scanner answer = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			        		if (answer.hasNext() && new JSONObject(answer.next()).optBoolean("ok")) {
			        			code = SBProtocol.OK;
			        		}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							if (conn != null) {
								conn.disconnect();
							}
							bundle.putInt("code", code);
							message.setData(bundle);
							handler.sendMessage(message);
							Log.i(TAG, "提交语音信息结束");
						}
					}
				}).start();
			}
			
		}
