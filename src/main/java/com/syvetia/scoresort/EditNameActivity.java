/*
 * Lets the player pick a new nickname, checks it locally, and submits it to the server on a worker
 * thread. The input must pass the cross-script check and be at least 2 characters long before any
 * request is made. The reply string comes back through a handler on the UI thread. "OK" returns
 * the name to the caller with result code 100 and closes the screen; any other reply leaves the
 * screen open and shows a tip.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvazo.starcrush.R;
import com.telvazo.starcrush.StringTools;
import com.syvetia.scoresort.util.DeviceUuidFactory;
import com.syvetia.scoresort.util.RemoteRequest;
import com.umeng.analytics.MobclickAgent;

public class EditNameActivity extends Activity {
	private static final String TAG = "EditNameActivity";
	EditText et;
	TextView tips;
	Button btnSubmit;
	private ProgressDialog pd; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.score_activity_edit_name); 
		
		et = (EditText)findViewById(R.id.editText);
		tips = (TextView)findViewById(R.id.txtTips);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
	}

	/**
	 * Bound from the layout's click handler; closes without setting a result, so the caller sees
	 * no name change.
	 */
	public void onClickClose(View v) {
		finish();
	}
	
	public void onClickSubmit(View v) {
		// The tip is hidden first so an earlier error does not stay shown when a later check
		// passes.
		tips.setVisibility(View.INVISIBLE);
		if (StringTools.hasCrossScriptRisk(et.getText().toString(), null)) {
			tips.setVisibility(View.VISIBLE);
			tips.setText("抱歉，昵称包含非法字符，请重新输入。");
		} else if (et.getText().toString().length() < 2) {
			tips.setVisibility(View.VISIBLE);
			tips.setText("抱歉，昵称长度需2个及以上字符。");
			
		} else {
			requestRemote();
		}
		
	}

	private Thread mThread;
	/**
	 * Shows a cancelable progress dialog, then posts the server reply to mHandler as message 1. A
	 * new worker starts only when none is running.
	 */
	private void requestRemote() {
		pd = ProgressDialog.show(this, null, "正在加载数据，请稍候...",true, true);
		
		DeviceUuidFactory d = new DeviceUuidFactory(EditNameActivity.this);

		// The device UUID string is the account key sent with the new name.
		final String imei = d.getDeviceUuid().toString();
		Log.d(TAG, "imei=" + imei);
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					// Runs off the UI thread; only the reply string is handed back through the
					// message.
					String res = RemoteRequest.editName(imei, et.getText().toString());
					mHandler.sendMessage( mHandler.obtainMessage(1, res) );
				}
			};
			mThread.start();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The dialog is closed before the reply is read, so every outcome below ends the
				// spinner.
				if(pd != null) pd.dismiss();
				
				if (msg.obj != null) { 
					String res = msg.obj.toString();
					if (res.equals("OK")) {
						Toast.makeText(EditNameActivity.this, "昵称修改完成。", Toast.LENGTH_SHORT).show();
						
						Intent data = new Intent();
						// The name is read again from the field at reply time; the caller receives
						// it under "name" with result code 100.
						data.putExtra("name", et.getText().toString());
						setResult(100, data);
						finish();
					} else if(res.equals("FAIL")) {
						tips.setText("抱歉，昵称已存在，请换一个试试。");
						tips.setVisibility(View.VISIBLE);
					} else {
						tips.setText("抱歉，网络异常，请重试。");
						tips.setVisibility(View.VISIBLE);
					}
				} else {
					tips.setText("抱歉，网络异常，请重试。");
					tips.setVisibility(View.VISIBLE);
				}
				
				break;
			}
		}
	};
	
	@Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
    }  
	
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
    }  

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the activity ends, so it does not outlive the
        // activity's window.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
