/*
 * Shows RechargeOrderBean orders as rows from item_recharge_history, one per list entry. getCount
 * treats a null list as empty. getView reuses rows through a ViewHolder in the view tag, reads
 * each order's fields into local strings and writes them to the seven text views. The numeric
 * status becomes text by indexing the recharge_status string array.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.RechargeOrderBean;

import java.util.List;

/**
 * 充值记录的适配器
 */

public class RechargeHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<RechargeOrderBean> datas;

    /**
     * Stores the context and the list; the list may be null, which gives an empty adapter.
     */
    public RechargeHistoryAdapter(Context context, List<RechargeOrderBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so a list view asks this adapter for no items.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The holder is set as the tag before its fields are filled; the tag refers to the
            // same object, so the lookups below are still there on reuse.
            convertView = View.inflate(context, R.layout.item_recharge_history, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.orderTimeTv = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.orderNumTv = (TextView) convertView.findViewById(R.id.tv_order_number);
            holder.rechargeStatusTv = (TextView) convertView.findViewById(R.id.tv_recharge_status);
            holder.monthTv = (TextView) convertView.findViewById(R.id.tv_recharge_month);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.tv_recharge_money);
            holder.pnTv = (TextView) convertView.findViewById(R.id.tv_recharge_pn);
            holder.ccidTv = (TextView) convertView.findViewById(R.id.tv_recharge_ccid);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RechargeOrderBean bean = datas.get(position);
        String orderTime = bean.gts;
        String orderNum = bean.orderno;
        // bean.status is used as an index into recharge_status, so it must lie between 0 and the
        // array length minus one; e.g. status 1 shows the array's second entry.
        String rechargeStatus = context.getResources().getStringArray(R.array.recharge_status)[bean.status];
        // Prefixing "" turns months into text, so 6 shows as "6".
        String month = "" + bean.months;
        String money = bean.amount;
        String pn = bean.pn;
        String ccid = bean.ccid;

        holder.orderTimeTv.setText(orderTime);
        holder.orderNumTv.setText(orderNum);
        holder.rechargeStatusTv.setText(rechargeStatus);
        holder.monthTv.setText(month);
        holder.moneyTv.setText(money);
        holder.pnTv.setText(pn);
        holder.ccidTv.setText(ccid);

        return convertView;
    }

    /**
     * A static holder, so it keeps no reference to the adapter.
     */
    private static class ViewHolder {

        private TextView orderTimeTv;
        private TextView orderNumTv;
        private TextView rechargeStatusTv;
        private TextView monthTv;
        private TextView moneyTv;
        private TextView pnTv;
        private TextView ccidTv;
    }
}
