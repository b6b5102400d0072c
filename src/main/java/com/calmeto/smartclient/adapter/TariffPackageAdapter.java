/*
 * Shows GPRSTariffPackageBean packages as selectable rows from item_tariff. currentPosition
 * records the chosen row, and clickItem updates it and calls notifyDataSetChanged so the visible
 * rows are rebound. getView then draws the chosen row with the pressed background and lightblue
 * text, and every other row unpressed with gainsboro text. Rows reuse their views through a
 * ViewHolder in the view tag.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.GPRSTariffPackageBean;

import java.util.List;

/**
 * gprs资费套餐列表适配器
 */

public class TariffPackageAdapter extends BaseAdapter {

    private Context context;
    private List<GPRSTariffPackageBean> datas;
    /**
     * Index of the highlighted row; it starts at 0, so the first package is shown as selected
     * before any click.
     */
    private int currentPosition;

    public TariffPackageAdapter(Context context, List<GPRSTariffPackageBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Records the chosen index and triggers a rebind so the highlight moves; the index is not
     * checked against the list size.
     */
    public void clickItem(int position) {
        this.currentPosition = position;
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_tariff, null);
            // The tag is set before the holder is filled; it refers to the same object, so the
            // lookups below still reach it.
            convertView.setTag(holder);

            holder.moneyTv = (TextView) convertView.findViewById(R.id.tv_money);
            holder.monthTv = (TextView) convertView.findViewById(R.id.tv_month);
            holder.moneyTitleTv = (TextView) convertView.findViewById(R.id.tv_money_title);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GPRSTariffPackageBean bean = datas.get(position);
        // Prefixing "" turns the price and month count into text, e.g. 30 shows as "30".
        holder.moneyTv.setText("" + bean.sellPrice);
        holder.monthTv.setText("" + bean.months);

        // Both branches set the background and all three text colours, so a reused row never keeps
        // the previous row's highlight.
        if (currentPosition == position) {
            convertView.setBackgroundResource(R.drawable.bg_btn_tariff_pressed);

            holder.moneyTv.setTextColor(context.getResources().getColor(R.color.lightblue));
            holder.monthTv.setTextColor(context.getResources().getColor(R.color.lightblue));
            holder.moneyTitleTv.setTextColor(context.getResources().getColor(R.color.lightblue));
        } else {
            convertView.setBackgroundResource(R.drawable.bg_btn_tariff_unpressed);

            holder.moneyTv.setTextColor(context.getResources().getColor(R.color.gainsboro));
            holder.monthTv.setTextColor(context.getResources().getColor(R.color.gainsboro));
            holder.moneyTitleTv.setTextColor(context.getResources().getColor(R.color.gainsboro));
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView moneyTv;
        public TextView monthTv;
        public TextView moneyTitleTv;
    }
}
