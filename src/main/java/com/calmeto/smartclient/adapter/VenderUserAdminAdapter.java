/*
 * Binds a list of Jingxiaoshangbean records to rows of item_vender_owner_admin, showing each
 * record's user, type, group name and an enabled or disabled status icon. Checkbox state is not
 * kept on the beans. It lives in the static isSelected map keyed by list position, which getView
 * reads each time a row is drawn. Inflated rows are reused through the ViewHolder stored as the
 * view's tag.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;

import java.util.List;

public class VenderUserAdminAdapter extends BaseAdapter {
	
	private List<Jingxiaoshangbean> userDatas;
	private Context context;
	/**
	 * Static, so one map is shared by every instance and by any class that reaches it. Each
	 * constructor call replaces it with an empty map, which unchecks every row. Keys are
	 * positions, not beans, so an entry follows a row index rather than a record.
	 */
	public static SparseBooleanArray isSelected;

	public VenderUserAdminAdapter(List<Jingxiaoshangbean> datas, Context context) {
		super();
		this.userDatas = datas;
		this.context = context;
		isSelected = new SparseBooleanArray();
	}

	@Override
	public int getCount() {

		// A null list yields zero rows instead of throwing.
		return null == userDatas ? 0 : userDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return userDatas.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(context,R.layout.item_vender_owner_admin,null);
			holder.photoIv = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.typeTv = (TextView) convertView.findViewById(R.id.tv_type);
			holder.selectCb = (CheckBox) convertView.findViewById(R.id.cb_select_status);
			holder.groupNameTv = (TextView) convertView.findViewById(R.id.tv_group_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Jingxiaoshangbean data = userDatas.get(position);
		String name = data.getUser();
		String type = data.getTyple();
		String groupName = data.getGroupName();
		boolean isEnable = data.isEnable();
		
		holder.statusIv.setImageResource(isEnable ? R.drawable.jingxiaoshang_status : R.drawable.jingxiaoshang_statusf);
		holder.nameTv.setText(name);
		holder.typeTv.setText(type);
		// SparseBooleanArray.get returns false for a position never stored, so rows start
		// unchecked.
		holder.selectCb.setChecked(isSelected.get(position));
		
		// The default label is set first so a recycled view never keeps the previous row's group.
		// A null or empty group name leaves the unclassified text showing.
		holder.groupNameTv.setText(context.getString(R.string.unclassified_group));
		if (!TextUtils.isEmpty(groupName)) {
			holder.groupNameTv.setText(groupName);
		}

		return convertView;
	}
	
	public final class ViewHolder{
        public ImageView photoIv;
        public ImageView statusIv;
        public TextView nameTv;
        public TextView typeTv;
        public CheckBox selectCb;

        public TextView groupNameTv;
    }

}
