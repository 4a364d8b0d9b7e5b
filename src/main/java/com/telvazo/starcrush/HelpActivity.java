/*
 * Shows an about screen. It displays the app name and manifest version and sets a few fixed
 * labels. It lists three app promotions that open store pages. It offers buttons to the points
 * shop, the item shop and a feedback screen. The ad-free state, read from MainActivity.IS_C_BOY,
 * disables the buy button once it is set. Analytics session tracking is started in onResume and
 * paused in onPause.
 */
package com.telvazo.starcrush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends Activity {
    private static final String TAG = "HelpActivity";
    private ListView listView2;
    /**
     * Backing list shared by reference with the adapter and the click listener, so row index i
     * always maps to the same entry. Each map holds the keys image, textViewName, textViewInfo and
     * adId.
     */
    List<Map<String, Object>> dataListAd = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_help);

        // Must follow setContentView, because it looks up the list and its container by id.
        initAdList();
        String name =getString(R.string.app_name);

        TextView textVersion= (TextView) findViewById(R.id.textVersion);
        try {
            String pkName = this.getPackageName();
            // Flags 0 reads only basic package info, including the manifest versionName. On
            // NameNotFoundException the label keeps its layout text.
            String versionName = this.getPackageManager().getPackageInfo(
                pkName, 0).versionName;
            textVersion.setText(name+"  v"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取版本号异常.", e);
        }

        TextView txtGf= (TextView) findViewById(R.id.txtGf);
        // The label is stored as hex characters and turned into a string at runtime by
        // StringTools.decodeHex.
        String sgf= StringTools.decodeHex("b9d9b7bdd3a6d3c3cdc6bcf6".toCharArray());
        Log.d(TAG, sgf);
        txtGf.setText(sgf);

        Button btnMore= (Button) findViewById(R.id.btnMore);
        btnMore.setText(new String(StringTools.decodeHex("b8fcb6e0bac3cde6d3a6d3c3".toCharArray())));
        Button btnSuface= (Button) findViewById(R.id.btnSuface);
        btnSuface.setText(new String(StringTools.decodeHex("c7e1cbc9c9beb3fdb9e3b8e6".toCharArray())));

        initDL();

        initAd();

        // Scheduled 900 ms later on this thread's looper; it resets the scroll view to its top.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ScrollView sc= (ScrollView) findViewById(R.id.scrollView);
                sc.scrollTo(0,0);
            }
        },900);

    }

    private void initAd(){
        if(MainActivity.IS_C_BOY){
        	
        }

    }
    private void initAdList(){
        listView2= (ListView) findViewById(R.id.listView2);
        ImageListAdapter adapterAd = new ImageListAdapter(this, dataListAd);
        listView2.setAdapter(adapterAd);
        final LinearLayout lay= (LinearLayout) findViewById(R.id.lineItoo);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's adId picks the store page. Ids "0", "1" and "2" are handled, and any
                // other id does nothing.
                String adId=(String) dataListAd.get(i).get("adId");
                try {
                    if(adId.equals("0")){
                        Uri uri = Uri.parse("market://details?id="
                                + "com.syvetia.wifibooster");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK starts the store in its own task rather than on top of this
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else if(adId.equals("1")){
                        Uri uri = Uri.parse("market://details?id="
                                + "com.leduo.signalup");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else if(adId.equals("2")){
                        Uri uri = Uri.parse("market://details?id="
                                + "com.leduoworks.gpstoolboxs"); // GPS工具箱
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // No app on this device handles market links; the row does nothing.
                    Log.e(TAG, "", e);
                }
            }
        });
        // Fills the list after the adapter is attached. Because the adapter holds the same list
        // reference, notifyDataSetChanged is enough to redraw it.
        initDataListAd();
        if(dataListAd.size()>0){
            adapterAd.notifyDataSetChanged();
        }
        // The container is shown even if the list stays empty.
        lay.setVisibility(View.VISIBLE);
    }

    private void initDL(){
        View buyView = findViewById(R.id.layBFree);
        Button btnBuy = (Button) findViewById(R.id.btnBFree);
        buyView.setVisibility(View.VISIBLE);
        // Once ad-free is set, the buy button shows the purchased text and is disabled, so
        // BFreeActivity cannot be opened from here.
        if(MainActivity.IS_C_BOY){
            btnBuy.setText(R.string.app_about_purchased);
            btnBuy.setEnabled(false);
        }
    }
    public void onClickClose(View view){
        finish();
    }

    public void onClickBFree(View view){
        startActivity(new Intent(this, BFreeActivity.class));
    }

    public void onClickSubmit(View view){
        FeedbackAgent agent = new FeedbackAgent(this);
        // The feedback agent from the analytics library opens its own feedback screen.
        agent.startFeedbackActivity();
    }

    public void onClickMarket(View view){
        Intent intent = new Intent();
        intent.setClass(this, ShopActivity.class);
        startActivity(intent);
    }

    public void onClickM(View view){
    }
    public void onClickR(View view){
    }


    private void initDataListAd(){
        // Fills the list only when it is empty, so a repeated call cannot append duplicate rows.
        if (dataListAd.size()<=0) {
            Map<String, Object> mapt = new HashMap<String, Object>();
            // Bitmaps are decoded once here and kept in the maps; getView only assigns them.
            mapt.put("image",  BitmapFactory.decodeResource(getResources(),R.drawable.ic_wifi));
            mapt.put("textViewName",  new String(StringTools.decodeHex("57696669cdf8c2e7bcd3cbd9c6f7".toCharArray())));
            mapt.put("textViewInfo",   new String(StringTools.decodeHex("cdf8c2e7cce1cbd9c9f1c6f7a3acd7a8d6cecdf8cbd9c2fda3a1".toCharArray())));
            mapt.put("adId", "0");
            dataListAd.add(mapt);

            Map<String, Object> mapt2 = new HashMap<String, Object>();
            mapt2.put("image",  BitmapFactory.decodeResource(getResources(),R.drawable.ic_signalup));
            mapt2.put("textViewName",  new String(StringTools.decodeHex("cad6bbfad0c5bac5d4f6c7bfc6f7".toCharArray())));
            mapt2.put("textViewInfo",  new String(StringTools.decodeHex("cfd4d6f8cce1b8dfcda8bbb0d6cac1bfa3acbce0bfd8d0c5bac5c7bfb6c8".toCharArray())));
            mapt2.put("adId", "1");
            dataListAd.add(mapt2);

            Map<String, Object> mapt1 = new HashMap<String, Object>();
            mapt1.put("image", BitmapFactory.decodeResource(getResources(),R.drawable.ic_gpsbox));
            mapt1.put("textViewName", "GPS工具箱");
            mapt1.put("textViewInfo", "户外GPS专业工具包，多种工具集合");
            mapt1.put("adId", "2");
            dataListAd.add(mapt1);

        }
    }



    /**
     * Static nested class, so it keeps no reference to the activity apart from the context
     * captured in its inflater.
     */
    private static class ImageListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        List<Map<String, Object>> dataList;

        public ImageListAdapter(Context context, List<Map<String, Object>> dataList) {
            mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than the map; the click listener reads dataListAd
            // directly instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Holder pattern: a row is inflated only when no recycled view is offered. Its child
            // views are cached in the tag and rebound with fresh values on every call.
            if (convertView == null) {

                // Inflating with a null parent means the row layout's root layout parameters are
                // not applied.
                convertView = mInflater.inflate(R.layout.list_item_2, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.textInfo = (TextView) convertView.findViewById(R.id.textInfo);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                if (holder.textInfo != null)
                    holder.textInfo.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // toString relies on every map having these keys, which initDataListAd sets for all
            // three entries.
            holder.text.setText(dataList.get(position).get("textViewName").toString());
            holder.textInfo.setText(dataList.get(position).get("textViewInfo").toString());
            Bitmap bmp=(Bitmap)dataList.get(position).get("image");
            holder.icon.setImageBitmap(bmp);

            return convertView;
        }

        static class ViewHolder {
            TextView text;
            TextView textInfo;
            ImageView icon;
        }
    }







    @Override
    protected void onDestroy(){
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session covers only the time this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
