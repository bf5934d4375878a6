/*
 * Connects the game activity to the store SDK layer (Store) and to analytics (Analytics), and
 * drives login and payment through messages on mHandler. The constructor registers the activity,
 * handler and PayInfo with Store. start then calls Store.init, whose result comes back as
 * STORE_INIT_OK or STORE_INIT_ERROR. Later login, logout, account-switch and payment results
 * arrive as further messages. These update isLogin and isGoChngeAccount, show the spinner or alert
 * dialogs, and report to the ChannelInterface callback. Lifecycle and analytics methods forward to
 * Store and Analytics, and setChannel maps a channel id to a name and tracker tags.
 */
package com.peltavel.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.tendcloud.tenddata.TDGAAccount;

public class Channel
	extends StoreInterface
	implements AnalyticsInterface{
	
	public final static String Android = "Android";		
	public final static String ND91 = "ND91";
	public final static String DOWNJOY = "DOWNJOY";
	public final static String BAIDU = "BAIDU";
	public final static String UC = "UC";
	public final static String XIAOMI = "XIAOMI";
	public final static String WDJ = "WDJ";
	public final static String QIHOO360 = "QIHOO360";
	public final static String HW = "HUAWEI";
	public final static String LX = "LENONO";
	public final static String TENCENT = "TENCENT";
	public final static String ALIPAY = "ALIPAY";
	public final static String OPPO = "OPPO";
	public final static String JINLI = "JINLI";
	public final static String VIVO = "VIVO";
	public final static String MZ = "MEIZU";
	public final static String APPCHINA = "APPCHINA";
	public final static String SNAIL = "SNAIL";

	/**
	 * Extra message codes, handled by mHandler alongside the inherited STORE_* codes, that show
	 * and close the shared spinner.
	 */
	public final static int STORE_SHOW_NET_DIALOG=10017;
	public final static int STORE_CLOSE_NET_DIALOG=10018;
	
	
	/**
	 * Defaults that stay in place until setChannel matches a known id.
	 */
	public static String channel_name = ALIPAY;
	public static String channel_id = "000724";
	public static int channel_umeng = 1;
	public static TDGAAccount.AccountType channel_td = TDGAAccount.AccountType.ANONYMOUS;

	
	/**
	 * Pay checking: the first check runs 5 s after success. Six checks are allowed, so with 6
	 * failures the seventh STORE_PAY_CHECK reports payError.
	 */
	public final static int R_TIMER_OUT = 5*1000;
	public final static int R_C = 6;
	private int requestCount = R_C;
	
	/**
	 * One spinner dialog, built in the constructor and reused by every showDialog and
	 * disShowDialog call.
	 */
	private ProgressDialog pDialog =null;
	
	/**
	 * Receives the login, account-switch and payment outcomes. disShowDialog(long) also posts its
	 * delayed dismissal through this object.
	 */
	private ChannelInterface mChannelInstance = null;
	/**
	 * Set to true on STORE_LOGIN_OK and cleared by login errors, cancellation, relogin and switch
	 * start. mRunableLogin calls login only while this is false.
	 */
	private boolean isLogin = false;
	/**
	 * True only while a switch-driven relogin is pending, so the next STORE_LOGIN_OK goes to
	 * loginChangeEnd instead of loginOk.
	 */
	private boolean isGoChngeAccount = false;
	
	/**
	 * A default-constructed Handler, so messages run on the looper of the thread that creates
	 * Channel. Store receives this same handler through set.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			// Analytics init runs right away, while login is posted 500 ms later, so analytics is
			// ready before login starts.
			case STORE_INIT_OK:
				Log.v("Channel","正在登录...");
				this.postDelayed(mRunableLogin, 500);
				init(mActivity);
				break;
				
			case STORE_INIT_ERROR:
				Log.v("Channel","渠道初始化失败");
				// Posts the finish instead of calling it inline, so it runs after this message is
				// handled.
				this.post(mRunableFinish);
				break;

			case STORE_LOGIN_OK:
				isLogin = true;
				
				// Tells an account switch apart from a first login. The flag is set in
				// STORE_GO_CHANGE_USER_START and cleared once the switch completes.
				if( isGoChngeAccount ){
					Log.v("Channel","isGoChngeAccount 使用新的账号开始游戏吧...");
					mChannelInstance.loginChangeEnd();
					isGoChngeAccount = false;
				}else{
					Log.v("Channel","isLogin 登录成功");
					mChannelInstance.loginOk();
				}
				
				break;
				
			case STORE_LOGIN_ERROR:
				Log.v("Channel","STORE_LOGIN_ERROR");
				isLogin = false;
				// Shows a dialog whose "是" button sends STORE_LOGIN_RELOGIN, so login can be
				// retried until the user chooses to quit.
				shwoLoginErrorAlertDialog("登录失败","请确定网络是否正常。登录才能游戏，是否继续登录？");
				break;
			
			case STORE_LOGIN_CANCLE:
				isLogin = false;
				Log.v("Channel","安全登STORE_LOGIN_CANCLE游戏");
				shwoLoginErrorAlertDialog("取消提示","取消则游戏结束，是否登录继续游戏？");
				break;

			case STORE_LOGIN_RELOGIN:
				isLogin = false;
				Log.v("Channel","STORE_LOGIN_RELOGIN");
				// Shows a spinner and schedules its dismissal after 1 ms. mRunableLogin, run 500
				// ms later, dismisses it again and logs in only if isLogin is still false.
				showDialog("登录才能游戏，正在跳转登录...",1);
				this.postDelayed(mRunableLogin, 500);
				break;
			case STORE_LOGIN_OUT:
				// Logout is handled as a completed account change and passes straight to
				// STORE_GO_CHANGE_USER_OK.
				this.sendEmptyMessage(STORE_GO_CHANGE_USER_OK);
				Log.v("Channel","安全登出游戏");
				break;
				
			case STORE_PAY_OK:
				Log.v("Channel","pay success");
				showDialog("正在查询支付结果...");
				requestCount = R_C;
				// Resets the retry budget for each new payment. This case does not re-post
				// STORE_PAY_CHECK, so further checks need another STORE_PAY_CHECK.
				this.sendEmptyMessageDelayed(STORE_PAY_CHECK, R_TIMER_OUT);
				// mPayInfo.price must be a numeric string: "6" parses to 6.0, while a non-numeric
				// value makes parseDouble throw.
				Analytics.payOK(mPayInfo.order, mPayInfo.productKey,
						Double.parseDouble(mPayInfo.price));
				break;
				
			case STORE_PAY_ERROR:
				Log.v("Channel","pay error");
				mChannelInstance.payError();
				break;
				
			case STORE_PAY_CHECK:
				Log.v("Channel","STORE_PAY_CHECK");
				// Worked case: when requestCount is 1, this check decrements it to 0 and calls
				// payCheck. The next STORE_PAY_CHECK finds 0 and calls payError.
				if(requestCount>0){
					requestCount--;
					mChannelInstance.payCheck();
				}else{
					mChannelInstance.payError();
				}
				break;
				
				
			case STORE_GO_CHANGE_USER_START:{
				Log.v("Channel","STORE_GO_CHANGE_USER_OK");
				
				// If the user is logged in and the callback allows a switch, this marks the switch
				// as pending and relogs in 500 ms later. If the switch is refused, it shows the
				// quit dialog. If the user is not logged in, it relogs in without marking a
				// switch.
				if(isLogin){
					Log.v("Channel", "change use channel_id : "+channel_id);
					boolean flg = mChannelInstance.loginChangeStart();
	               
	                if(flg){
	                	Log.v("Channel","STORE_GO_CHANGE_USER_OK 当前界面支持切换账号，开始切换账号STORE_LOGIN_RELOGIN");
	                	isGoChngeAccount = true;
	                	this.sendEmptyMessageDelayed(STORE_LOGIN_RELOGIN, 500);
	                	
	                }else{
	                	Log.v("Channel","STORE_GO_CHANGE_USER_OK 当前界面不支持切换账号，提示退出");
	                	shwoLoginOutAlertDialog();
	                }
				}else{
					Log.v("Channel","STORE_GO_CHANGE_USER_OK isLogin == false");
					this.sendEmptyMessageDelayed(STORE_LOGIN_RELOGIN, 500);
				}
				
				// Cleared on every path, so the relogin from STORE_LOGIN_RELOGIN goes through
				// mRunableLogin's !isLogin test.
				isLogin = false;
				break;
			}
			case STORE_GO_CHANGE_USER_OK:{
				// logged out: continue with the new account if the current screen allows it
				isLogin = true;
				boolean flg = mChannelInstance.loginChangeStart();
				if(flg){
					Log.v("Channel","STORE_GO_CHANGE_USER_OK 使用新的账号开始游戏吧...");
					mChannelInstance.loginChangeEnd();
				}else{
					Log.v("Channel","STORE_GO_CHANGE_USER_OK 当前界面不支持切换账号，提示退出");
					shwoLoginOutAlertDialog();
				}
				break;
			}
			case STORE_EXIT:
				Log.d("Channel", "STORE_EXIT");
				this.post(mRunableFinish);
				break;
				
			case STORE_GO_CHANGE_USER_ERROR:{
				Log.v("Channel","STORE_GO_CHANGE_USER_ERROR");
				shwoLoginErrorAlertDialog("切换账号失败","请确定网络是否正常。登录才能游戏，是否继续登录？");
				break;
			}
			case STORE_SHOW_NET_DIALOG:{
				// Shows the shared spinner while a network exchange is under way.
				// STORE_CLOSE_NET_DIALOG dismisses it.
				showDialog("正在通信...");
				break;
			}
			case STORE_CLOSE_NET_DIALOG:{
				disShowDialog();
				break;
			}
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Dismisses any spinner first. Because it tests isLogin, a duplicate scheduled run after a
	 * successful login does nothing.
	 */
	private Runnable mRunableLogin = new Runnable(){
		@Override
		public void run() {
			disShowDialog();
			if(!isLogin) login();
		}
		
	};
	
	private Runnable mRunableFinish = new Runnable(){
		@Override
		public void run() {
			Log.d("Channel", "mRunableFinish");
			mActivity.finish();
		}
		
	};
	
	/**
	 * Store.set receives mHandler, so Store's results come back as messages here. The
	 * ProgressDialog is built on the activity, so the activity must be non-null.
	 */
	public Channel(Activity context, PayInfo info, ChannelInterface payHandler){
		this.mActivity = context;
		this.mPayInfo = info;
		this.mChannelInstance = payHandler; 
		this.set(mActivity, mHandler, info);
		pDialog=new ProgressDialog(this.mActivity);
	}
	
	public void start(){
		Log.v("Channel","start");
		// This is the no-argument init (Store). Analytics init happens later, through message
		// STORE_INIT_OK.
		init();
	}
	
	private void shwoLoginErrorAlertDialog(String title,String pro){
		
		// The dialog is not cancelable, so the user must choose. "是" retries via
		// STORE_LOGIN_RELOGIN after 500 ms; "否" finishes the activity.
		new AlertDialog.Builder(this.mActivity)
		.setCancelable(false)
		.setTitle(title)
		.setMessage(pro)
		.setPositiveButton("是", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Log.d("Channel", "shwoLoginErrorAlertDialog");
				mHandler.sendEmptyMessageDelayed(STORE_LOGIN_RELOGIN, 500);
			}
		})
		.setNegativeButton("否", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mActivity.finish();
			}
		}).show();
	}
	
	
	/**
	 * Hides the Store tool bar before showing the dialog. The only button finishes the activity,
	 * so the user must quit.
	 */
	private void shwoLoginOutAlertDialog(){
		Store.setShowToolBar(false);
		new AlertDialog.Builder(this.mActivity)
		.setCancelable(false)
		.setMessage("抱歉！当前界面不支持切换账号,游戏将安全退出，使用新账号重新登录吧")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i){
				mActivity.finish();
			}
		}).show();
	}
	
	public void disShowDialog(){
		pDialog.dismiss();
	}
	
	/**
	 * Reconfigures the one shared dialog, so repeated calls change its title instead of stacking
	 * dialogs.
	 */
	public void showDialog(String str){
		pDialog.setTitle(str);
		pDialog.setIndeterminate(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(false);
		
		pDialog.show();
	}
	
	/**
	 * Example: showDialog("…", 1) shows the spinner and schedules its dismissal 1 ms later.
	 */
	public void showDialog(String str,long time){
		showDialog(str);
		disShowDialog(time);
	}
	
	public void disShowDialog(long time){
		// Posted through mChannelInstance, not mHandler, so onDestroy's clearing of mHandler does
		// not cancel it.
		mChannelInstance.postDelayed(new Runnable(){
			public void run(){
				disShowDialog();
			}
		}, time);
	}

	/**
	 * Sets channel_id to the given value, then overwrites the name, UMeng number and TD account
	 * type for a known id. An unknown id leaves the previous name and tags in place. Example:
	 * "000255" gives UC, 11 and TYPE3. The ids for JINLI, VIVO and MEIZU all map to TYPE10.
	 * channel must be non-null, because equals is called on it.
	 */
	public static void setChannel(String channel){
		channel_id = channel;
		if(channel.equals("000003")){
			channel_name = DOWNJOY;
			channel_umeng = 9;
			channel_td = TDGAAccount.AccountType.TYPE1;
		}else if(channel.equals("110000")){
			channel_name = BAIDU;
			channel_umeng = 10;
			channel_td = TDGAAccount.AccountType.TYPE2;
		}else if(channel.equals("000255")){
			channel_name = UC;
			channel_umeng = 11;
			channel_td = TDGAAccount.AccountType.TYPE3;
		}else if(channel.equals("000066")){
			channel_name = XIAOMI;
			channel_umeng = 12;
			channel_td = TDGAAccount.AccountType.TYPE4;
		}else if(channel.equals("000116")){
			channel_name = WDJ;
			channel_umeng = 13;
			channel_td = TDGAAccount.AccountType.TYPE5;
		}else if(channel.equals("000023")){
			channel_name = QIHOO360;
			channel_umeng = 14;
			channel_td = TDGAAccount.AccountType.TYPE6;
		}else if(channel.equals("000054")){
			channel_name = HW;
			channel_umeng = 15;
			channel_td = TDGAAccount.AccountType.TYPE7;
		}else if(channel.equals("000016")){
			channel_name = LX;
			channel_umeng = 16;
			channel_td = TDGAAccount.AccountType.TYPE8;
		}else if(channel.equals("000020")){
			channel_name = OPPO;
			channel_umeng = 17;
			channel_td = TDGAAccount.AccountType.TYPE9;
		}else if(channel.equals("000286")){
			channel_name = JINLI;
			channel_umeng = 18;
			channel_td = TDGAAccount.AccountType.TYPE10;
		}else if(channel.equals("000368")){
			channel_name = VIVO;
			channel_umeng = 19;
			channel_td = TDGAAccount.AccountType.TYPE10;
		}else if(channel.equals("000014")){
			channel_name = MZ;
			channel_umeng = 20;
			channel_td = TDGAAccount.AccountType.TYPE10;
		}
	}


	/**
	 * set, init, login, pay and onNewIntent pass straight to Store's static methods.
	 */
	@Override
	public void set(Activity context, Handler handler, PayInfo info) {
		Store.set(context, handler, info);
	}

	@Override
	public void init() {
		Store.init();
	}


	@Override
	public void login() {
		Store.login();
	}

	@Override
	public void pay(String order,String productKey, String subject, String price) {
		Store.pay(order, productKey, subject, price);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Store.onNewIntent(intent);
	}


	/**
	 * This is the AnalyticsInterface init, separate from the no-argument Store init. It hands this
	 * Channel's PayInfo to Analytics, so both classes share that object.
	 */
	@Override
	public void init(Context mContext){
		Analytics.init(mContext,mPayInfo);
	}

	@Override
	public void onResume() {
		// Forwards to Store first and then to Analytics. onPause and onDestroy use the same order.
		Store.onResume();
		Analytics.onResume();
	}

	@Override
	public void onPause() {
		Store.onPause();
		Analytics.onPause();
	}

	@Override
	public void onDestroy() {
		Store.onDestroy();
		Analytics.onDestroy();
		// Queued logins, pay checks and finishes would reach the cleared activity.
		mHandler.removeCallbacksAndMessages(null);
		mActivity = null;
	}

	@Override
	public void onStop() {
		Store.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Store.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void setAccount(String account) {
		Analytics.setAccount(account);
	}


	@Override
	public void payStart(String order_id, String productKey, double money) {
		Analytics.payStart(order_id, productKey, money);
	}


	@Override
	public void payOK(String order_id, String productKey, double money) {
		Analytics.payOK(order_id, productKey, money);
	}


	@Override
	public void startLevel(String level) {
		Analytics.startLevel(level);
	}


	@Override
	public void failLevel(String level) {
		Analytics.failLevel(level);
	}


	@Override
	public void finishLevel(String level) {
		Analytics.finishLevel(level);
	}


	@Override
	public void buy(String item, int number, double price) {
		Analytics.buy(item, number, price);
	}


	@Override
	public void use(String item, int number, double price) {
		Analytics.use(item, number, price);
	}


	@Override
	public void setPlayerLevel(int level) {
		// Analytics.setPlayerLevel writes the level again into its own PayInfo, which is this same
		// object once init(Context) has run.
		mPayInfo.level = level;
		Analytics.setPlayerLevel(level);
	}


	@Override
	public void onEvent(String event, String key, String value) {
		Analytics.onEvent(event, key, value);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The return value comes from Store, so whether the key is consumed depends on the active
		// store.
		return Store.onKeyDown(keyCode, event);
	}

	/**
	 * Empty here. shwoLoginOutAlertDialog calls Store.setShowToolBar directly instead of going
	 * through this method.
	 */
	@Override
	public void setShowToolBar(boolean beShow) {
		
	}


	@Override
	public void onKillProcess() {
		Analytics.onKillProcess();
	}
	
}
