/*
 * Shows one page of ten timer schedules, reads each schedule's settings from the
 * "SceneSwitch_Pref" shared preferences and fills a fixed set of ten rows, each with a toggle, a
 * title, a repeat-days line, ringer and vibrate icons and a seconds label. Tapping a row opens the
 * schedule settings activity, or, when its toggle is on, first asks through one shared dialog
 * whether to switch the schedule off. Toggle changes are written back to preferences and broadcast
 * to the service within the app's package. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy refreshes single rows on worker threads, and those threads reach the
 * views only through runnables posted to a main-looper Handler.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// タイマースケジュールリスト表示
public class Fragment_ScheduleList extends Fragment {
	/**
	 * Set to the hosting activity in onCreate; it is used for preferences, broadcasts and receiver
	 * registration until onDestroy.
	 */
	private Context mContext = null;
	/**
	 * Bound to the main looper so that view updates posted from the receiver's worker threads run
	 * on the UI thread.
	 */
	private Handler mHandler = null;
	
	private View mMainView = null;
	
	/**
	 * Static, so every instance shares one value, and each onCreate overwrites it with 30 or 10.
	 * It caps the schedule numbers that getScheduleNoFromTableNo and SettingsChanged accept.
	 */
	private static int mSchedule_Max = 10;

	/**
	 * The six view arrays are indexed by table number, the row 0 to 9 on this page, not by
	 * schedule number. They stay null until PrepareScheduleListProc fills them during
	 * onCreateView.
	 */
	private ToggleButton mTb[] = null;
	private TextView mTv_title[] = null;
	private TextView mTv_message[]  = null;
	private ImageView mIv_iconringer[] = null;
	private ImageView mIv_iconvibrate[] = null;
	private TextView mTv_ringertime[] = null;

	
    /**
     * Snapshot of one schedule's stored settings. id holds the schedule number, and an iSceneNo of
     * -1 means no scene has been chosen.
     */
    public class TimerSchedulesTable {
    	int     id;
		boolean bOnOff;
		int     iSceneNo;
		int     iHour;
		int     iMinute;
		boolean bMon;
		boolean bTue;
		boolean bWed;
		boolean bThu;
		boolean bFri;
		boolean bSat;
		boolean bSun;
		boolean bHoliday;
		boolean bExHoliday;
		boolean bRinger;
		boolean bVibrate;
		int     iRingerTime;
    }

	/**
	 * Schedule number of the row whose tap opened mTimerOffAlartDialog. The single dialog serves
	 * all ten rows and reads this value back in its Yes handler, and every access goes through
	 * miScheduleNoObjectLock.
	 */
	private int mScheduleNo = 0;
	private Object miScheduleNoObjectLock = new Object();

	/**
	 * Built once in onCreateView and reused by every row's click listeners.
	 */
	private AlertDialog mTimerOffAlartDialog = null;

	/**
	 * Page 1 to 3; page p shows schedule numbers (p - 1) * 10 through (p - 1) * 10 + 9.
	 */
	private int mSheduleListPage = 1;
	
	private ProgressFragment mWaitProgressDialog = null;
	
	/**
	 * Registered as a field initializer, so registration happens while the fragment is
	 * constructed, which the Activity Result API requires before the fragment is started. The
	 * result is not used: this fragment updates its rows only from the broadcasts handled by
	 * ScheduleSettingEventReceiver.
	 */
	ActivityResultLauncher<Intent> LauncherSetScheduleActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
				}
			});
	//************************************
	// 	onCreate
	//************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This context must stay the same object here and in onDestroy, because the receiver is
		// registered and unregistered on it.
		mContext = this.getActivity(); 

		Bundle bArgs = this.getArguments();
		mSheduleListPage = 1;
		if (bArgs != null) {
			// A missing key yields 0, which the clamp below turns into page 1.
			mSheduleListPage = bArgs.getInt("PARAM_TABLIST_PAGE");
		}
		
    	// スケジュールリストのページ番号を1～3の範囲に収める
    	if (mSheduleListPage < 1) {
    		mSheduleListPage = 1;
    	} else if (mSheduleListPage > 3) {
    		mSheduleListPage = 3;
    	}
		
        mHandler = new Handler(Looper.getMainLooper());

		// 30 schedules when VersionsLib.isProVersion returns true and 10 otherwise; with 10, only
		// page 1 maps table rows to distinct schedule numbers.
		if ( VersionsLib.isProVersion(mContext) ) {
			mSchedule_Max = 30;
		} else {
			mSchedule_Max = 10;
		}
		
		// スケジュール変更イベント受信レシーバーの登録
	 	IntentFilter wIntentFilter = new IntentFilter();
	 	// The receiver handles CHANGED and CLEARED by refreshing one row, and FINISH_WAITSPINNER
	 	// by dismissing the wait spinner.
	 	wIntentFilter.addAction( "jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CHANGED" );
	 	wIntentFilter.addAction( "jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CLEARED"  );
	 	wIntentFilter.addAction( "jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER"      );
	 	mContext.registerReceiver(ScheduleSettingEventReceiver, wIntentFilter);

		// Created once here and shared by onCreateView, CallScheduleSettingActivity, onPause and
		// the receiver.
		mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);
	}

	//************************************
	// onSaveInstanceState
	//************************************
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	//************************************
	// Fragment生成
	//************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog is built before the rows, because the row click listeners attached in
		// PrepareScheduleListProc show it.
		mMainView = inflater.inflate(R.layout.layout_fragment_schedules_tabs, container,	false);

       	// 「停止しても良いですか」ダイアログ生成
        String wTitle = getResources().getString(R.string.txt_Schedule_TimerOffDialog_Title);
        String wMessage = getResources().getString(R.string.txt_Schedule_TimerOffDialog_Message);
        String wPosButton = getResources().getString(R.string.txt_Yes);
        String wNevButton = getResources().getString(R.string.txt_No);
        AlertDialog.Builder wDialogBuilder = new AlertDialog.Builder(getActivity());
        wDialogBuilder.setTitle(wTitle);
        wDialogBuilder.setMessage(wMessage);
        wDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        wDialogBuilder.setPositiveButton(wPosButton, new DialogInterface.OnClickListener() {
    		
    		// Yes handler: turns off the schedule recorded in mScheduleNo, then opens its
    		// settings.
    		@Override
    		public void onClick(DialogInterface fDialog, int fiWhich) {
    	     	// スケジュールをOFFにして設定アクティビティを起動する
            	SharedPreferences wPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE );
             	int wiScheduleNo = 0;
            	// Copies the value under the lock so the click listeners cannot change it while
            	// the handler is still using it.
            	synchronized (miScheduleNoObjectLock) {
            		wiScheduleNo = mScheduleNo;
    			}
            	String wKey = "key_schedule_onoff_" + Integer.toString(wiScheduleNo);
       			// commit() writes synchronously, so the settings activity launched below reads the
       			// off state.
       			wPreferences.edit().putBoolean(wKey, false).commit();
       			TimerOnOffChanged(wiScheduleNo, false);
       			
       			// Maps the schedule number back to its row; for example, schedule 13 maps to 13 %
       			// 10 = 3.
       			int wiTableNo = getTableNoFromScheduleNo(wiScheduleNo);
       			// The posted setChecked(false) also runs that row's onCheckedChanged listener when
       			// the state changes, which writes the same preference again and broadcasts again.
       			ToggleButtonCheckedHandler(mTb[wiTableNo], false);
    			
       			CallScheduleSettingActivity(mContext.getApplicationContext(), wiScheduleNo);
    		}
    	});
        wDialogBuilder.setNegativeButton(wNevButton, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface fDialog, int fiWhich) {
    		}
    	});
        // Back or a tap outside closes the dialog with no change, the same as No.
        wDialogBuilder.setCancelable(true);
        mTimerOffAlartDialog = wDialogBuilder.create();       

		// The spinner is shown and dismissed around the synchronous build on the main thread, and
		// the FINISH_WAITSPINNER broadcast lets the receiver dismiss it as well.
		SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);

    	PrepareScheduleListProc(mContext);

    	SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
		SendFinishWaitSpinnerIntent();
        
		return mMainView;
	}

	/**
	 * Calls SceneSwitchLib.WaitForAWhileForWaitDialog before pausing only while the spinner is
	 * still showing.
	 */
	@Override
	public void onPause() {
		if ( (mWaitProgressDialog != null) && mWaitProgressDialog.isShowing() ) {                 
			SceneSwitchLib.WaitForAWhileForWaitDialog();
		}
		super.onPause();
	}
	
	//************************************
	// 画面項目の初期表示
	//************************************
	private void PrepareScheduleListProc(Context context) {

        // The ten TimerSchedulesTable entries are built in table order, so list index i matches
        // view index i below.
        List<TimerSchedulesTable> TimerScheduleList = new ArrayList<TimerSchedulesTable>();
        SharedPreferences wPreferences = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE );
        
        // スケジュールデータを取得し、スケジュールリストを作成する
        int wiScheduleNoMin = (mSheduleListPage - 1) * 10;
        // Page 2 reads schedules 10 to 19. Ten schedules are read whatever mSchedule_Max is.
        int wiScheduleNoMax = wiScheduleNoMin + 9;
    	for (int i = wiScheduleNoMin; i <= wiScheduleNoMax; i++) {
    		TimerSchedulesTable wTimerSchedule = new TimerSchedulesTable();
    		
    		wTimerSchedule.id = i;
    		
    	    String 		wstrNo = Integer.toString(i);
    		String 		wstrKeyOnOff = "key_schedule_onoff_" + wstrNo;
    		String 		wstrKeyScene = "key_schedule_scene_" + wstrNo;
    		String 		wstrKeyHour = "key_schedule_hour_" + wstrNo;
    		String 		wstrKeyMinute = "key_schedule_minute_" + wstrNo;
    		String 		wstrKeyMon = "key_schedule_mon_" + wstrNo;
    		String 		wstrKeyTue = "key_schedule_tue_" + wstrNo;
    		String 		wstrKeyWed = "key_schedule_wed_" + wstrNo;
    		String 		wstrKeyThu = "key_schedule_thu_" + wstrNo;
    		String 		wstrKeyFri = "key_schedule_fri_" + wstrNo;
    		String 		wstrKeySat = "key_schedule_sat_" + wstrNo;
    		String 		wstrKeySun = "key_schedule_sun_" + wstrNo;
    		String 		wstrKeyHoliday = "key_schedule_holiday_" + wstrNo;
    		String 		wstrKeyExHoliday = "key_schedule_exholiday_" + wstrNo;
    		String 		wstrKeyRinger = "key_schedule_ringer_" + wstrNo;
    		String 		wstrKeyVibrate = "key_schedule_vibrate_" + wstrNo;
			String 		wstrKeyRingerTime = "key_schedule_ringertime_" + wstrNo;
    		
    		wTimerSchedule.bOnOff					= wPreferences.getBoolean(wstrKeyOnOff, false);
    		wTimerSchedule.iSceneNo 				= wPreferences.getInt(wstrKeyScene, -1);
    		wTimerSchedule.iHour 					= wPreferences.getInt(wstrKeyHour, 0);
    		wTimerSchedule.iMinute 					= wPreferences.getInt(wstrKeyMinute, 0);
    		wTimerSchedule.bMon 					= wPreferences.getBoolean(wstrKeyMon, false);
    		wTimerSchedule.bTue 					= wPreferences.getBoolean(wstrKeyTue, false);
    		wTimerSchedule.bWed 					= wPreferences.getBoolean(wstrKeyWed, false);
    		wTimerSchedule.bThu 					= wPreferences.getBoolean(wstrKeyThu, false);
    		wTimerSchedule.bFri 					= wPreferences.getBoolean(wstrKeyFri, false);
    		wTimerSchedule.bSat 					= wPreferences.getBoolean(wstrKeySat, false);
    		wTimerSchedule.bSun 					= wPreferences.getBoolean(wstrKeySun, false);
    		wTimerSchedule.bHoliday 				= wPreferences.getBoolean(wstrKeyHoliday, false);
    		wTimerSchedule.bExHoliday 				= wPreferences.getBoolean(wstrKeyExHoliday, false);
    		// Holiday and except-holiday cannot both be set; when both are stored, holiday is
    		// cleared in memory and in preferences. For example, holiday true and exholiday true
    		// become holiday false and exholiday true.
    		if ( (wTimerSchedule.bHoliday == true) && (wTimerSchedule.bExHoliday == true) ) {	 
    			wTimerSchedule.bHoliday = false;
       			wPreferences.edit().putBoolean(wstrKeyHoliday, false).commit();
    		}
    		wTimerSchedule.bRinger 					= wPreferences.getBoolean(wstrKeyRinger, false);
    		wTimerSchedule.bVibrate 				= wPreferences.getBoolean(wstrKeyVibrate, false);

    		// The seconds value defaults to 2 when no value has been stored.
    		wTimerSchedule.iRingerTime				= wPreferences.getInt(wstrKeyRingerTime, 2);
    		
    		TimerScheduleList.add(wTimerSchedule);
    	}
    	
    	// ビューにタイマーリストのデータをセットする
    	mTb = new ToggleButton[10];
     	// The ten view lookups below depend on the layout's fixed ids 0 to 9; the layout must
     	// provide each one.
     	mTb[0] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_0);
     	mTb[1] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_1);
     	mTb[2] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_2);
     	mTb[3] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_3);
     	mTb[4] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_4);
     	mTb[5] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_5);
     	mTb[6] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_6);
     	mTb[7] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_7);
     	mTb[8] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_8);
     	mTb[9] = (ToggleButton) mMainView.findViewById(R.id.tb_schedule_9);

    	mTv_title = new TextView[10];
     	mTv_title[0] = (TextView) mMainView.findViewById(R.id.tv_schedule_0_title);
     	mTv_title[1] = (TextView) mMainView.findViewById(R.id.tv_schedule_1_title);
     	mTv_title[2] = (TextView) mMainView.findViewById(R.id.tv_schedule_2_title);
     	mTv_title[3] = (TextView) mMainView.findViewById(R.id.tv_schedule_3_title);
     	mTv_title[4] = (TextView) mMainView.findViewById(R.id.tv_schedule_4_title);
     	mTv_title[5] = (TextView) mMainView.findViewById(R.id.tv_schedule_5_title);
     	mTv_title[6] = (TextView) mMainView.findViewById(R.id.tv_schedule_6_title);
     	mTv_title[7] = (TextView) mMainView.findViewById(R.id.tv_schedule_7_title);
     	mTv_title[8] = (TextView) mMainView.findViewById(R.id.tv_schedule_8_title);
     	mTv_title[9] = (TextView) mMainView.findViewById(R.id.tv_schedule_9_title);
   
        mTv_message = new TextView[10];
     	mTv_message[0] = (TextView) mMainView.findViewById(R.id.tv_schedule_0_message);
     	mTv_message[1] = (TextView) mMainView.findViewById(R.id.tv_schedule_1_message);
     	mTv_message[2] = (TextView) mMainView.findViewById(R.id.tv_schedule_2_message);
     	mTv_message[3] = (TextView) mMainView.findViewById(R.id.tv_schedule_3_message);
     	mTv_message[4] = (TextView) mMainView.findViewById(R.id.tv_schedule_4_message);
     	mTv_message[5] = (TextView) mMainView.findViewById(R.id.tv_schedule_5_message);
     	mTv_message[6] = (TextView) mMainView.findViewById(R.id.tv_schedule_6_message);
     	mTv_message[7] = (TextView) mMainView.findViewById(R.id.tv_schedule_7_message);
     	mTv_message[8] = (TextView) mMainView.findViewById(R.id.tv_schedule_8_message);
     	mTv_message[9] = (TextView) mMainView.findViewById(R.id.tv_schedule_9_message);

        mIv_iconringer = new ImageView[10];
     	mIv_iconringer[0] = (ImageView) mMainView.findViewById(R.id.iv_schedule_0_iconringer);
     	mIv_iconringer[1] = (ImageView) mMainView.findViewById(R.id.iv_schedule_1_iconringer);
     	mIv_iconringer[2] = (ImageView) mMainView.findViewById(R.id.iv_schedule_2_iconringer);
     	mIv_iconringer[3] = (ImageView) mMainView.findViewById(R.id.iv_schedule_3_iconringer);
     	mIv_iconringer[4] = (ImageView) mMainView.findViewById(R.id.iv_schedule_4_iconringer);
     	mIv_iconringer[5] = (ImageView) mMainView.findViewById(R.id.iv_schedule_5_iconringer);
     	mIv_iconringer[6] = (ImageView) mMainView.findViewById(R.id.iv_schedule_6_iconringer);
     	mIv_iconringer[7] = (ImageView) mMainView.findViewById(R.id.iv_schedule_7_iconringer);
     	mIv_iconringer[8] = (ImageView) mMainView.findViewById(R.id.iv_schedule_8_iconringer);
     	mIv_iconringer[9] = (ImageView) mMainView.findViewById(R.id.iv_schedule_9_iconringer);

        mIv_iconvibrate = new ImageView[10];
     	mIv_iconvibrate[0] = (ImageView) mMainView.findViewById(R.id.iv_schedule_0_iconvibrate);
     	mIv_iconvibrate[1] = (ImageView) mMainView.findViewById(R.id.iv_schedule_1_iconvibrate);
     	mIv_iconvibrate[2] = (ImageView) mMainView.findViewById(R.id.iv_schedule_2_iconvibrate);
     	mIv_iconvibrate[3] = (ImageView) mMainView.findViewById(R.id.iv_schedule_3_iconvibrate);
     	mIv_iconvibrate[4] = (ImageView) mMainView.findViewById(R.id.iv_schedule_4_iconvibrate);
     	mIv_iconvibrate[5] = (ImageView) mMainView.findViewById(R.id.iv_schedule_5_iconvibrate);
     	mIv_iconvibrate[6] = (ImageView) mMainView.findViewById(R.id.iv_schedule_6_iconvibrate);
     	mIv_iconvibrate[7] = (ImageView) mMainView.findViewById(R.id.iv_schedule_7_iconvibrate);
     	mIv_iconvibrate[8] = (ImageView) mMainView.findViewById(R.id.iv_schedule_8_iconvibrate);
     	mIv_iconvibrate[9] = (ImageView) mMainView.findViewById(R.id.iv_schedule_9_iconvibrate);
     	
     	mTv_ringertime = new TextView[10];
     	mTv_ringertime[0] = (TextView) mMainView.findViewById(R.id.tv_schedule_0_ringertime);
     	mTv_ringertime[1] = (TextView) mMainView.findViewById(R.id.tv_schedule_1_ringertime);
     	mTv_ringertime[2] = (TextView) mMainView.findViewById(R.id.tv_schedule_2_ringertime);
     	mTv_ringertime[3] = (TextView) mMainView.findViewById(R.id.tv_schedule_3_ringertime);
     	mTv_ringertime[4] = (TextView) mMainView.findViewById(R.id.tv_schedule_4_ringertime);
     	mTv_ringertime[5] = (TextView) mMainView.findViewById(R.id.tv_schedule_5_ringertime);
     	mTv_ringertime[6] = (TextView) mMainView.findViewById(R.id.tv_schedule_6_ringertime);
     	mTv_ringertime[7] = (TextView) mMainView.findViewById(R.id.tv_schedule_7_ringertime);
     	mTv_ringertime[8] = (TextView) mMainView.findViewById(R.id.tv_schedule_8_ringertime);
     	mTv_ringertime[9] = (TextView) mMainView.findViewById(R.id.tv_schedule_9_ringertime);


     	for (int i = 0; i < TimerScheduleList.size(); i++) {
     		TimerSchedulesTable wTimerSchedule = TimerScheduleList.get(i);

     		int wiScheduleNo = wTimerSchedule.id;
     		ToggleButton wTb = mTb[i];
     		
     		// A schedule with no scene is forced off and saved as off, and its toggle is disabled
     		// so it cannot be switched on from the list.
     		if (wTimerSchedule.iSceneNo == -1) {
     			// シーンが選択されていない場合はスケジュールを「無効」状態に変更
     			wTimerSchedule.bOnOff = false;

             	String wKey = "key_schedule_onoff_" + Integer.toString(wiScheduleNo);         	
        	    wPreferences.edit().putBoolean(wKey, wTimerSchedule.bOnOff).commit();

        		// The toggle helpers post to mHandler, so these changes apply after onCreateView
        		// returns, once the listeners below are attached.
        		ToggleButtonCheckedHandler(wTb, wTimerSchedule.bOnOff);
    			// シーンが選択されていないのでトグルボタンをグレーアウトする（無効にする）
        		ToggleButtonEnabledHandler(wTb, false);

    		} else {
        		ToggleButtonCheckedHandler(wTb, wTimerSchedule.bOnOff);
         		ToggleButtonEnabledHandler(wTb, true);
         	}
     		
    		// For example, scene 2 at 7:05 shows "07:05 - " followed by that scene's name.
    		String wstrSchedule = GetScheduleTitle(context, wTimerSchedule.iSceneNo, wTimerSchedule.iHour, wTimerSchedule.iMinute);
        	TextViewSetTexthandler(mTv_title[i], wstrSchedule);
			String wstrDays = SceneSwitchLib.getRepeatDayOfTheWeekString(context, wTimerSchedule.bMon, 
					wTimerSchedule.bTue, wTimerSchedule.bWed, wTimerSchedule.bThu, wTimerSchedule.bFri,
					wTimerSchedule.bSat, wTimerSchedule.bSun, wTimerSchedule.bHoliday, wTimerSchedule.bExHoliday);
        	TextViewSetTexthandler(mTv_message[i], wstrDays);	
        	
        	int wiIcon = getIconIdFromRinger(wTimerSchedule.bRinger);
        	ImageViewSetDrawableHandler(context, mIv_iconringer[i], wiIcon);

         	wiIcon = getIconIdFromVibrate(wTimerSchedule.bVibrate);
         	ImageViewSetDrawableHandler(context, mIv_iconvibrate[i], wiIcon);
         	
        	// For example, 2 gives "2" followed by the txt_Unit_Second string.
        	String wstrText = Integer.toString(wTimerSchedule.iRingerTime) + getResources().getString(R.string.txt_Unit_Second);
         	TextViewSetTexthandler(mTv_ringertime[i], wstrText);

         	// The seconds label is hidden, but keeps its space, when neither ringer nor vibrate is
         	// on.
         	if ( (wTimerSchedule.bRinger == false) && (wTimerSchedule.bVibrate == false) ) {
         		TextViewSetVisibilityHandler(mTv_ringertime[i], View.INVISIBLE);
         	} else {
         		TextViewSetVisibilityHandler(mTv_ringertime[i],View.VISIBLE);
         	}

     	}
     	
     	// These row and notify layouts are only needed for attaching listeners, so they are held
     	// in local arrays.
     	LinearLayout wLl[] = new LinearLayout[10];
     	wLl[0] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_0);
     	wLl[1] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_1);
     	wLl[2] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_2);
     	wLl[3] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_3);
     	wLl[4] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_4);
     	wLl[5] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_5);
     	wLl[6] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_6);
     	wLl[7] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_7);
     	wLl[8] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_8);
     	wLl[9] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_9);

     	LinearLayout wLlNotify[] = new LinearLayout[10];
     	wLlNotify[0] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_0);
     	wLlNotify[1] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_1);
     	wLlNotify[2] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_2);
     	wLlNotify[3] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_3);
     	wLlNotify[4] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_4);
     	wLlNotify[5] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_5);
     	wLlNotify[6] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_6);
     	wLlNotify[7] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_7);
     	wLlNotify[8] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_8);
     	wLlNotify[9] = (LinearLayout) mMainView.findViewById(R.id.ll_schedule_notify_9);

     	// The four click listeners per row share one rule: if the toggle is checked, record the
     	// schedule number and ask before stopping; otherwise open the settings directly.
     	for (int i = 0; i < TimerScheduleList.size(); i++) {
    		final int fiTableNumber = i;
    		// Uses the clamped mapping. With mSchedule_Max 10 on page 2, table 3 gives 13, which
    		// is clamped to 9.
    		final int wiScheduleNo = getScheduleNoFromTableNo(fiTableNumber);
    		
     		// イベントハンドラの設定（スケジュール実行状態が「有効」の場合は「停止しますか」ダイアログを表示する。「無効」の場合は設定アクティビティを起動する）
         	wLl[i].setOnClickListener(new View.OnClickListener () {
			@Override
    		public void onClick(View fView) {
        		ToggleButton wTb = mTb[fiTableNumber]; 
    		 	if (wTb.isChecked() == true) {
    		 		// 「停止しますか」ダイアログを表示する
    		 		synchronized (miScheduleNoObjectLock) {
    		 			mScheduleNo = wiScheduleNo;
    				}
    		 		mTimerOffAlartDialog.show();
    		 	} else {
    		 		// 設定アクティビティを起動する
            		CallScheduleSettingActivity(mContext, wiScheduleNo);
    		 	}
    		}
    	});

         	wLlNotify[i].setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View fView) {
        		ToggleButton wTb = mTb[fiTableNumber]; 
    		 	if (wTb.isChecked() == true) {
    		 		// 「停止しますか」ダイアログを表示する
    		 		synchronized (miScheduleNoObjectLock) {
    		 			mScheduleNo = wiScheduleNo;
    				}
    		 		mTimerOffAlartDialog.show();
    		 	} else {
    		 		// 設定アクティビティを起動する
            		CallScheduleSettingActivity(mContext, wiScheduleNo);
    		 	}
    		}
    	});

     		// Stores every user or programmatic toggle change and broadcasts it. A missing scene
     		// only raises a toast and does not block the change.
     		mTb[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton fButtonView, boolean fIsChecked) {
					// ON,OFFとも、ボタンイベントにより状態を設定

					SharedPreferences wPreferences = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE );					

					// シーンが設定されているかどうかチェックする
					int wiSceneNo = wPreferences.getInt("key_schedule_scene_" + Integer.toString(wiScheduleNo), -1);
					if (wiSceneNo == -1) {
						// シーンが設定されていない旨のメッセージを表示
						Toast.makeText(mContext, R.string.msg_Schedule_Doesnt_Set_Scene , Toast.LENGTH_LONG).show();
					}
					
					String wKey = "key_schedule_onoff_" + Integer.toString(wiScheduleNo);         	
					wPreferences.edit().putBoolean(wKey, fIsChecked).commit();

					// ON/OFF状態をサービスへ通知する
					TimerOnOffChanged(wiScheduleNo, fIsChecked);
				}
			});
        		        	
        		 
         	mIv_iconringer[i].setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View fView) {
        		ToggleButton wTb = mTb[fiTableNumber]; 
    		 	if (wTb.isChecked() == true) {
    		 		// 「停止しますか」ダイアログを表示する
    		 		synchronized (miScheduleNoObjectLock) {
    		 			mScheduleNo = wiScheduleNo;
    				}
    		 		mTimerOffAlartDialog.show();
    		 	} else {
    		 		// 設定アクティビティを起動する
            		CallScheduleSettingActivity(mContext, wiScheduleNo);
    		 	}
    		}
    	});

         	mIv_iconvibrate[i].setOnClickListener(new View.OnClickListener () {
			@Override
    		public void onClick(View fView) {
        		ToggleButton wTb = mTb[fiTableNumber]; 
    		 	if (wTb.isChecked() == true) {
    		 		// 「停止しますか」ダイアログを表示する
    		 		synchronized (miScheduleNoObjectLock) {
    		 			mScheduleNo = wiScheduleNo;
    				}
    		 		mTimerOffAlartDialog.show();
    		 	} else {
    		 		// 設定アクティビティを起動する
            		CallScheduleSettingActivity(mContext, wiScheduleNo);
    		 	}
    		}
    	});

		}
	}
	
	/**
	 * Keeps only the row part of a schedule number; the clamp applies only to negative input,
	 * where Java's % gives a negative result.
	 */
	private int getTableNoFromScheduleNo(int fiScheduleNo) {
		int wiTableNo = fiScheduleNo % 10;
		
		// ページテーブル（0から9）の範囲チェック
		if (wiTableNo < 0) {
			wiTableNo = 0;
    	} else if (wiTableNo > 9) {
    		wiTableNo = 9;
    	}

		return wiTableNo;
	}
	
	/**
	 * Inverse of getTableNoFromScheduleNo for the current page, clamped to 0 through mSchedule_Max
	 * - 1.
	 */
	private int getScheduleNoFromTableNo(int fiTableNumber) {
   		// スケジュールNoのチェックを行う
   		int wiScheduleNo = (mSheduleListPage - 1) * 10 + fiTableNumber;
    	if (wiScheduleNo < 0) {
    		wiScheduleNo = 0;
    	} else if (wiScheduleNo >= mSchedule_Max) {
    		wiScheduleNo = mSchedule_Max - 1;
    	}
    	
    	return wiScheduleNo;
	}
	//************************************
	// スケジュールの設定アクティビティ呼び出し
	//************************************
	private void CallScheduleSettingActivity(Context fContext, int fiScheduleNo) {
		// The spinner stays up after launching; the receiver's FINISH_WAITSPINNER branch dismisses
		// it.
		SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);

		Intent wIntent = new Intent(fContext, Activity_ScheduleSettings.class);
		wIntent.putExtra("PARAM_SCHEDULE_NO" , fiScheduleNo);
		// Passes the schedule number as PARAM_SCHEDULE_NO so the settings activity knows which
		// schedule to edit.
		LauncherSetScheduleActivity.launch(wIntent);
	}

	//************************************
	// スケジュールON/OFF状態の変更
	//************************************
	private void TimerOnOffChanged(int fiScheduleNo, boolean fwIsChecked) {
    	// setPackage keeps the broadcast within this app; the service receives the schedule number
    	// and the new on/off state.
    	Intent wIntent = new Intent();
    	
    	// SceneSwitchServiceへスケジュールON/OFFイベントをブロードキャストする
        wIntent.setPackage(mContext.getPackageName());
        wIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SCHEDULE_TIMER_ONOFF");
        wIntent.putExtra("PARAM_SCHEDULE_NO", fiScheduleNo);
        wIntent.putExtra("PARAM_SCHEDULE_STATE", fwIsChecked);
        mContext.sendBroadcast(wIntent);			
	}
	
	//************************************
	// ブロードキャストレシーバー
	// (スケジュール変更イベント受信)
	//************************************
	BroadcastReceiver ScheduleSettingEventReceiver = new BroadcastReceiver() {
		// Runs on the main thread; the two refresh branches hand their work to new threads, and
		// all view changes come back through mHandler.
		@Override
		public void onReceive(final Context fcontext, Intent fIntent) {
			if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CHANGED".equals(fIntent.getAction())) {
	    		// スレッド化する
				final String strPrefKey = fIntent.getStringExtra("PARAM_SCHEDULESETTINGS_NAME");
				// A missing extra gives schedule 0, so the range check in SettingsChanged then
				// decides whether the row is on this page.
				final int iScheduleNo = fIntent.getIntExtra("PARAM_SCHEDULE_NO", 0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						SettingsChanged(fcontext, strPrefKey, iScheduleNo);
					}
				}).start();

			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CLEARED".equals(fIntent.getAction())) {
				// スレッド化する
				final int fiScheduleNo = fIntent.getIntExtra("PARAM_SCHEDULE_NO", 0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A cleared schedule is redrawn through the four refresh branches: title
						// and toggle, repeat days, ringer icon and vibrate icon.
						SettingsChanged(fcontext, "key_schedule_scene_", fiScheduleNo);
						SettingsChanged(fcontext, "key_schedule_mon_", fiScheduleNo);
						SettingsChanged(fcontext, "key_schedule_ringer_", fiScheduleNo);
						SettingsChanged(fcontext, "key_schedule_vibrate_", fiScheduleNo);
					}
				}).start();
				
			} else if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(fIntent.getAction())) {
				SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
			}
		}
	};

	//************************************
	// フラグメント廃棄処理
	// - スケジュール設定変更レシーバーを解除する
	//************************************
	@Override
	public void onDestroy() {
		// Must use the same context as the registration in onCreate.
		mContext.unregisterReceiver(ScheduleSettingEventReceiver);
		super.onDestroy();
	}


	/**
	 * Static and free of view access, so it can run on the receiver's worker threads.
	 */
	static String GetScheduleTitle(Context context, int fiSceneNo, int fiHour, int fiMinute) {
		String strTitle;
		
		// With no scene, hour and minute are ignored and the txt_Schedule_NoSchedule text is shown
		// instead.
		if (fiSceneNo == -1) {
			strTitle = context.getResources().getString(R.string.txt_Schedule_NoSchedule);
		} else {
			String fsceneName = SceneSwitchLib.GetSceneName(context, fiSceneNo);

			// Locale.US keeps ASCII digits in the time whatever the device locale is.
			String strTime = String.format(Locale.US, "%02d:%02d - " , fiHour, fiMinute);
			strTitle = strTime + fsceneName;
		}
		
		return strTitle;
	}
	
	/**
	 * Redraws one row on a worker thread from the stored preferences. strPrefKey is a key prefix
	 * without the schedule number and selects which part to refresh; an unmatched prefix changes
	 * nothing.
	 */
	private void SettingsChanged(Context context, String strPrefKey, int fiScheduleNo) {
		
		if ( (fiScheduleNo < 0) || (fiScheduleNo > mSchedule_Max) ) {
			return;
		}
		// Schedules on other pages have no row here; for example, schedule 13 is ignored while
		// page 1 is showing.
		if ( !IsValidScheduleNo(fiScheduleNo, mSheduleListPage) ) {
			return;
		}
		
		// The view arrays are read on this worker thread, but the views themselves are changed
		// only through the posted helpers.
		int wiTableNo = getTableNoFromScheduleNo(fiScheduleNo);
		TextView wTv_title = mTv_title[wiTableNo];
		TextView wTv_message = mTv_message[wiTableNo];
        ToggleButton wTb = mTb[wiTableNo];
        ImageView wIv_ringer = mIv_iconringer[wiTableNo];
        ImageView wIv_vibrate = mIv_iconvibrate[wiTableNo];
		TextView wTv_ringertime = mTv_ringertime[wiTableNo];

		String 	strNo = Integer.toString(fiScheduleNo);
		SharedPreferences preferences = context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE );
		
		// A change to the hour prefix also rebuilds the title from scene, hour and minute
		// together.
		if (    strPrefKey.equalsIgnoreCase("key_schedule_scene_") 
			 || strPrefKey.equalsIgnoreCase("key_schedule_hour_") ) {
			int fsceneNo = preferences.getInt("key_schedule_scene_" + strNo, -1);
			int fiHour = preferences.getInt("key_schedule_hour_" + strNo, 0);
			int fiMinute = preferences.getInt("key_schedule_minute_" + strNo, 0);
			TextViewSetTexthandler(wTv_title, GetScheduleTitle(context, fsceneNo, fiHour, fiMinute));

			if (fsceneNo == -1) {
				// シーンが選択されていないのでトグルボタンをOFFにし、グレーアウトする（無効にする）
		         	String wKey = "key_schedule_onoff_" + strNo;         	
		   	        // Same rule as the initial load: no scene means stored as off, unchecked and
		   	        // disabled.
		   	        preferences.edit().putBoolean(wKey, false).commit();

		         	ToggleButtonCheckedHandler(wTb, false);
	    			// シーンが選択されていないのでトグルボタンをグレーアウトする（無効にする）
		         	ToggleButtonEnabledHandler(wTb, false);

			} else {

	    			// シーンが選択されたのでトグルボタンを有効にする
		         	ToggleButtonEnabledHandler(wTb, true);
		         	
			}

		} else if (strPrefKey.equalsIgnoreCase("key_schedule_mon_"))  {
			boolean wbon;

			wbon = preferences.getBoolean("key_schedule_mon_" + strNo, false);
			boolean bTue = preferences.getBoolean("key_schedule_tue_" + strNo, false);
			boolean bWed = preferences.getBoolean("key_schedule_wed_" + strNo, false);
			boolean bThu = preferences.getBoolean("key_schedule_thu_" + strNo, false);
			boolean bFri = preferences.getBoolean("key_schedule_fri_" + strNo, false);
			boolean bSat = preferences.getBoolean("key_schedule_sat_" + strNo, false);
			boolean bSun = preferences.getBoolean("key_schedule_sun_" + strNo, false);
			boolean bHoliday = preferences.getBoolean("key_schedule_holiday_" + strNo, false);
			boolean bExHoliday = preferences.getBoolean("key_schedule_exholiday_" + strNo, false);

			// Applies the same holiday and except-holiday rule as PrepareScheduleListProc, so both
			// paths store the same result.
			if ( (bHoliday == true) && (bExHoliday == true) ) {	 
				bHoliday = false;
				String wKey = "key_schedule_holiday_" + strNo;         	
				preferences.edit().putBoolean(wKey, false).commit();
			}

			String wstrDays = SceneSwitchLib.getRepeatDayOfTheWeekString(context, wbon, bTue, bWed, bThu, bFri, bSat, bSun, bHoliday, bExHoliday);
			TextViewSetTexthandler(wTv_message, wstrDays);			
		} else if (strPrefKey.equalsIgnoreCase("key_schedule_ringer_"))  {
			boolean wbon;
			
			wbon = preferences.getBoolean("key_schedule_ringer_" + strNo, false);
			int wiIcon = getIconIdFromRinger(wbon);
			ImageViewSetDrawableHandler(context, wIv_ringer, wiIcon);
			
			// The seconds label is hidden only when both ringer and vibrate are off, so turning
			// the ringer off leaves it visible while vibrate is still on.
			if (wbon == true) {
				TextViewSetVisibilityHandler(wTv_ringertime, View.VISIBLE);
			} else {
				wbon = preferences.getBoolean("key_schedule_vibrate_" + strNo, false);
				if (wbon == false) {
					TextViewSetVisibilityHandler(wTv_ringertime, View.INVISIBLE);
				}
			}
						
		} else if (strPrefKey.equalsIgnoreCase("key_schedule_vibrate_"))  {
			boolean wbon;
			
			wbon = preferences.getBoolean("key_schedule_vibrate_" + strNo, false);
			int wiIcon = getIconIdFromVibrate(wbon);
			ImageViewSetDrawableHandler(context, wIv_vibrate, wiIcon);

			if (wbon == true) {
				TextViewSetVisibilityHandler(wTv_ringertime, View.VISIBLE);
			} else {
				wbon = preferences.getBoolean("key_schedule_ringer_" + strNo, false);
				if (wbon == false) {
					TextViewSetVisibilityHandler(wTv_ringertime, View.INVISIBLE);
				}
			}

		} else if (strPrefKey.equalsIgnoreCase("key_schedule_onoff_"))  {
				
			// Toggle state set from another screen is reflected here, which also runs the row's
			// onCheckedChanged listener when the state changes.
			boolean bchecked = preferences.getBoolean("key_schedule_onoff_" + strNo, false);
			ToggleButtonCheckedHandler(wTb, bchecked);
				
		} else if (strPrefKey.equalsIgnoreCase("key_schedule_ringersound_"))  {
		
		} else if (strPrefKey.equalsIgnoreCase("key_schedule_ringertime_"))  {

			// Uses the same default of 2 seconds as the initial load.
			int wiTime = preferences.getInt("key_schedule_ringertime_" + strNo, 2);
			String wstrText = Integer.toString(wiTime) + context.getResources().getString(R.string.txt_Unit_Second);
			
        	TextViewSetTexthandler(wTv_ringertime, wstrText);

		}
	}

	/**
	 * The view helpers below post to mHandler, so they are safe to call from worker threads and
	 * take effect in posting order. This one and ToggleButtonEnabledHandler do not check for a
	 * null button.
	 */
	private void ToggleButtonCheckedHandler(ToggleButton ftb, boolean fbFlag) {
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        	ftb.setChecked(fbFlag);
	        }
	    });
	}

	private void ToggleButtonEnabledHandler(ToggleButton ftb, boolean fbFlag) {
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        	ftb.setEnabled(fbFlag);
	        }
	    });
	}

	/**
	 * A null ImageView is skipped. The drawable is resolved when the runnable runs, with no theme.
	 */
	private void ImageViewSetDrawableHandler(final Context fcontext, final ImageView fiv, final int fiConId) {
		if (fiv != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Drawable wDrawable = ResourcesCompat.getDrawable(fcontext.getResources(), fiConId, null);
					fiv.setImageDrawable(wDrawable);
				}
			});
		}
	}

	/**
	 * Posts the visibility change without a null check.
	 */
	private void TextViewSetVisibilityHandler(TextView ftv, final int fiVisibility) {
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        	ftv.setVisibility(fiVisibility);
	        }
	    });
	}

	/**
	 * A null TextView is skipped instead of being posted.
	 */
	private void TextViewSetTexthandler(TextView ftv, final String fstrText) {
		if (ftv != null) {
		    mHandler.post(new Runnable() {
		        @Override
		        public void run() {
		        	ftv.setText(fstrText);
		        }
		    });
		}
	}

	/**
	 * Broadcast within the app's package; this fragment's own receiver takes it and dismisses the
	 * spinner.
	 */
	private void SendFinishWaitSpinnerIntent() {
		Intent LoadWordsIntent = new Intent();			
		LoadWordsIntent.setPackage(mContext.getPackageName());
		LoadWordsIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(LoadWordsIntent);			
	}

	/**
	 * Checks whether a schedule number falls inside the ten numbers of the given page.
	 */
	private boolean IsValidScheduleNo(int fiScheduleNo, int fiPageNo) {
		int wiMinScheduleNo;
		int wiMaxScheduleNo;
		boolean wbValid = false;
		
		switch (fiPageNo) {
		// Any page number other than 2 or 3 falls back to page 1's range 0 to 9.
		default:
		case 1:
			wiMinScheduleNo = 0;
			wiMaxScheduleNo = 9;
			break;
		case 2:
			wiMinScheduleNo = 10;
			wiMaxScheduleNo = 19;
			break;
		case 3:
			wiMinScheduleNo = 20;
			wiMaxScheduleNo = 29;
			break;
		}
		
		// Both bounds are inclusive; for example, 19 is valid on page 2 and 20 is not.
		if ( (fiScheduleNo >= wiMinScheduleNo) && (fiScheduleNo <= wiMaxScheduleNo) ) {
			wbValid = true;
		}
		return wbValid;
	}
	
	/**
	 * The ringer and vibrate icons share ic_schedule_bellvibrate_none for the off state.
	 */
	private static int getIconIdFromRinger(boolean fbMode) {
		int wiIcon;
		if (fbMode == true) {
			wiIcon = R.drawable.ic_schedule_bell;
		} else {
			wiIcon = R.drawable.ic_schedule_bellvibrate_none;
		}
		return wiIcon;
	}

	/**
	 * Same pattern as getIconIdFromRinger, with the vibrate icon for the on state.
	 */
	private static int getIconIdFromVibrate(boolean fbMode) {
		int wiIcon;
		if (fbMode == true) {
			wiIcon = R.drawable.ic_schedule_vibrate;
		} else {
			wiIcon = R.drawable.ic_schedule_bellvibrate_none;
		}
		return wiIcon;
	}
}
