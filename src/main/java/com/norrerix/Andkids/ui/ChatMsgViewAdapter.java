/*
 * Binds a shared list of VoiceMessage to rows and plays a voice when its row is tapped. Own
 * messages show a sending or failed status and take their unread mark from a set of ids the watch
 * has not yet heard. The child's messages use their read flag instead. Playing a child's unread
 * voice marks it read in the database and in memory, so the helper must be set first.
 */
package com.norrerix.Andkids.ui;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.SBProtocol;
import com.norrerix.Andkids.bean.VoiceMessage;
import com.norrerix.Andkids.util.MyDatabaseHelper;
import com.norrerix.Andkids.util.VoiceUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 语音列表：谁发的、时长、时间、发送状态、未读标记；点击播放
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference, so callers that change the list must call notifyDataSetChanged on the UI
	 * thread.
	 */
	private final List<VoiceMessage> data;
	private final Handler handler;
	private final LayoutInflater inflater;
	private MyDatabaseHelper dbHelper;
	/** 手表还没听的、自己发出的语音 */
	private final Set<Integer> unreadVoiceIds = Collections.synchronizedSet(new HashSet<Integer>());

	public ChatMsgViewAdapter(Context context, List<VoiceMessage> data, Handler handler) {
		this.context = context;
		this.data = data;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	/** 点击列表的一行播放该语音 */
	public void setListView(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(data.get(position), (ImageView) view.findViewById(R.id.iv_play_voice));
			}
		});
	}

	public void setDBHelper(MyDatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public void addUnreadVoiceId(int voiceId) {
		unreadVoiceIds.add(voiceId);
	}

	public void setUnreadVoiceIds(List<Integer> voiceIds) {
		// Locking the set makes clear and addAll act as one step, so contains() never sees a
		// half-filled set.
		synchronized (unreadVoiceIds) {
			unreadVoiceIds.clear();
			unreadVoiceIds.addAll(voiceIds);
		}
	}

	/** 监护人自己发的语音：guardId 为 -1 或当前监护人 */
	private boolean isMine(VoiceMessage v) {
		return v.getGuardId() == -1 || v.getGuardId() == SBApplication.getInstance().getGuardianId();
	}

	private void play(VoiceMessage v, ImageView animation) {
		// Positive ids are server voices stored by id under tbit_watch; zero or negative ids are
		// own recordings under TBIT_FILE_MY, so id -3 plays my/-3.amr.
		String path = v.getVoiceId() > 0 ? Environment.getExternalStorageDirectory() + "/tbit_watch/" + v.getVoiceId() + ".amr"
				: SBProtocol.TBIT_FILE_MY + v.getVoiceId() + ".amr";
		VoiceUtil.playMusic(path, animation.getBackground(), handler);
		// Only the child's messages are marked read here; own messages stay governed by
		// unreadVoiceIds.
		if (!isMine(v) && !v.isRead()) {
			dbHelper.setVoiceIsread(v.getVoiceId());
			v.setRead(true);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every view below is reset so nothing carries over from the
		// previous message.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_voice, parent, false);
		}
		VoiceMessage v = data.get(position);
		boolean mine = isMine(v);
		((TextView) convertView.findViewById(R.id.tv_who_voice)).setText(mine ? R.string.voice_me : R.string.child);
		((TextView) convertView.findViewById(R.id.tv_length_voice)).setText(v.getLength() + "\"");
		((TextView) convertView.findViewById(R.id.tv_time_voice)).setText(v.getTime());
		// Status text appears only on own messages; status 1 and all of the child's messages show
		// an empty string.
		String status = "";
		if (mine && v.getStatus() == 0) {
			status = context.getString(R.string.voice_sending);
		} else if (mine && v.getStatus() == 2) {
			status = context.getString(R.string.voice_sendFail);
		}
		((TextView) convertView.findViewById(R.id.tv_status_voice)).setText(status);
		// For example, an own voice with id 12 shows the dot while 12 is in unreadVoiceIds, and a
		// child's voice shows it until it is played.
		boolean unread = mine ? unreadVoiceIds.contains(v.getVoiceId()) : !v.isRead();
		convertView.findViewById(R.id.iv_unread_voice).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
