/*
 * Binds DeviceWarningBean alarm records to rows of venderalarm_item. Each row shows the serial,
 * part number, start time, description and code. It also shows a cleared or uncleared label
 * coloured from the handle flag, a device-type label chosen by the Utils device-code checks, and a
 * level label with a matching background box. Inflated rows are reused through the Viewholder kept
 * as the view's tag, so every field that varies must be set on each call.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

public class Venderalarmadapter extends BaseAdapter
{
    private Context context;

    /**
     * Holds one row's child views so that a recycled row is refilled without repeating the
     * findViewById lookups.
     */
    class Viewholder
    {
        TextView nametv;
        TextView starttime;
        TextView pn;
        TextView devicetyle;
        TextView clearstatus;
        TextView message;
        TextView code;
        TextView level;
        RelativeLayout levelimv;
    }

    private List<DeviceWarningBean> data;

    public Venderalarmadapter(List<DeviceWarningBean> data, Context context)
    {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Viewholder holder;
        if (convertView == null)
        {
            holder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.venderalarm_item, null);
            holder.nametv = convertView.findViewById(R.id.nameiv);
            holder.starttime = convertView.findViewById(R.id.time);
            holder.pn = convertView.findViewById(R.id.pn);
            holder.devicetyle = convertView.findViewById(R.id.typle);
            holder.clearstatus = convertView.findViewById(R.id.clearstatus);
            holder.message = convertView.findViewById(R.id.message);
            holder.code = convertView.findViewById(R.id.codetv);
            holder.level = convertView.findViewById(R.id.status);
            holder.levelimv = convertView.findViewById(R.id.statusiv);

            convertView.setTag(holder);
        } else
        {
            holder = (Viewholder) convertView.getTag();
        }


        holder.nametv.setText(data.get(position).sn);

        // The numeric code is appended after the localized prefix string. For example, a code of
        // 12 shows as the R.string.code text followed directly by 12.
        holder.code.setText(context.getResources().getString(R.string.code) + data.get(position).code + "");

        holder.message.setText(data.get(position).desc);
        holder.pn.setText(data.get(position).pn);
        holder.starttime.setText(data.get(position).gts);

        // A true handle flag shows the cleared label in green and a false one shows the unclear
        // label in red. Both branches set text and colour together, so a reused row never pairs
        // one state's text with the other's colour.
        if(data.get(position).handle){
            holder.clearstatus.setText(context.getString(R.string.cleared));
            holder.clearstatus.setTextColor(context.getResources().getColor(R.color.green));
        }else{
            holder.clearstatus.setText(context.getString(R.string.unclear));
            holder.clearstatus.setTextColor(context.getResources().getColor(R.color.red));
        }



        // The checks run in this order and the first one that accepts devcode decides the label. A
        // code accepted by two checks therefore gets the earlier label, and a code that none
        // accepts gets no setText call here.
        if (Utils.isInverter(data.get(position).devcode))
        {
            //逆变器
            holder.devicetyle.setText(context.getResources().getString(R.string.nibianqi));
        } else if (Utils.isCombinerBox(data.get(position).devcode))
        {
            //汇流箱
            holder.devicetyle.setText(context.getResources().getString(R.string.huiliuxiang));
        } else if (Utils.isEnvMonitor(data.get(position).devcode))
        {
            //检测仪
            holder.devicetyle.setText(context.getResources().getString(R.string.jianceyi));
        } else if (Utils.isfanggudao(data.get(position).devcode))
        {
            //防孤岛
            holder.devicetyle.setText(context.getResources().getString(R.string.fanggudao));
        } else if (Utils.isSupplyMeter(data.get(position).devcode))
        {
            //电表
            holder.devicetyle.setText(context.getResources().getString(R.string.dianbiao));
        }

        // Levels 0, 1 and 2 each set both the label text and the background of the level box. For
        // any other level, neither is set in this method.
        if (data.get(position).level==0)
        {
            holder.level.setText(context.getResources().getString(R.string.alarm));
            holder.levelimv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.alarmshapeborder));
        } else if (data.get(position).level==1)
        {
            holder.level.setText(context.getResources().getString(R.string.cuowu));
            holder.levelimv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cuowushapeborder));
        } else if (data.get(position).level==2)
        {
            holder.level.setText(context.getResources().getString(R.string.error));
            holder.levelimv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guzhangshapeborder));
        }
        return convertView;
    }
}
