/*
 * A ListView adapter over a list of WifiInfoT items. For each row it shows the SSID, shows a
 * status view only for the item whose isLian is true, and loads a signal icon. The icon's drawable
 * name is built from connection state, jmStr and level. Tapping the name opens WifiDetail with
 * that item's fields as extras.
 */
package com.elrifen.wifi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrifen.wifi.R;
import com.elrifen.wifi.data.WifiInfoT;
import com.elrifen.wifi.ui.WifiDetail;

import java.util.List;

public class AdWifiList extends BaseAdapter {

    private List<WifiInfoT> wifiList;
    private Context mContext;

    /**
     * Caches the row's three views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder{
        ImageView wifi_qd;
        TextView wifi_name;
        TextView wifi_status;
    }

    public AdWifiList(List<WifiInfoT> mwifiList, Context mViewContext) {
        wifiList = mwifiList;
        mContext = mViewContext;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int i) {
        return wifiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means nothing can be recycled, so a row is inflated without attaching it to
        // the parent and its holder is stored. Otherwise the holder saved earlier is reused.
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_wifi_list,viewGroup,false);
            holder = new ViewHolder();
            holder.wifi_qd = view.findViewById(R.id.wifi_qd);
            holder.wifi_name = view.findViewById(R.id.wifi_name);
            holder.wifi_status = view.findViewById(R.id.wifi_status);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Declared final so the click listener below can capture the item for this position.
        final WifiInfoT nowInfo = wifiList.get(i);
        String imgName;
        holder.wifi_name.setText(nowInfo.SSID);
        if(nowInfo.isLian){
            // The name gets three parts in turn: "l" or "n" for connection, "n" when jmStr is "no"
            // and otherwise "s", then a level bucket. Example: connected, jmStr not "no", level 65
            // gives wifi_list_icon_1_l_s_3.
            imgName = "wifi_list_icon_1" + "_" + "l";
            holder.wifi_status.setVisibility(View.VISIBLE);
        }else{
            imgName = "wifi_list_icon_1" + "_" + "n";
            holder.wifi_status.setVisibility(View.GONE);
        }
        if(nowInfo.jmStr.equals("no")){
            imgName = imgName + "_" + "n";
        }else{
            imgName = imgName + "_" + "s";
        }

        if(nowInfo.level >=80){
            imgName = imgName + "_" + "4";
        }else if(nowInfo.level >=60){
            imgName = imgName + "_" + "3";
        }else if(nowInfo.level >= 40){
            imgName = imgName + "_" + "2";
        }else{
            imgName = imgName + "_" + "1";
        }
        // The built name is looked up at run time as a drawable in this package and loaded into
        // the row's icon.
        Glide.with(mContext)
                .load(mContext.getResources().getIdentifier(imgName,"drawable",mContext.getPackageName()))
                .into(holder.wifi_qd);
        // Only the name text is clickable. The BSSID is sent under the key "nowSsid" and the level
        // under "qd".
        holder.wifi_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, WifiDetail.class);
                mIntent.putExtra("nowSsid",nowInfo.BSSID);
                mIntent.putExtra("name",nowInfo.SSID);
                mIntent.putExtra("qd",nowInfo.level);
                mIntent.putExtra("jm",nowInfo.jmStr);
                mIntent.putExtra("sd",nowInfo.sudu);
                mIntent.putExtra("ip",nowInfo.ip);
                mContext.startActivity(mIntent);
            }
        });


        return view;
    }
}
