/*
 * Writes a default set of five scenes and then selects scene 0. When OK is tapped, a spinner
 * dialog is shown and a background thread writes the scenes into the SceneSwitch_Pref preferences.
 * The same thread clears and recreates the scene database, dismisses the spinner, broadcasts the
 * selection and finishes the activity. SaveAllNoConfigSettings writes the four keys of one scene
 * and is called once per scene by MakeDefaultScenes.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_SceneSwitchInitial extends AppCompatActivity
{
	/**
	 * Kept so the anonymous click listener and worker thread can reach the activity.
	 */
	private Context mContext = null;

	private int mSelectedSceneNo = -1;      // 選択された場面No.

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_sceneswitchinitial);
    	
    	mContext = (Context)this;

		String txt_spin = getString(R.string.txt_SceneInitial_Progress_Message_MakeDef);
		String msg = getString(R.string.msg_PleaseWait);
		// Made once here and captured by the click handler, which shows it and later dismisses it
		// from the worker thread.
		ProgressFragment p = SceneSwitchLib.MakeSpinnerDialog(mContext, txt_spin, msg);

		Button bb;
    	bb = (Button)findViewById(R.id.btn_ok);
    	if (bb != null)
    	{
    		bb.setOnClickListener(new View.OnClickListener() 
    		{
    			
				@Override
				public void onClick(View v)
				{
					// デフォルトの場面を作成する
					SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity)mContext, p);
					
					// バックグラウンド処理
	        		Thread thread = new Thread(new Runnable() 
	        		{
	        				@Override
	        				public void run() 
	        				{
	        					MakeDefaultScenes(mContext);
		        		    	// Scene 0 matches the key_selected_scene value written in
		        		    	// MakeDefaultScenes.
		        		    	mSelectedSceneNo = 0;		// デフォルトの場面No.を選択する

		        		    	SceneSwitchLib.DismissSpinnerDialog(p);

		        		    	// 活動を終わる
		        		    	SelectSceneAndReturn(mSelectedSceneNo);
	        				}
	        			});
	        		thread.start();

					}
			});	
    	}
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	// 選択された場面を設定して終了する
	private void SelectSceneAndReturn(int scene_no)
	{
        // 場面選択のブロードキャストを送信する
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		// setPackage limits delivery to this app; the scene number and trigger value travel as
		// extras.
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
		intent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", scene_no);
		intent.putExtra("PARAM_SCENESELECT_TRIGGER", 2);
		sendBroadcast(intent);

		// 活動を終わる
    	finish();
	}

	// デフォルトの場面を作成する
    private void MakeDefaultScenes(Context c)
    {
    	SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
        
    	// デフォルトの場面定義を作成する(自宅、会社、通勤、外出、会議)
    	SaveAllNoConfigSettings(pref, 0, 
        			getString(R.string.txt_Define_SceneName_Home), 1, true);
    	
    	// Scenes 0 to 4 each get their own key set, each with a fixed icon code.
    	SaveAllNoConfigSettings(pref, 1, 
    			getString(R.string.txt_Define_SceneName_Office), 8, true);
        
        SaveAllNoConfigSettings(pref, 2, 
    			getString(R.string.txt_Define_SceneName_Commuting), 17, true);
        
        SaveAllNoConfigSettings(pref, 3, 
        		getString(R.string.txt_Define_SceneName_OutOfOffice), 40, true);

        SaveAllNoConfigSettings(pref, 4, 
        		getString(R.string.txt_Define_SceneName_Meeting), 14, true);

        // 選択された場面をデフォルトにする
        pref.edit().putInt("key_selected_scene", 0).commit();

		// The clear call runs before the create call, after the preferences are rewritten.
		SceneSwitchDBLib.ClearSceneDatabase(c);
		SceneSwitchDBLib.CreateSceneDatabaseIfNotExist(c);
    }
    
    // 場面設定項目を設定する
    private void SaveAllNoConfigSettings(SharedPreferences pref, int scene_no, 
    		String scene_name, int scene_iconcode, boolean scene_enabled)
    {
        String      key;
        
        // 場面名称
        key = "key_scenename_" + Integer.toString(scene_no);
        // Keys are a prefix plus the scene number, e.g. scene 2 uses key_scenename_2. Each value
        // is committed on its own and synchronously, so a failure partway leaves the earlier keys
        // already written.
        pref.edit().putString(key, scene_name).commit();

        // 場面アイコン識別コード
        key = "key_sceneiconcode_" + Integer.toString(scene_no);
        pref.edit().putInt(key, scene_iconcode).commit();

        // 場面有効フラグ
        key = "key_sceneenabled_" + Integer.toString(scene_no);
        // The enabled flag is stored as the int 1 or 0, not as a boolean.
        if(scene_enabled)
        {
            pref.edit().putInt(key, 1).commit();
        }
        else
        {
            pref.edit().putInt(key, 0).commit();
        }

        // 通知バーへの表示フラグ
        key = "key_displayname_" + Integer.toString(scene_no);
        // Every default scene is saved with this flag set to 1.
        pref.edit().putInt(key, 1).commit();
    }	
}
