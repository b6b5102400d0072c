/*
 * Drives an expandable list of account groups, where each GroupBean's loaded members are
 * Jingxiaoshangbean lists kept in a map under the group's id. When a group's memberCount exceeds
 * its loaded member count, one extra child is appended and drawn as a load-more row instead of a
 * member row. getChildType decides which kind each child position is, and getChildrenCount,
 * getChild and getChildView all follow that decision. Group rows carry a manage button tagged with
 * the group position, which MyClickListener reads back.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;

import java.util.List;
import java.util.Map;

public class GroupAccountExpandableAdapter extends BaseExpandableListAdapter {
	private static final String TAG = GroupAccountExpandableAdapter.class.getName();
	
	/**
	 * These are the two values getChildType returns, and getChildTypeCount reports two, one per
	 * constant.
	 */
	public static final int CHILD_TYPE_NORMAL = 0;
	public static final int CHILD_TYPE_LOADMORE = 1;
	
    private List<GroupBean> groups;
    private Map<String, List<Jingxiaoshangbean>> childs;
    private MyClickListener manageListener;
    private Context context;

    public GroupAccountExpandableAdapter(Context context, List<GroupBean> groups, Map<String, List<Jingxiaoshangbean>> childs, MyClickListener manageListener) {
        this.groups = groups;
        this.context = context;
        this.childs = childs;
        this.manageListener = manageListener;
    }
    
    //获取加载更多的当前页码值
    public long getLoadMorePageIndex(int groupPosition, int childPosition){
    	GroupBean groupBean = groups.get(groupPosition);
    	if(groupBean != null){
    		List<Jingxiaoshangbean> groupChildList = childs.get(groupBean.id);
    		if(groupChildList != null){
    			final double pageCountPerSize = 0.1;
    			
    			double pageIndex = pageCountPerSize * groupChildList.size();
    			return Math.round(pageIndex);
    		}
    	}
    	return -1;
    }
    
    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildTypeCount() {
    	return 2;
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition) {
    	GroupBean groupBean = groups.get(groupPosition);
    	List<Jingxiaoshangbean> groupChildList = childs.get(groupBean.id);
    	// Only the position just after the last loaded member is load-more, and only while
    	// memberCount is larger than the loaded count. With memberCount 15 and 10 loaded, position
    	// 10 is load-more and positions 0 to 9 are normal.
    	if(groupChildList != null && groupBean.memberCount > groupChildList.size() && childPosition == groupChildList.size()){
    		return CHILD_TYPE_LOADMORE;
    	}
        return CHILD_TYPE_NORMAL;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
    	int childrenSize = 0;
    	// Returns 0 for an out-of-range position, a missing map, a null group or a group with no
    	// stored list. Otherwise it gives the loaded count plus one slot for the load-more row
    	// when more members exist. So 10 loaded of 15 gives 11, and 15 loaded of 15 gives 15.
    	if(groupPosition < groups.size() && childs != null){
    		GroupBean groupBean = groups.get(groupPosition);
        	if(groupBean != null){
        		List<Jingxiaoshangbean> groupChildList = childs.get(groupBean.id);
        		if(groupChildList != null){
            		childrenSize = groupChildList.size();
            		
            		if(groupBean.memberCount > childrenSize){
            			childrenSize += 1;
            		}else{
            			childrenSize = groupChildList.size();
            		}
            	}
        	}
    	}
        return childrenSize;
    }

    @Override
    public GroupBean getGroup(int groupPosition) {
    	GroupBean g = this.groups.get(groupPosition);
        return g;
    }

    @Override
    public Jingxiaoshangbean getChild(int groupPosition, int childPosition) {
    	// The load-more position has no backing bean, so null is returned for it.
    	int childType = getChildType(groupPosition, childPosition);
    	if(childType == CHILD_TYPE_NORMAL){
    		return this.childs.get(groups.get(groupPosition).id).get(childPosition);
    	}
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
        	convertView = View.inflate(context, R.layout.item_account_group_list, null);
            holder = new GroupViewHolder();
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.groupNameTv = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.groupMemberCountTv = (TextView) convertView.findViewById(R.id.tv_group_member_count);
            holder.groupMemberManageBtn = (Button) convertView.findViewById(R.id.btn_group_manage);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Any exception while filling the group row is logged and dropped, and the row is returned
        // with whatever it already showed.
        try{
        	holder.arrowIv.setImageDrawable(isExpanded ? (context.getResources().getDrawable(R.drawable.arrow_expanded)) : (context.getResources().getDrawable(R.drawable.arrow_unexpanded)));
        	holder.groupNameTv.setText(groups.get(groupPosition).name + "");
        	holder.groupMemberCountTv.setText(groups.get(groupPosition).memberCount + "");
        	// The position travels in the button's tag and MyClickListener unboxes it on click, so
        	// the tag must stay an Integer.
        	holder.groupMemberManageBtn.setTag(groupPosition);
        	holder.groupMemberManageBtn.setOnClickListener(manageListener);
        }catch(Exception e){
        	Log.e(TAG, e.toString() + "");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	ChildViewHolder holder = null;
    	LoadMoreViewHolder loadMoreHolder = null;
    	
        int childType = getChildType(groupPosition, childPosition);
        if(convertView == null){
        	if(childType == CHILD_TYPE_NORMAL){
        		holder = new ChildViewHolder();
        		convertView = newChildHolder(holder);
        	}
        	if(childType == CHILD_TYPE_LOADMORE){
        		loadMoreHolder = new LoadMoreViewHolder();
        		convertView = newLoadMoreHolder(loadMoreHolder);
        	}
        }else{
        	// Each holder kind is stored under its own layout id as tag key. If the reused view
        	// lacks the key for the kind needed now, it belongs to the other kind, so a fresh view
        	// is inflated instead.
        	if(childType == CHILD_TYPE_LOADMORE){
        		loadMoreHolder = (LoadMoreViewHolder) convertView.getTag(R.layout.item_group_loadmore);
        		if(loadMoreHolder == null){
        			loadMoreHolder = new LoadMoreViewHolder();
        			convertView = newLoadMoreHolder(loadMoreHolder);
        		}
        	}
			
			if(childType == CHILD_TYPE_NORMAL){
				holder = (ChildViewHolder) convertView.getTag(R.layout.item_plantowner_list);
				if(holder == null){
					holder = new ChildViewHolder();
					convertView = newChildHolder(holder);
				}
			}
        }
        // Failures reading the member or filling its views are logged and skipped, leaving the
        // row's earlier content in place.
        if(childType == CHILD_TYPE_NORMAL){
	        try{
				Jingxiaoshangbean jsbean = childs.get(groups.get(groupPosition).id).get(childPosition);
				holder.photoIv.setImageResource(R.drawable.admin);
				holder.statusIv.setImageResource(jsbean.isEnable() ? R.drawable.jingxiaoshang_status : R.drawable.jingxiaoshang_statusf);
				holder.nameTv.setText(jsbean.getUser());
				holder.typeTv.setText(jsbean.getTyple());
			}catch(Exception e){
				Log.e(TAG, "getChildViewError:" + e.toString());
			}
        }
        // Every bind resets the load-more row to its idle look, with the progress bar hidden but
        // still taking space and the tip text shown.
        if(childType == CHILD_TYPE_LOADMORE){
        	loadMoreHolder.loadMorePb.setVisibility(View.INVISIBLE);
        	loadMoreHolder.loadMoreTv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class GroupViewHolder {
    	ImageView arrowIv;
    	TextView groupNameTv;
    	TextView groupMemberCountTv; //人数
    	Button groupMemberManageBtn;
    }
    
    private class ChildViewHolder {
    	ImageView photoIv;
		ImageView statusIv;
		TextView nameTv;
		TextView typeTv;
		TextView groupTv;
    }
    
    private class LoadMoreViewHolder{
    	ProgressBar loadMorePb;
    	TextView loadMoreTv;
    }
    
    /**
     * Inflates a member row and tags its holder under the item_plantowner_list layout id, which
     * getChildView uses as the lookup key. View.setTag(int, Object) requires a resource id as key,
     * and a layout id is one.
     */
    private View newChildHolder(ChildViewHolder holder){
    	View convertView = View.inflate(context, R.layout.item_plantowner_list, null);
		holder.photoIv = (ImageView) convertView.findViewById(R.id.iv_photo);
		holder.statusIv = (ImageView) convertView.findViewById(R.id.iv_status);
		holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
		holder.typeTv = (TextView) convertView.findViewById(R.id.tv_type);
		holder.groupTv = (TextView) convertView.findViewById(R.id.tv_group);
		convertView.setTag(R.layout.item_plantowner_list, holder);
		return convertView;
    }
    
    /**
     * Works like newChildHolder, but for the load-more row, keyed by item_group_loadmore.
     */
    private View newLoadMoreHolder(LoadMoreViewHolder loadMoreHolder){
    	View convertView = View.inflate(context, R.layout.item_group_loadmore, null);
		loadMoreHolder.loadMorePb = (ProgressBar) convertView.findViewById(R.id.pb_loading);
		loadMoreHolder.loadMoreTv = (TextView) convertView.findViewById(R.id.tv_loadmore_tip);
		convertView.setTag(R.layout.item_group_loadmore, loadMoreHolder);
		return convertView;
    }
    
    /**
     * Base click handler for the group manage button. It reads the Integer group position from the
     * clicked view's tag and passes it, with the view, to myOnClick.
     */
    public static abstract class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int groupPosition = (Integer) v.getTag();
			myOnClick(groupPosition, v);
		}
		
		public abstract void myOnClick(int groupPosition, View v);
    	
    }
}
