/*
 * Adapter that renders the team limit list, treating position 0 as a header of orange column
 * titles and each later position as a row built from a TeamMessageLimitBean. A view is inflated
 * only when no recycled one is offered, and its child views are cached in a ViewHolder tag. The
 * watch name for each row is looked up among bound watches through the application.
 */
package com.norrerix.Andkids.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerix.Andkids.R;
import com.norrerix.Andkids.SBApplication;
import com.norrerix.Andkids.bean.Bound;
import com.norrerix.Andkids.bean.TeamMessageLimitBean;

import java.util.List;

public class TeamLimitAlertAdapter extends BaseAdapter {
	private List<TeamMessageLimitBean> data;
	private LayoutInflater inflater;
	private Context context;
	private SBApplication application;
	public TeamLimitAlertAdapter(Context context,List<TeamMessageLimitBean> data,SBApplication application) {
		super();
		this.data = data;
		inflater=LayoutInflater.from(context);
		this.application=application;
		this.context=context;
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

	// 表头与数据行分开复用，避免表头样式带到数据行
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}
	class ViewHolder{
		ImageView icon;
		TextView wristbandName;
		TextView groupName;
		TextView voiceLimit;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder= null;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_team_limit_alert, null);
			viewHolder=new ViewHolder();
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.teamLimit_icon);
			viewHolder.wristbandName=(TextView) convertView.findViewById(R.id.teamLimit_watch_name);
			viewHolder.groupName=(TextView) convertView.findViewById(R.id.teamLimit_group_name);
			viewHolder.voiceLimit=(TextView) convertView.findViewById(R.id.teamLimit_limit);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Header branch: the icon is hidden and the titles recolored; data rows do not reset
		// these, which holds up only because position 0 alone has view type 0.
		if (position==0) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
			viewHolder.wristbandName.setText(context.getString(R.string.group_teamLimitAlert_subtitle_watch));
			viewHolder.wristbandName.setTextColor(Color.parseColor("#E77817"));
			viewHolder.groupName.setText(context.getString(R.string.group_teamLimitAlert_subtitle_group));
			viewHolder.groupName.setTextColor(Color.parseColor("#E77817"));
			viewHolder.voiceLimit.setText(context.getString(R.string.group_teamLimitAlert_subtitle_limit));
			viewHolder.voiceLimit.setTextColor(Color.parseColor("#E77817"));
			
		}else {
			// The name column shows the bound watch's remark, or an empty string when there is
			// none.
			viewHolder.wristbandName.setText(getWatchNameById(data.get(position).getWristbandId()));
			viewHolder.groupName.setText(data.get(position).getTeamName());
			// Concatenating with an empty string passes text; setText with a bare int would be
			// read as a string resource id.
			viewHolder.voiceLimit.setText(data.get(position).getMaxRouteCnt()+"");
		}
		return convertView;
	}
	

	/**
	 * 通过手表id查找已绑定的手表，如果是已绑定的手表，则返回备注名
	 * @param id id
	 * @return 如果是已绑定的手表，则返回备注名；否则返回“”
	 */
	private String getWatchNameById(int id)
	{
		// The object stored for this id under WatchMap_Bound is cast to Bound; a null lookup
		// yields an empty name.
		Bound bound=(Bound) application.getOnWatch(id, "WatchMap_Bound");
		if(bound==null)
			return "";
		// A missing remark also yields an empty string, so callers get a non-null name from every
		// path.
		if(bound.getWristbandRemark()!=null)
		{
			return bound.getWristbandRemark();
		} 
		else
			return "";
	}
}
