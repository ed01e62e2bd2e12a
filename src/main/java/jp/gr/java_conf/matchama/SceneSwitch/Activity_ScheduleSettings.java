/*
 * Shows the settings screen for one schedule slot, taken from the PARAM_SCHEDULE_NO extra, and
 * lets the user clear that slot after confirming. onCreate builds the confirmation dialog once,
 * labels the screen with the one-based slot number and wires the clear button to the dialog. A Yes
 * answer removes the slot's stored settings through SceneSwitchLib and then broadcasts the cleared
 * slot number. As its last step onCreate broadcasts EVENT_FINISH_WAITSPINNER, once the screen is
 * built.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * スケジュール設定アクティビティクラス
 */
public class Activity_ScheduleSettings extends AppCompatActivity
{
	private Context	mContext = null;				// コンテキスト

	/**
	 * Zero-based; a missing extra gives slot 0.
	 */
	private int		mScheduleNo = 0;				// タイマの枠No.
	
	private AlertDialog mClearConfirmDialog = null;	// タイマ設定クリア確認ダイアログ
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_schedulesettings);

        mContext = (Context)this;
        
        // アクティビティ開始パラメータを取得する
		Intent intent = getIntent();
		mScheduleNo = intent.getIntExtra("PARAM_SCHEDULE_NO", 0);
		
        // タイマ設定クリア確認ダイアログを準備する
        String title = getResources().getString(R.string.txt_Schedule_Set_ClearDialog_Title);
        String msg = getResources().getString(R.string.txt_Schedule_Set_ClearDialog_Message);
        String buttonYes = getResources().getString(R.string.txt_Yes);
        String buttonNo  = getResources().getString(R.string.txt_No);
        
        AlertDialog.Builder		ad = new AlertDialog.Builder(this);
        ad.setTitle(title);
        ad.setMessage(msg);
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() 
        										{
        											@Override
													public void onClick(DialogInterface dialog, int which) 
        											{
        												// Only Yes clears; No or cancelling the dialog
        												// leaves the settings as they were.
        												ClearTimerSettings();
        											}
        										});
        ad.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() 
                					{
				                		@Override
				        				public void onClick(DialogInterface dialog, int which) 
				                		{
				                			// 何もしない
				                		}
                					});
        ad.setCancelable(true);

        // Built once and reused for every tap on the clear button.
        mClearConfirmDialog = (AlertDialog)ad.create();
        
        // 枠Noを表示する
    	TextView	txtv;

    	txtv = (TextView)findViewById(R.id.tv_title);
    	if(txtv != null)
    	{
    		// Slot 0 is shown as 1.
    		txtv.setText(getString(R.string.txt_Schedule_Set_Title_ScheduleNo) + Integer.toString(mScheduleNo + 1));
    	}

 		Button		btn;

    	// クリア
		btn = (Button)findViewById(R.id.btn_clear);
		btn.setOnClickListener(new View.OnClickListener() 
								{
									@Override
									public void onClick(View v)
									{
										mClearConfirmDialog.show();
										}
								});

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) 
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 設定変更系の終了を伝えるブロードキャストを送信する
        SendFinishWaitSpinnerIntent();
    }
	
    @Override
    public void onDestroy() 
    {
        // Dismissing a still-open dialog here keeps its window from outliving the activity.
        if (mClearConfirmDialog != null && mClearConfirmDialog.isShowing())
        {
            mClearConfirmDialog.dismiss();
        }
        super.onDestroy();
    }
    
	// Actionbarが押された時のイベント処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        if (item.getItemId() == android.R.id.home) 
        {
            // Up just closes the screen; a confirmed clear has already taken effect.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // タイマ設定クリア処理を行う
    private void ClearTimerSettings()
    {
        // タイマ設定を削除する
    	SceneSwitchLib.ClearTimerSettingsPreference(mContext, mScheduleNo);
        
        // タイマ設定クリアのブロードキャストイベントを送信する
    	SendSettingClearEvent(mScheduleNo);
    }
    
	// タイマ設定クリアブロードキャストイベントを送信する
	private void SendSettingClearEvent(int timer_no)
	{
        // 設定クリアのブロードキャストを送信する
		Intent intent = new Intent();
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SCHEDULESETTING_CLEARED");
        intent.putExtra("PARAM_SCHEDULE_NO", timer_no);
        sendBroadcast(intent);
	}
	
	// スレッド待ち処理を終了するブロードキャストイベントを送信する
	private void SendFinishWaitSpinnerIntent()
	{
		// スレッド待ち処理を終了するブロードキャストを送信する
		Intent intent = new Intent();
        intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		// mContext is this activity, so this is the same as calling sendBroadcast directly.
		mContext.sendBroadcast(intent);
	}
}
