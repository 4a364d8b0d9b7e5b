/*
 * Shows the player's rank and score and a remote ranking list for the level, points and mode
 * passed in the launching intent. requestRemote fetches a RemoteList on a worker thread into the
 * shared field rl. mHandler then fills the header views and appends the rows to dataList, which
 * the adapter displays. Name editing goes through EditNameActivity under request 101. Sharing uses
 * either the Facebook share dialog or the system chooser. When the Facebook helper could be built,
 * each lifecycle callback and activity result is also forwarded to it.
 */
package com.syvetia.scoresort;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.telvazo.starcrush.R;
import com.telvazo.starcrush.ShopActivity;
import com.syvetia.scoresort.util.DeviceUuidFactory;
import com.syvetia.scoresort.util.ImageAndText;
import com.syvetia.scoresort.util.ListAdapter;
import com.syvetia.scoresort.util.RemoteList;
import com.syvetia.scoresort.util.RemoteRequest;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class SortMainActivity extends Activity {
	private static final String TAG="SortListActivity";
	private ListView listView;
	private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
	private ListAdapter adapter;
	/**
	 * Kept as strings because they are sent as-is to RemoteRequest.getList; built from intent
	 * ints, so a missing extra becomes "0".
	 */
	String level;
	String point;
	/**
	 * Mode from the intent: 1 switches the title and is passed on to the fetch and to the total
	 * screen.
	 */
	private int m_type = 0;
	
	private UiLifecycleHelper uiHelper;
	/**
	 * Forwards Facebook session changes to onSessionStateChange, which only logs them.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state,
	            Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};

	private TextView txtHi;
	private TextView txtPoint;
	private TextView txtSort;
	private Button btnEdit;
	private TextView txtTitle;
	private Button btnMore;

	private void onSessionStateChange(Session session, SessionState state,
	        Exception exception) {
	    if (state.isOpened()) {
	        Log.i(TAG, "Logged in...");
	    } else if (state.isClosed()) {
	        Log.i(TAG, "Logged out...");
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.score_activity_sort_main); 

		btnMore = (Button)findViewById(R.id.btnMore);
		btnEdit = (Button)findViewById(R.id.btnEdit);
		txtHi = (TextView)findViewById(R.id.txtHi);
		txtPoint = (TextView)findViewById(R.id.txtPoint);
		txtSort = (TextView)findViewById(R.id.txtSort);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		
		Intent intent = getIntent();
		level = intent.getIntExtra("level", 0) + "";
        point = intent.getIntExtra("point", 0) + "";
        m_type = intent.getIntExtra("type", 0);
        
        if(m_type == 1) {
        	txtTitle.setText(R.string.score_sort_main_tz);
        } else {
	        // Only outside mode 1, a launch with level and point both "0" offers the quick button
	        // that restarts this screen in mode 1.
	        if(level.equals("0") && point.equals("0")) {
	        	findViewById(R.id.btnQuick).setVisibility(View.VISIBLE);
	        } 
        }
        
		initListView();

		initAd();
		
		// With no usable network, the dialog's OK button closes the screen. The fetch started by
		// initListView above is already running.
		if (!isOpenNetwork()) {
            AlertDialog.Builder b = new AlertDialog.Builder(this)
            .setTitle(R.string.app_not_network)
            .setMessage(R.string.app_not_network_tip)
            .setPositiveButton(R.string.app_btn_sure,
                               new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	finish();
                }
            });
            b.show();
        }
		
		// The button label depends on both shop flags; if either is false, the tools label is
		// shown.
		if(ShopActivity.getIsLike() && ShopActivity.getIsSubmit()) {
			btnMore.setText(R.string.shop_buy);
        } else {
        	btnMore.setText(R.string.score_get_tools);
        }
    	
		
		// If building the helper throws, uiHelper stays null, and the lifecycle forwards below
		// check for that.
		try {
		    uiHelper = new UiLifecycleHelper(this, callback);
		    uiHelper.onCreate(savedInstanceState);
		} catch (Exception ex) {
			Toast.makeText(SortMainActivity.this, "Facebook app is not installed", Toast.LENGTH_SHORT).show();
			Log.e(TAG, "", ex);
		}
	}
	
	public void onClickFacebook(View v) {
		// Logs a Base64 SHA digest of each signing certificate of this package; failures are only
		// logged.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
			        getPackageName(), 
			        PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
			    MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			    Log.i(TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
        String fx_dl = MobclickAgent.getConfigParams(SortMainActivity.this, "URL_FENXIANG_DL");
		// A missing config value or "0" both mean no download link, so the text ends with the app
		// name and a space.
		if(fx_dl != null && !fx_dl.equals("0")) {
		} else {
			fx_dl = "";
		}
		
		// Rank and points are joined with a comma into one argument, as in onClickShare.
		String content = String.format(getString(R.string.score_share_content), txtSort.getText().toString() + "," + txtPoint.getText().toString(), getString(R.string.app_name) + " " + fx_dl);
		Log.d(TAG, "onClickFacebook content=" + content);
		try {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
			.setLink("https://www.facebook.com/pages/Sample-Page/100000000000000")
			.setName(getString(R.string.app_name))
			.setCaption("分享得分")
			.setDescription(content)
			.build();
			// Any exception from building or presenting the dialog, including through the helper,
			// shows the same toast.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} catch (Exception ex) {
			Toast.makeText(SortMainActivity.this, "Facebook app is not installed", Toast.LENGTH_SHORT).show();
			Log.e(TAG, "", ex);
		}
	} 
	
	public void onClickResetData(View v) {
		AlertDialog.Builder b = new AlertDialog.Builder(this)
            .setTitle(R.string.score_reset_data_d_title)
            .setMessage(R.string.score_reset_data_d_content)
            .setPositiveButton(R.string.app_btn_sure,
                               new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Only when the native reset reports success are level and point set to "1"
                	// and the ranking fetched again. The list is cleared first because the handler
                	// appends rows.
                	if(resetGame()) {
                		level = "1";
                		point = "1";
                		
    					dataList.clear();
    					requestRemote();
                	}
                }
            }).setNegativeButton(R.string.app_btn_cancel, null);
		b.show();
	}
	
	public native static boolean resetGame();
	
	public void onClickM(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ShopActivity.class);
		startActivity(intent);	
	}
	
	public void onClickShare(View v) {
		String fx_dl = MobclickAgent.getConfigParams(SortMainActivity.this, "URL_FENXIANG_DL");
		if(fx_dl != null && !fx_dl.equals("0")) {
		} else {
			fx_dl = "";
		}
		
		String content = String.format(getString(R.string.score_share_content), txtSort.getText().toString() + "," + txtPoint.getText().toString(), getString(R.string.app_name) + " " + fx_dl);
		
		Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "share " + getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);

		startActivity(Intent.createChooser(sendIntent, null));
	}
	
    private void initAd() {
    }
    
	/**
	 * Opens a fresh copy of this screen in mode 1 with level and point 0 and closes this one, so
	 * the two do not stack.
	 */
	public void onClickOpenQuick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SortMainActivity.class);
		intent.putExtra("level", 0);
		intent.putExtra("point", 0);
		intent.putExtra("type", 1);
		startActivity(intent);
		
		finish();
	}
	
	private void initListView() {
		listView = (ListView)findViewById(R.id.listView);
		
		// The adapter wraps dataList itself, so the handler can change that list and then notify
		// the adapter.
		adapter = new ListAdapter(this, dataList, R.layout.score_grid_item);
		listView.setAdapter(adapter);
		
		requestRemote();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 is sent once the worker has stored its result in rl. A null rl means
				// the fetch gave nothing, and only the dialog is closed.
				if(pd != null) pd.dismiss();
				
				if (dataList != null && rl != null) {
					// getName replaces an empty or null server name with a short form of the
					// device id.
					txtHi.setText(getString(R.string.score_hi) + " " + getName(rl.getName()));
					txtPoint.setText(rl.getNow_point());
					
					txtSort.setText(rl.getOrder_index());

					// The edit button is offered only while the server has no name for this
					// device.
					if(rl.getName() != null && !rl.getName().equals("")) {
						btnEdit.setVisibility(View.INVISIBLE);
					} else {
						btnEdit.setVisibility(View.VISIBLE);
					}

					dataList.addAll(rl.getList());
					adapter.notifyDataSetChanged();
					
					// After the rows are copied into dataList, the fetched list is emptied so rl
					// no longer holds them.
					rl.getList().clear();
				}
				break;
			}
		}
	};
	
	private ProgressDialog pd; 
	private Thread mThread;
	RemoteList rl;
	/**
	 * Reads level, point and m_type as they are when the worker runs, which is why the reset sets
	 * them before calling here. A new worker starts only when none is running.
	 */
	private void requestRemote() {
		pd = ProgressDialog.show(this, null, getString(R.string.app_loading),true, true);
		
		DeviceUuidFactory d = new DeviceUuidFactory(SortMainActivity.this);

		final String imei = d.getDeviceUuid().toString();

		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					rl = RemoteRequest.getList(level, point, imei, m_type);
					mHandler.sendEmptyMessage(1);
				}
			};
			mThread.start();
		}
	}
	
	
	public void onClickOpenTotal(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SortTotalActivity.class);
		intent.putExtra("type", m_type);
		startActivity(intent);
	}
	
	public void onClickEdit(View v) {
		Intent intent = new Intent();
		intent.setClass(this, EditNameActivity.class);
		// Request code 101 pairs with result code 100 from EditNameActivity in onActivityResult.
		startActivityForResult(intent, 101);
	}
	
	public void onClickClose(View v) {
		finish();
	}
	
	public void onClickR(View v) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, so a cancelled edit (no result set) leaves the greeting
		// unchanged.
		if (resultCode == 100 && requestCode==101) {
			if (data != null) {
				String name = data.getStringExtra("name");
				txtHi.setText(getString(R.string.score_hi) + name);
				btnEdit.setVisibility(View.INVISIBLE);
			}
		}
		
		// Every result is passed on to the Facebook helper, when it was built, so that a pending
		// share dialog can complete.
		if (uiHelper != null) uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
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
	
	/**
	 * Falls back to the last 8 characters of the device id when no name is set.
	 */
	private String getName(String name) {
		// For example, a 36-character UUID string gives "*" plus its last 8 characters; ids of 8
		// or fewer characters are used whole.
		Log.d(TAG, "name=" + name);
		if(name == null || name.equals("")) {
			DeviceUuidFactory d = new DeviceUuidFactory(SortMainActivity.this);

			final String imei = d.getDeviceUuid().toString();
			if(imei.length() > 8) {
				name = "*" + imei.substring(imei.length()-8);
			} else {
				name = imei;
			}
		}
		
		return name;
	}
	
	private boolean isOpenNetwork() {
    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
    	// No active network gives false; otherwise the result is that network's availability.
    	return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
    }
	
	@Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
        // Each forward is guarded, because uiHelper is null when its creation failed in onCreate.
        if (uiHelper != null) uiHelper.onResume();
    }  
	
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
        if (uiHelper != null) uiHelper.onPause();
    }  
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Facebook helper keep its pending dialog state across recreation.
        if (uiHelper != null) uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }
}
