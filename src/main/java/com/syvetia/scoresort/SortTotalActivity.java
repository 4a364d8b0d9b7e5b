/*
 * Shows a full-screen overall ranking screen. On creation it reads the "type" extra, where 1
 * switches the title and the server list, and builds a ListView over dataList through ListAdapter.
 * It then starts a worker thread that calls RemoteRequest.getListTotal and posts message 1 to
 * mHandler. On the main thread that message dismisses the progress dialog, shows the player's rank
 * and points, and appends the fetched entries. The share buttons build text from those two text
 * views plus a link from MobclickAgent's remote config, and send it through a Facebook share
 * dialog or an ACTION_SEND intent. Every lifecycle callback is forwarded to UiLifecycleHelper so
 * that Facebook dialog results come back through onActivityResult.
 */
package com.syvetia.scoresort;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.telvazo.starcrush.R;
import com.syvetia.scoresort.util.DeviceUuidFactory;
import com.syvetia.scoresort.util.ImageAndText;
import com.syvetia.scoresort.util.ListAdapter;
import com.syvetia.scoresort.util.RemoteList;
import com.syvetia.scoresort.util.RemoteRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SortTotalActivity extends Activity{

    private static final String TAG="SortTotalActivity";

    /**
     * Worker thread for the ranking fetch; requestRemote checks it so no second fetch starts while
     * one is still alive.
     */
    private Thread mThread; 
    private TextView txtPoint;
    private TextView txtSort;
    private TextView txtTitle;
    private ListView listView;
	private ListAdapter adapter;
	private ListView listView2;
    String level,point;
	/**
	 * Not read anywhere in this class; the ranking rows come from dataList.
	 */
	List<Map<String,Object>> dataListAd = new ArrayList<Map<String,Object>>();
	private ProgressDialog pd;
	/**
	 * Written by the worker thread and read by mHandler only after message 1 arrives, so the
	 * handler sees the finished result.
	 */
	RemoteList rl;
	/**
	 * The same list object is given to ListAdapter, so adding to it and calling
	 * notifyDataSetChanged refreshes the rows; only mHandler changes it, on the main thread.
	 */
	private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
	
	/**
	 * Taken from the "type" intent extra (0 when absent); 1 selects the alternate title and the
	 * q_total endpoint.
	 */
	private int m_type=0;

    private UiLifecycleHelper uiHelper;
    /**
     * Session state changes are ignored; the callback exists because UiLifecycleHelper's
     * constructor takes one.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                          WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		
		setContentView(R.layout.score_activity_sort_total);
		
		txtPoint=(TextView)findViewById(R.id.txtPoint);
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtSort=(TextView)findViewById(R.id.txtSort);
		 
		
		m_type= this.getIntent().getIntExtra("type", 0);
		
		if(m_type==1){
			txtTitle.setText(R.string.score_sort_main_tz);
		}
		
		// Creates the list and immediately starts the network fetch with a progress dialog.
		initListView();
		
	    uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
	}

	
	/** Facebook share button **/
	public void onClickFacebook(View view){
	    // A missing config value or "0" means no link, so the share text ends with the app name
	    // and a space.
	    String url=MobclickAgent.getConfigParams(this, "URL_FENXIANG_DL");
	    if(url==null || url.equals("0"))url="";
	    // Uses whatever the rank and point views show now; before the fetch completes they still
	    // hold the layout's initial text.
	    String content=String.format(getString(R.string.score_share_content_global), 
	                               txtSort.getText().toString(),
	                               txtPoint.getText().toString(),
	                               getString(R.string.app_name)+" " + url);
Log.d(TAG,"onClickFacebook content="+content);	    
	    try{
    	    // Any exception while building or presenting the dialog is reported to the user as the
    	    // Facebook app being missing.
    	    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
    	        .setLink("https://www.facebook.com/pages/Sample-Game/000000000000000")
    	        .setName(getString(R.string.app_name))
    	        .setCaption("\u5206\u4eab\u5f97\u5206")
    	        .setDescription(content)
    	        .build();
    	    // Tracking the pending call lets uiHelper match the result delivered later to
    	    // onActivityResult.
    	    uiHelper.trackPendingDialogCall(shareDialog.present());
	    }catch(Exception ex){
	        Toast.makeText(this, "Facebook app is not installed", Toast.LENGTH_SHORT).show();
	        Log.e(TAG,"",ex);
	    }
	}
	
	/** Recommend-the-app share button **/
	public void onClickM(View view){
	    // Uses a different config key from the score-sharing buttons, so the recommended link can
	    // differ.
	    String url=MobclickAgent.getConfigParams(this, "URL_TUIJIAN_DL");
	    if(url==null || url.equals("0"))url="";
		String content=String.format(getString(R.string.score_share_link), 
		                           getString(R.string.app_name),
		                           url);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(sendIntent);
	}
	
	/** Generic share button **/
	public void onClickShare(View view){
        String url=MobclickAgent.getConfigParams(this, "URL_FENXIANG_DL");
        if(url==null || url.equals("0"))url="";
	    // Rank and points are joined with a comma into one format argument, unlike the Facebook
	    // text, which passes them separately.
	    String content=String.format(getString(R.string.score_share_content), 
	                                 txtSort.getText().toString()+","+txtPoint.getText().toString(),
	                                 getString(R.string.app_name)+" "+url);
	    Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.setType("text/*");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, content);
	    startActivity(sendIntent);
	}
	
    public void onClickClose(View view) {
        finish();
    }
	
	private void initListView() {
		listView=(ListView) findViewById(R.id.listView);
		
	    adapter=new ListAdapter(this,dataList,R.layout.score_grid_item);
		listView.setAdapter(adapter);
	
		requestRemote();
	}

	/**
	 * Created in a field initializer on the main thread, so it is bound to the main looper and
	 * handleMessage can touch views.
	 */
	private Handler mHandler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
                    case 1:
                    	if(pd!=null){
                    		pd.dismiss();
                    	}
                    	
                        if(dataList!=null && rl!=null){
                        	
                        	// getListTotal returns an empty RemoteList on failure, so rank and
                        	// points may be null and the views then show empty text.
                        	txtPoint.setText(rl.getNow_point());
                        	txtSort.setText(rl.getOrder_index());
                        	
                        	// Entries are appended to what dataList already holds, not replacing
                        	// it.
                        	dataList.addAll(rl.getList());
                        	adapter.notifyDataSetChanged();
                        	if(rl.getList().size()>0){
                        		adapter.getCount();
                        	}
                        	// Emptying rl's list after copying means a repeated message for the
                        	// same rl adds nothing more.
                        	rl.getList().clear();
                        }
                        break; 
                    default: 
                        break; 
            } 
        } 
	}; 
	
	private void requestRemote(){
    	// Indeterminate and cancelable, so the user can dismiss it with Back while the fetch
    	// continues.
    	pd=ProgressDialog.show(this, null, getString(R.string.app_loading), true, true);

        // The device id is read on the main thread and captured as a final local for the worker.
        DeviceUuidFactory duf= new DeviceUuidFactory(this);
        final String imei= duf.getDeviceUuid().toString();
       
        if(mThread ==null || !mThread .isAlive()){
        	mThread = new Thread(){
        		public void run(){
        			// Runs the blocking HTTP request off the main thread; getListTotal catches its
        			// own errors and always returns a RemoteList.
        			rl=RemoteRequest.getListTotal(imei,m_type);
        			// The only way the result reaches the UI; the handler reads rl after this
        			// message.
        			mHandler.sendEmptyMessage(1);
        		}
        	};
        	mThread.start();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // uiHelper dispatches the result to this callback only for the dialog call tracked in
	    // onClickFacebook.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent session timing needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	    uiHelper.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	    uiHelper.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves the pending Facebook call so it survives recreation of the activity.
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity when it is closed while
		// still loading.
		if(pd!=null) pd.dismiss();
		super.onDestroy();
	}
}
