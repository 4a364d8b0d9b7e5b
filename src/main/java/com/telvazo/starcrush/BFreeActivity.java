/*
 * Runs a shop screen where points earned on an offer wall are spent on an ad-free flag or on
 * in-game tool packs. onCreate sets every label and then asks OfferWall for the balance, passing
 * this activity as the UpdatePointsNotifier. Balance queries and purchases both answer through
 * getUpdatePoints or getUpdatePointsFailed. Those post message 11 or 12 to mHandler, which closes
 * the progress dialog and does all UI work. The shared field nowop is set just before each
 * OfferWall call, and tells the handler whether a successful answer was a plain query or a
 * purchase to grant.
 */
package com.telvazo.starcrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import offerwall.OfferWall;
import offerwall.UpdatePointsNotifier;

/**
 * 购买去除广告界面
 */
public class BFreeActivity extends Activity implements UpdatePointsNotifier {

    private static String TAG = "BuyFreeActivity";
    /**
     * Key of the boolean ad-free flag in the default SharedPreferences; written by checkCloseAd
     * and by the handler after a BALL purchase.
     */
    public static final String P_IS_FREE = "P_IS_FREE";
    /**
     * Threshold in checkCloseAd: a total of 149 shows a shortage of 1, while 150 or more unlocks.
     */
    public static final int TOTAL_POINT = 150;
    /**
     * Last balance reported by getUpdatePoints. onClickBfree checks costs against this cached
     * value. It is 0 until the first query answers and is set back to 0 on failure.
     */
    private int points= 0;
    /**
     * QUERY only refreshes the balance label; each other value selects one grant branch in
     * mHandler.
     */
    public enum NowOp{
        QUERY ,BALL, BSBK, BSJK, BZD
    }
    /**
     * Written just before each OfferWall call and read when that call's message arrives. A second
     * call made before the first answers overwrites it.
     */
    private NowOp nowop;
    private TextView txtCount ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_buyfree);

        txtCount= (TextView) findViewById(R.id.txtCount);
        // Placeholder until the balance query at the end of onCreate answers.
        txtCount.setText("金币数量:0");

        TextView textTitle= (TextView) findViewById(R.id.textTitle);
        textTitle.setText("金币换购商店");

        TextView txtBfree= (TextView) findViewById(R.id.txtBfree);
        txtBfree.setText("下载安装免费的应用，即可轻松获取金币！有很多好玩儿的应用和游戏等着你，全部免费，多下多得，名额有限！");

        Button btnBFree= (Button) findViewById(R.id.btnBFree);
        btnBFree.setText("马上进入，免费捞金币！");
        btnBFree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the offer wall where points are earned; returning here does not re-query,
				// because onResume only calls super.
				OfferWall.showOffers(BFreeActivity.this);
			}
		});
        TextView txtS10= (TextView) findViewById(R.id.txtS10);
        txtS10.setText("换购豪华版");
        TextView txtS11= (TextView) findViewById(R.id.txtS11);
        txtS11.setText("160金币换购价值$1.99的豪华版，完全无广告，并赠送10张双倍卡，10张积分卡，10枚炸弹！");

        TextView txtS20= (TextView) findViewById(R.id.txtS20);
        txtS20.setText("时间卡 10张");
        TextView txtS21= (TextView) findViewById(R.id.txtS21);
        txtS21.setText("60金币换购时间卡10张");

        TextView txtS30= (TextView) findViewById(R.id.txtS30);
        txtS30.setText("双倍卡 10张");
        TextView txtS31= (TextView) findViewById(R.id.txtS31);
        txtS31.setText("60金币换购双倍卡10张");

        TextView txtS40= (TextView) findViewById(R.id.txtS40);
        txtS40.setText("炸弹 5枚");
        TextView txtS41= (TextView) findViewById(R.id.txtS41);
        txtS41.setText("60金币换购炸弹5枚");

        Button btnHG1= (Button) findViewById(R.id.btnHG1);
        btnHG1.setText("换购");
        Button btnHG2= (Button) findViewById(R.id.btnHG2);
        btnHG2.setText("换购");
        Button btnHG3= (Button) findViewById(R.id.btnHG3);
        btnHG3.setText("换购");
        Button btnHG4= (Button) findViewById(R.id.btnHG4);
        btnHG4.setText("换购");

        // Runs last so txtCount is already bound when the handler writes the balance into it.
        getPoints();
    }

    public void onClickClose(View view) {
        // Any open progress dialog is dismissed in onDestroy.
        finish();
    }

    /**
     * 购买事件
     * @param view
     */
    public void onClickBfree(View view) {
        // Each branch compares points with that item's cost. Below the cost it shows the shortage
        // alert. Otherwise it shows a progress dialog, records the operation and spends the cost
        // on the offer wall; the reward is granted only when mHandler receives message 11.
        switch (view.getId()){
            case R.id.btnHG1:
                // Compares the cached points, not a fresh balance. For example, points 159 against
                // a cost of 160 takes the alert path without contacting the offer wall.
                if (points<160) {
                    alertReturn();
                }else{
                    // The last argument false makes the dialog non-cancelable, so the screen stays
                    // blocked until mHandler dismisses it.
                    mProgressDialogAd = ProgressDialog.show(BFreeActivity.this, null,
                            "正在处理，请稍候...", true, false);
                    nowop= NowOp.BALL;
                    OfferWall.spendPoints(160, this);
                }
                break;
            case R.id.btnHG2:
                if (points<60) {
                    alertReturn();
                }else{
                    mProgressDialogAd = ProgressDialog.show(BFreeActivity.this, null,
                            "正在处理，请稍候...", true, false);
                    nowop= NowOp.BSJK;
                    OfferWall.spendPoints(60, this);
                }
                break;
            case R.id.btnHG3:
                if (points<60) {
                    alertReturn();
                }else{
                    mProgressDialogAd = ProgressDialog.show(BFreeActivity.this, null,
                            "正在处理，请稍候...", true, false);
                    nowop= NowOp.BSBK;
                    OfferWall.spendPoints(60, this);
                }
                break;
            case R.id.btnHG4:
                if (points<60) {
                    alertReturn();
                }else{
                    mProgressDialogAd = ProgressDialog.show(BFreeActivity.this, null,
                            "正在处理，请稍候...", true, false);
                    nowop= NowOp.BZD;
                    OfferWall.spendPoints(60, this);
                }
                break;
        }
    }


    public void onClickTest(View view) {
        // Manual refresh; nowop is QUERY, so a successful answer only rewrites the label.
        mProgressDialogAd = ProgressDialog.show(BFreeActivity.this, null,
                "正在处理，请稍候...", true, true);
        nowop=NowOp.QUERY;
        OfferWall.getPoints(this);
    }

    private void alertReturn(){
        // Shown when the cached balance is below an item's cost; the positive button leads to the
        // offer wall.
        new AlertDialog.Builder(BFreeActivity.this)
                .setTitle("金币不足")
                .setMessage("您的金币数量不足，赶快捞吧，多下多得，全部免费！")
                .setPositiveButton("免费获取金币", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        OfferWall.showOffers(BFreeActivity.this);
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    /**
     * 获取积分事件
     */
    private void getPoints(){
        // Set before the call so the answer is handled as a query and grants nothing.
        nowop=NowOp.QUERY;
        mProgressDialogAd = ProgressDialog.show(BFreeActivity.this, null,
                "正在查询，请稍候....", true, true);
        OfferWall.getPoints(this);
    }

    /**
     * 检查积分是否足以去除广告
     */
    private void checkCloseAd(int pointTotal){
        // Example: a total of 120 takes the else branch, and the message reports 150 - 120 = 30
        // still needed.
        if(pointTotal >= TOTAL_POINT)
        {
            Log.d(TAG, "getUpdatePoints OK close Ad! pointTotal=" + pointTotal);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BFreeActivity.this);
            boolean isFree =true;
            // commit writes synchronously before returning, so the flag is stored before the
            // dialog appears.
            settings.edit().putBoolean(P_IS_FREE, isFree).commit(); //写入
            // Static flag, so other screens in this process (HelpActivity reads it) see the change
            // without re-reading preferences.
            MainActivity.IS_C_BOY =true;// 奖励广告免除

            new AlertDialog.Builder(BFreeActivity.this)
                    .setTitle("广告去除完毕")
                    .setMessage("恭喜，您已经成功激活并去除广告！重新启动后生效。")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                        {
                            // The screen closes only when the user confirms the dialog.
                            finish();
                        }
                    })
                    .show();
        }
        else
        {
            String ctips = "您已有积分:"+pointTotal+"，还需"
                    +(TOTAL_POINT-pointTotal)+" 积分,即可激活解锁并永久删除广告！\n\n快快激活,立即享有VIP应用特权!";
            new AlertDialog.Builder(BFreeActivity.this)
                    .setTitle("积分不足")
                    .setMessage(ctips)
                    .setPositiveButton("免费获取积分", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setNegativeButton("取消",null)
                    .show();
        }
    }


    // 更新获得积分。。必须刷新积分
        public void getUpdatePoints(String currencyName, int pointTotal)
        {
            // Callback of both getPoints and spendPoints; it carries the resulting total.
            Log.d(TAG, "currencyName=" + currencyName + ", pointTotal=" + pointTotal);
            // Stored before posting, because the handler reads the field and not the bundle.
            points= pointTotal;
            // what 11 marks success; the handler then grants according to nowop.
            Message msg=mHandler.obtainMessage(11);
            Bundle data=new Bundle();
            data.putInt("pointTotal",pointTotal);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
        public void getUpdatePointsFailed(String arg0)
        {
            // what 12 marks failure; the handler zeroes points, which blocks purchases until a
            // later query succeeds.
            mHandler.sendEmptyMessage(12);
            Log.w(TAG, "getUpdatePointsFailed arg0=" + arg0);
        }


    /**
     * Created while the activity is constructed, so it handles messages on that thread and can
     * touch views.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Dismissed on both outcomes so the blocking dialog never stays up after an answer.
            if(mProgressDialogAd != null)
            {
                mProgressDialogAd.dismiss();
            }

            if(msg.what == 11)
            {
            	txtCount.setText("金币数量:"+points);
            	// Any non-QUERY value means a spend succeeded, so the matching reward is granted
            	// here.
            	if(nowop != NowOp.QUERY){
            		if (nowop==NowOp.BALL) {
            			// BALL grants 10 to each of the three tool counts. It also stores the
            			// ad-free flag the same way checkCloseAd does.
            			ShopActivity.addtools(10,10,10);
            			 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BFreeActivity.this);
                         boolean isFree =true;
                         settings.edit().putBoolean(P_IS_FREE, isFree).commit(); //写入
                         MainActivity.IS_C_BOY = true;//处理IS_C_BOY
					}else if (nowop==NowOp.BSBK) {
						ShopActivity.addtools(0,10,0);
					}else if (nowop==NowOp.BSJK) {
						ShopActivity.addtools(0,0,10);
					}else if (nowop==NowOp.BZD) {
						ShopActivity.addtools(5,0,0);
					}
            		new AlertDialog.Builder(BFreeActivity.this)
                    .setTitle("换购成功")
                    .setMessage("恭喜，换购成功，祝您天天开心！")
                    .setNegativeButton("确定", null).show();
            	}
            	
            }else if(msg.what == 12)
            {
                // Prevents a stale balance from passing the cost checks in onClickBfree.
                points=0;
                new AlertDialog.Builder(BFreeActivity.this)
                        .setTitle("错误信息")
                        .setMessage("对不起，查询金币失败，请确认您已经连接网络.或稍后重试！")
                        .setNegativeButton("取消", null)
                        .show();

            }
        }
    };
    /**
     * Shared by every operation; each show replaces the reference, and handleMessage and onDestroy
     * dismiss the latest one.
     */
    private ProgressDialog mProgressDialogAd;

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before teardown so no dialog window outlives the activity.
        if (mProgressDialogAd != null) mProgressDialogAd.dismiss();
        super.onDestroy();
    }

}
