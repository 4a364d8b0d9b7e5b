/*
 * Binds ImageAndText entries to rows inflated from the given layout. Recycled rows keep a
 * ViewCache as their tag, so findViewById runs once per row view. The caller's list is held
 * directly, so the caller changes that list and then calls notifyDataSetChanged. The device id is
 * read once in the constructor and compared with each entry's imei to tint the current device's
 * row.
 */
package com.syvetia.scoresort.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvazo.starcrush.R;

import java.util.List;

public class ListAdapter extends BaseAdapter {
 
    protected static final String TAG = "ListAdapter";
public static Bitmap bitmapLoading;
public static Drawable drawableLoading;

private Context context;
private int itemLayoutResId;
private String imei;
private List<ImageAndText> list;
   
public ListAdapter(Activity context, List<ImageAndText> list, int itemLayoutResId) {
	this.itemLayoutResId = itemLayoutResId;
    this.list = list;
    this.context=context;
    DeviceUuidFactory duf= new DeviceUuidFactory(context);
    imei= duf.getDeviceUuid().toString();
}
   
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewCache viewCache;
    if (convertView == null) {
    	// Inflated without a parent, so the row's root layout params from XML are not applied
    	// against the ListView.
    	convertView = LayoutInflater.from(context).inflate(itemLayoutResId, null);
		viewCache = new ViewCache();
		viewCache.txtName=(TextView) convertView.findViewById(R.id.txtName);
		viewCache.txtLevel=(TextView) convertView.findViewById(R.id.txtLevel);
		viewCache.txtPoint=(TextView) convertView.findViewById(R.id.txtPoint);
		viewCache.txtOrderIndex=(TextView) convertView.findViewById(R.id.txtOrderIndex);
		viewCache.txtUptime=(TextView) convertView.findViewById(R.id.txtTime);
		convertView.setTag(viewCache);
    } else {
    	viewCache = (ViewCache) convertView.getTag();
    }
	ImageAndText iat=(ImageAndText) getItem(position);
	viewCache.txtName.setText(iat.getName());
	viewCache.txtLevel.setText(iat.getLevel());
	viewCache.txtPoint.setText(iat.getPoint());
	viewCache.txtOrderIndex.setText(iat.getOrder_index());
	// A null or empty time hides the view; VISIBLE is set explicitly because a recycled row may
	// still be GONE from an earlier entry.
	if(iat.getUpTime()!=null && !iat.getUpTime().equals("")){
		viewCache.txtUptime.setText(iat.getUpTime());
		viewCache.txtUptime.setVisibility(View.VISIBLE);
	}else{
		viewCache.txtUptime.setVisibility(View.GONE);
	}
	// highlight the current device's own entry
	if(iat.getImei().equals(imei)){
		convertView.setBackgroundColor(0x99E8CF8F);
	}else{
		// Set in both branches because a recycled row may still carry the highlight color from
		// another position.
		convertView.setBackgroundColor(0x88FFFFFF);
	}
    return convertView;
}
   
@Override
public int getCount() {
    return list.size();
}
@Override
public Object getItem(int position) {
    return list.get(position);
}
   
@Override
public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
}

/**
 * getView fills only the five text views; the two image views stay null.
 */
public class ViewCache{
	public TextView txtLevel;
	public TextView txtName;
	public TextView txtPoint;
	public TextView txtOrderIndex;
	public TextView txtUptime;
	public ImageView imageViewPhoto;
	public ImageView imageView;
}

}
