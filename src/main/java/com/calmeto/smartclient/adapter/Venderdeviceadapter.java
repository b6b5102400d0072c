/*
 * Binds VenderdeviceBean records to rows of venderdevice_item, showing each device's collector,
 * name, serial, owning plant and owning user, a status dot and a type icon. The plant and user
 * names from the bean are written first. They are then replaced by a fixed placeholder when the
 * bean's pid or uid is zero, so those checks must stay after the plain setText calls. Views are
 * reused through the ViewHolder stored as the row's tag.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.VenderdeviceBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

public class Venderdeviceadapter extends BaseAdapter
{
    private Context context;
    private List<VenderdeviceBean> data;

    public Venderdeviceadapter(Context context, List<VenderdeviceBean> data)
    {
        this.context = context;
        this.data = data;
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
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.venderdevice_item, null);
            holder.collector = (TextView) convertView.findViewById(R.id.collect);//采集器
            // The ids are crossed: this field takes R.id.plant while holder.plant takes
            // R.id.yonghu. Renaming either id or either field means changing both lines together,
            // or the plant and user names will swap on screen.
            holder.yonghu = (TextView) convertView.findViewById(R.id.plant);//属于的用户，不是电站
            holder.name = (TextView) convertView.findViewById(R.id.name);//设备名称
            holder.sn = (TextView) convertView.findViewById(R.id.sn);//设备sn
            holder.plant = (TextView) convertView.findViewById(R.id.yonghu);//属于电站
            holder.status = (ImageView) convertView.findViewById(R.id.status);//设备状态
            holder.imav = (ImageView) convertView.findViewById(R.id.imav);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.collector.setText(data.get(position).getCollector());//采集器名称
        holder.name.setText(data.get(position).getName());//设备名称
        holder.plant.setText(data.get(position).getPlant());//电站名称
        holder.yonghu.setText(data.get(position).getYonghu());//用户名称
        holder.sn.setText(data.get(position).getSn());//设备sn号

        // Status 0, 1, 2 and 4 each have a dot drawable. Status 3 and any other value clear the
        // dot, so a recycled row does not keep the previous device's.
        if (data.get(position).getStatus() == 0)
        {
            holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.greenyuandian));
        } else if (data.get(position).getStatus() == 1)
        {
            holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.huiseyuandian));
        } else if (data.get(position).getStatus() == 2)
        {
            holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guzhangyuandian));
        } else if (data.get(position).getStatus() == 4)
        {
            holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.alarmyuandian));
        } else
        {
            holder.status.setBackgroundDrawable(null);
        }

        // The first Utils predicate that accepts getTyple() picks the icon, so order matters when
        // a type passes more than one check. A type that none accepts leaves the icon's background
        // untouched.
        if (Utils.isInverter(data.get(position).getTyple()))
        {
            holder.imav.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nibainqi));
        } else if (Utils.isCombinerBox(data.get(position).getTyple()))
        {
            holder.imav.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.huiliuxiang_imv));
        } else if (Utils.isEnvMonitor(data.get(position).getTyple()))
        {
            holder.imav.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.huanjing_imv));
        } else if (Utils.isfanggudao(data.get(position).getTyple()))
        {
            holder.imav.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fanggudao_imv));
        } else if (Utils.isSupplyMeter(data.get(position).getTyple()))
        {
            holder.imav.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dianbiao_imv));
        }

        //电站名
        if (data.get(position).getPid() == 0)
        {
            holder.plant.setText("无");
        }
        //用户名
        if (data.get(position).getUid() == 0)
        {
            holder.yonghu.setText("无");
        }

        return convertView;
    }

    /**
     * One holder is created per inflated row. getView fills it once at inflation and afterwards
     * recovers it with getTag.
     */
    class ViewHolder
    {
        TextView collector;
        TextView plant;
        TextView yonghu;
        TextView name;
        TextView sn;
        TextView running;
        ImageView status;
        ImageView imav;
    }
}
