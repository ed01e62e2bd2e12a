/*
 * Edits one scene's settings: its name, main icon (built-in, stored bitmap or icon pack),
 * notification icon, enabled flag, name display and colour, and wallpaper image. onCreate takes
 * the scene number from the arguments, registers a broadcast receiver and fills the fields, either
 * from the "SceneSwitch_Pref" preferences (keys end in "_" plus the scene number) or from cleared
 * defaults. onCreateView binds those fields to the views. Three activity-result launchers handle
 * the icon, notification-icon and image pickers, and their callbacks update fields and views.
 * Settings are written only when a save-order broadcast arrives; the receiver then runs
 * SaveSceneState on a worker thread and replies with a broadcast carrying any error text.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Fragment_SceneEdit_View extends Fragment {

	/**
	 * The hosting activity, set in onCreate and used for preferences, broadcasts, toasts and
	 * resources until onDestroy unregisters the receiver with it.
	 */
	private Context mContext = null;
	/**
	 * Root of the inflated layout; every listener, callback and helper looks up its views through
	 * it, so none of them may run before onCreateView.
	 */
	private View mMainView = null;

	/**
	 * Zero-based scene index. It is -1 when there are no arguments, is shown to the user as index
	 * + 1, and is the suffix of every per-scene preference key and file name.
	 */
	private int mSceneEdit_SceneNo;
	private String mSceneEdit_SceneName;
	/**
	 * Main icon code: -2 means a bitmap stored in image_N.jpg, -4 means an icon pack entry and -3
	 * means no image; any other value is resolved by SceneSwitchLib.getIconIdFromIconCode.
	 */
	private int mSceneEdit_SceneIconCode;
	/**
	 * Notification icon code; -3 is the preference default and means no value has been stored yet.
	 */
	private int mSceneEdit_SmallIconCode;
	/**
	 * In-memory bitmap for icon code -2. The flag below makes SaveSceneState rewrite the file only
	 * after the picker has supplied a new bitmap; a bitmap loaded from disk leaves the flag false.
	 */
	private Bitmap mSceneEdit_Bitmap = null;
	private boolean mSceneEdit_Bitmap_Changed = false;
	/**
	 * Passed to SaveLocalBitmap and stored under key_bitmap_formatcode_N; set to -1 whenever the
	 * icon is not a bitmap.
	 */
	private int mSceneEdit_BitmapFormatCode;
	/**
	 * Icon pack volume and icon number; SaveSceneState stores them only while the icon code is -4
	 * and writes zeros otherwise.
	 */
	private int mSceneEdit_IconPackVol;
	private int mSceneEdit_IconPackIconNo;
	/**
	 * These three are 0/1 flags; the code treats any nonzero stored value as "on".
	 */
	private int mSceneEdit_SceneEnabled;
	/**
	 * Name colour code set by the swatches: white 1, red 2, orange 3, yellow 4, green 5, blue 6,
	 * gray 8, black 0. The code has no 7.
	 */
	private int mSceneEdit_ColorCode;
	private int mSceneEdit_DisplayName;
	private int mSceneEdit_ChangeWallpaper;
	/**
	 * Absolute path of the chosen wallpaper image; "" means none. Both load paths in onCreate set
	 * it, because onCreateView and the checkbox listener call equals on it.
	 */
	private String mWallpaper_Path;
	/**
	 * Wallpaper preview bitmap and its changed flag. The flag is set as soon as a picked image
	 * comes back and is cleared at the end of every save.
	 */
	private Bitmap mSceneEdit_WpBitmap = null;
	private boolean mSceneEdit_WpBitmap_Changed = false;

	/**
	 * Working bitmaps of the wallpaper pipeline: decoded, then scaled, then rotated. Each is
	 * recycled before it is replaced and again in onDestroy; the rotated one is also held by
	 * mSceneEdit_WpBitmap.
	 */
	private Bitmap mWpOrgBmp = null;
	private Bitmap mWpSizedBmp = null;
	private Bitmap mWpRotateBmp = null;

	/**
	 * The last toast shown by the handler, cancelled before the next one appears, and the duration
	 * that EditShowMessage stores for the handler to read.
	 */
	private Toast mEditToast = null;
	private int mEditToastLength = 0;

	/**
	 * Number of scene slots. It bounds valid scene numbers, the loop in
	 * CheckCantTurnOffDisplayMenu and the clamp in LoadLocalBitmapFromFile.
	 */
	private int mScene_Max = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before the receiver registration and preference reads below.
		mContext = getActivity();

		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED");
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT");
		// The receiver handles the "settings cleared" and "save order" events; onDestroy
		// unregisters it, so each fragment instance registers exactly once.
		mContext.registerReceiver(SceneEditEventReceiver, filter);

		// Decided before the scene number is checked, because the range check below depends on it.
		if(VersionsLib.isProVersion(mContext)){
			mScene_Max = 30;
		}else{
			mScene_Max = 10;
		}

		Bundle arguments = getArguments();
		// Defaults used when the fragment has no arguments: an invalid index and the placeholder
		// name.
		mSceneEdit_SceneNo = -1;
		mSceneEdit_SceneName = getString(R.string.txt_Define_SceneName_NoSettings);
		if (arguments != null) {
			mSceneEdit_SceneNo = arguments.getInt("selected_sceneno");
			mSceneEdit_SceneName = arguments.getString("selected_scenename");
		}

		// For an out-of-range scene this shows a toast, dismisses the wait spinner and ends the
		// activity with RESULT_CANCELED. finish() only schedules the close, so the loading below
		// still runs with this number.
		if (mSceneEdit_SceneNo == -1 || mSceneEdit_SceneNo < 0 || mSceneEdit_SceneNo >= mScene_Max){
			EditShowMessage(getString(R.string.msg_Wrong_SceneNo), Toast.LENGTH_SHORT);
			SendFinishWaitSpinnerIntent();

			FragmentActivity act = getActivity();
			if (act != null) {
				act.setResult(Activity.RESULT_CANCELED);
				act.finish();
			}
		}

		SharedPreferences workSharedPref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		// When this work flag is true the stored values are ignored and cleared defaults are used
		// instead; this fragment reads the flag but never resets it.
		boolean cleared_before_load_fragment = workSharedPref.getBoolean("key_work_clearedbeforeloadfragment", false);
		if (cleared_before_load_fragment) {
			//強制クリア
			SetClearedSettings();
		} else {
			LoadSettingsFromPreference();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onDestroy(){

		// Releases the wallpaper working bitmaps. mSceneEdit_WpBitmap may be the same object as
		// mWpRotateBmp, so it is recycled here too.
		if(mWpOrgBmp != null){
			mWpOrgBmp.recycle();
			mWpOrgBmp = null;
		}
		if(mWpSizedBmp != null){
			mWpSizedBmp.recycle();
			mWpSizedBmp = null;
		}
		if(mWpRotateBmp != null){
			mWpRotateBmp.recycle();
			mWpRotateBmp = null;
		}

		// Pairs with the registration in onCreate and happens before super.onDestroy while
		// mContext is still valid.
		mContext.unregisterReceiver(SceneEditEventReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the parent.
		mMainView = inflater.inflate(R.layout.layout_fragment_sceneedit_view, parent, false); 

		SharedPreferences prefs = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		String scn_s = Integer.toString(mSceneEdit_SceneNo);

		TextView scn = (TextView)mMainView.findViewById(R.id.sceneedit_sceneno);
		// Shown one-based, so index 3 appears as "4"; Locale.US keeps the digits ASCII.
		scn.setText(String.format(Locale.US, "%d", mSceneEdit_SceneNo + 1));

		EditText scnTxt = (EditText)mMainView.findViewById(R.id.sceneedit_scenename);
		scnTxt.setText(mSceneEdit_SceneName);
		// Copies the text into mSceneEdit_SceneName only when focus leaves the field; the pickers
		// receive that copy, while saving reads the EditText directly through
		// GetSceneNameInEditText.
		scnTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 入力EditTextからフォーカスが離れた時
					EditText et = (EditText)mMainView.findViewById(R.id.sceneedit_scenename);
					mSceneEdit_SceneName = ((SpannableStringBuilder) et.getText()).toString();
				}
			}
		});

		
		ImageView siImg = (ImageView)mMainView.findViewById(R.id.imageView_sceneicon);
		
		// On the first build of the view a -2 icon is loaded from image_N.jpg; if that fails the
		// code drops to -3 with a placeholder. When the view is rebuilt, the in-memory bitmap is
		// shown without touching the disk.
		if(mSceneEdit_SceneIconCode == -2){
			//追加ライブラリーのビットマップ
			if(mSceneEdit_Bitmap == null){
				//初回
				mSceneEdit_BitmapFormatCode = prefs.getInt("key_bitmap_formatcode_" + scn_s, 0);
				mSceneEdit_Bitmap = LoadLocalBitmapFromFile(mContext, mSceneEdit_SceneNo);
				if(mSceneEdit_Bitmap != null){
					siImg.setImageBitmap(mSceneEdit_Bitmap);
					mSceneEdit_SceneIconCode = -2;
				}else{
					siImg.setImageResource(R.drawable.ic_noimage);
					mSceneEdit_SceneIconCode = -3;
				}
				// A bitmap just read from disk is already stored, so the save step does not
				// rewrite it.
				mSceneEdit_Bitmap_Changed = false;
			}else{
				siImg.setImageBitmap(mSceneEdit_Bitmap);
				mSceneEdit_SceneIconCode = -2;
			}
		}else if(mSceneEdit_SceneIconCode == -4){
			//アイコンパックのビットマップ
			Bitmap bmpIcon = SceneBitmapLib.getBitmapOfIconPack(mContext, mSceneEdit_IconPackVol, mSceneEdit_IconPackIconNo);
			if(bmpIcon != null){
				siImg.setImageBitmap(bmpIcon);
			}else{
				siImg.setImageResource(R.drawable.ic_noimage);
				mSceneEdit_SceneIconCode = -3;
			}
		}else{
			//ビルトインアイコン
			siImg.setImageResource(SceneSwitchLib.getIconIdFromIconCode(mContext, mSceneEdit_SceneIconCode));
			mSceneEdit_Bitmap = null;
			mSceneEdit_BitmapFormatCode = -1;
		}

		//アイコンを選択する
		siImg.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ImageView siImg = (ImageView)mMainView.findViewById(R.id.imageView_sceneicon);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					SceneSwitchLib.SetImageViewBackground(mContext, siImg, R.drawable.btn_default_pressed_s);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					Intent intent = new Intent(mContext, Activity_IconSelect.class);
					intent.putExtra("selected_sceneno", mSceneEdit_SceneNo);
					intent.putExtra("selected_scenename", mSceneEdit_SceneName);
					intent.putExtra("selected_sceneiconcode", mSceneEdit_SceneIconCode);
					// The picker receives the extras matching the current icon kind: the bitmap
					// and its format for -2, the pack numbers for -4, and only the code for
					// anything else.
					if(mSceneEdit_SceneIconCode == -2){
						intent.putExtra("bitmap_data", mSceneEdit_Bitmap);
						intent.putExtra("bitmap_formatcode", mSceneEdit_BitmapFormatCode);
					}else if(mSceneEdit_SceneIconCode == -4){
						intent.putExtra("selected_iconpack_vol", mSceneEdit_IconPackVol);
						intent.putExtra("selected_iconpack_iconno", mSceneEdit_IconPackIconNo);
					}
					LauncherIconSelectActivity.launch(intent);
					SceneSwitchLib.SetImageViewBackground(mContext, siImg, R.drawable.alltranslucent_s);
					siImg.performClick();
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					SceneSwitchLib.SetImageViewBackground(mContext, siImg, R.drawable.alltranslucent_s);
				}
				return false;
			}
		});
		// Focus starts on the icon image rather than on the scene name field.
		siImg.setFocusable(true);
		siImg.setFocusableInTouchMode(true);
		siImg.requestFocus();

		TextView textNotifyIcon = (TextView) mMainView.findViewById(R.id.text_notify_icon);
		CustomImageView siImgNotify = (CustomImageView) mMainView.findViewById(R.id.imageView_notify_icon);
		//通知アイコンのiconcode
		mSceneEdit_SmallIconCode = prefs.getInt("key_scenesmalliconcode_" + scn_s, -3);
		if(mSceneEdit_SmallIconCode != -3){
			//値が保存されている
			siImgNotify.setImageResource(SceneSwitchLib.getSmallIconIdFromSmallIconCode(mSceneEdit_SmallIconCode));
		}else{
			//値が保存されていない場合は、本アイコンに近い通知アイコンを求めて設定する
			mSceneEdit_SmallIconCode = SceneSwitchLib.getNearSmallIconCode(mContext, mSceneEdit_SceneIconCode, mSceneEdit_SceneNo);
			siImgNotify.setImageResource(SceneSwitchLib.getSmallIconIdFromSmallIconCode(mSceneEdit_SmallIconCode));
		}

		//通知アイコンを選択する
		siImgNotify.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ImageView siImgNotify = (ImageView) mMainView.findViewById(R.id.imageView_notify_icon);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					SceneSwitchLib.SetImageViewBackground(mContext, siImgNotify, R.drawable.btn_default_pressed_s);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(mContext, Activity_NotifyIconSelect.class);
					intent.putExtra("selected_sceneno", mSceneEdit_SceneNo);
					intent.putExtra("selected_scenename", mSceneEdit_SceneName);
					intent.putExtra("selected_sceneiconcode", mSceneEdit_SmallIconCode);
					LauncherNotifyIconSelectActivity.launch(intent);
					SceneSwitchLib.SetImageViewBackground(mContext, siImgNotify, R.color.colorMiddleGray);
					siImgNotify.performClick();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					SceneSwitchLib.SetImageViewBackground(mContext, siImgNotify, R.color.colorMiddleGray);
				}
				return false;
			}
		});

		textNotifyIcon.setVisibility(View.VISIBLE);
		siImgNotify.setVisibility(View.VISIBLE);

		//有効無効
		CheckBox enControl = (CheckBox)mMainView.findViewById(R.id.checkBox_enablescene);
		if (mSceneEdit_SceneEnabled == 0) {
			enControl.setChecked(false);
		} else {
			enControl.setChecked(true);
		}
		// Unchecking is refused while mbCantTurnOffDisplayMenu is set: the box is re-checked and
		// the flag stays 1. Re-checking calls this listener again with isChecked true, which also
		// sets 1.
		enControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					if(mbCantTurnOffDisplayMenu){
						//!!!有効無効のチェックを外してはいけないが行われようとした場合!!!
						Toast.makeText(mContext, R.string.msg_CantTurnOffDisplayMenu_CheckBox, Toast.LENGTH_SHORT).show();
						CheckBox enctl = (CheckBox)mMainView.findViewById(R.id.checkBox_enablescene);
						enctl.setChecked(true);
						mSceneEdit_SceneEnabled = 1;
					}else{
						mSceneEdit_SceneEnabled = 0;
					}
				} else {
					mSceneEdit_SceneEnabled = 1;
				}
			}
		});

		// メニューに名前を表示
		CheckBox dnControl = (CheckBox) mMainView.findViewById(R.id.checkBox_displayname);
		// The name-display flag controls both the enabled state and the normal or greyed drawables
		// of all eight colour swatches; the colour code itself keeps its value while the swatches
		// are disabled.
		if (mSceneEdit_DisplayName == 0) {
			dnControl.setChecked(false);
			//イメージを無効化
			EnableDisableColorImageViews(false);
			setColorImageSrc(mSceneEdit_ColorCode, false);
		} else {
			dnControl.setChecked(true);
			//イメージを有効化
			EnableDisableColorImageViews(true);
			setColorImageSrc(mSceneEdit_ColorCode, true);
		}
		// Updates the flag and redraws the swatches in the new enabled state, keeping the current
		// colour marked as selected.
		dnControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSceneEdit_DisplayName = 1;
				} else {
					mSceneEdit_DisplayName = 0;
				}
				//イメージを有効無効化
				EnableDisableColorImageViews(isChecked);
				setColorImageSrc(mSceneEdit_ColorCode, isChecked);
			}
		});

		//名前の色
		ImageView imgWhite = (ImageView)mMainView.findViewById(R.id.imageView_color_white);
		// Each swatch calls ChangeColorImageViews before assigning the new code, because the old
		// code decides which swatch loses its selected look. Going from red to blue calls (2, 6):
		// red returns to normal, blue is marked, and then the code becomes 6.
		imgWhite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 1);
				mSceneEdit_ColorCode = 1;
			}
		});
		ImageView imgRed = (ImageView)mMainView.findViewById(R.id.imageView_color_red);
		imgRed.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 2);
				mSceneEdit_ColorCode = 2;
			}
		});
		ImageView imgOrange = (ImageView)mMainView.findViewById(R.id.imageView_color_orange);
		imgOrange.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 3);
				mSceneEdit_ColorCode = 3;
			}
		});
		ImageView imgYellow = (ImageView)mMainView.findViewById(R.id.imageView_color_yellow);
		imgYellow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 4);
				mSceneEdit_ColorCode = 4;
			}
		});
		ImageView imgGreen = (ImageView)mMainView.findViewById(R.id.imageView_color_green);
		imgGreen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 5);
				mSceneEdit_ColorCode = 5;
			}
		});
		ImageView imgBlue = (ImageView)mMainView.findViewById(R.id.imageView_color_blue);
		imgBlue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 6);
				mSceneEdit_ColorCode = 6;
			}
		});
		ImageView imgGray = (ImageView)mMainView.findViewById(R.id.imageView_color_gray);
		imgGray.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 8);
				mSceneEdit_ColorCode = 8;
			}
		});
		ImageView imgBlack = (ImageView)mMainView.findViewById(R.id.imageView_color_black);
		imgBlack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeColorImageViews(mSceneEdit_ColorCode, 0);
				mSceneEdit_ColorCode = 0;
			}
		});

		// 壁紙を変更
		CheckBox wpControl = (CheckBox) mMainView.findViewById(R.id.checkBox_changewallpaper);
		if (mSceneEdit_ChangeWallpaper == 0) {
			wpControl.setChecked(false);
		} else {
			wpControl.setChecked(true);
		}
		// Checking the box with no image selected opens the image picker right away; unchecking
		// only sets the flag to 0 and keeps the path and the preview.
		wpControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSceneEdit_ChangeWallpaper = 1;
					//イメージがなければ直ちにイメージ選択ダイアログを開く
					if(mWallpaper_Path.equals("")){
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						LauncherImageAppActivity.launch(intent);
					}
				} else {
					mSceneEdit_ChangeWallpaper = 0;
				}
			}
		});

		// 壁紙イメージをセット
		ImageView wpimg = (ImageView)mMainView.findViewById(R.id.imageView_wallpaper);
		// Shows a placeholder when no path is set. Otherwise the stored wallpaper bitmap is loaded
		// once per fragment; if that load fails only the path is cleared, and the checkbox keeps
		// its loaded state.
		if(mWallpaper_Path.equals("")){
			//未選択
			wpimg.setImageResource(R.drawable.ic_nowallpaper);
		}else{
			if(mSceneEdit_WpBitmap == null){
				//ロード
				Bitmap wpBitmap = SceneBitmapLib.LoadLocalWallpaperBitmapFromFile(mContext, mSceneEdit_SceneNo);
				if(wpBitmap != null){
					wpimg.setImageBitmap(wpBitmap);
					mSceneEdit_WpBitmap = wpBitmap;
				}else{
					//ビットマップロード失敗
					wpimg.setImageResource(R.drawable.ic_nowallpaper);
					mWallpaper_Path = "";
				}
			}else{
				wpimg.setImageBitmap(mSceneEdit_WpBitmap);
			}
		}
		// クリック時イベント
		wpimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				LauncherImageAppActivity.launch(intent);
			}
		});
		// 削除用ダイアログ
		Resources res = getResources();
		String clrdlgtitle = res.getString(R.string.txt_ChangeWallpaper_ClearDialog_Title);
		String clrdlgmessage = res.getString(R.string.txt_ChangeWallpaper_ClearDialog_Message);
		String yes = res.getString(R.string.txt_Yes);
		String no = res.getString(R.string.txt_No);
		AlertDialog.Builder WpClearDlg = new AlertDialog.Builder(mContext);
		WpClearDlg.setTitle(clrdlgtitle);
		WpClearDlg.setMessage(clrdlgmessage);
		WpClearDlg.setIcon(android.R.drawable.ic_dialog_alert);
		WpClearDlg.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ClearWallpaperImage();
			}
		});
		WpClearDlg.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		WpClearDlg.setCancelable(true);
		final AlertDialog alertWpClearDlg = WpClearDlg.create();

		// ロングタッチ(イメージをクリア)
		wpimg.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				alertWpClearDlg.show();
				return true;
			}
		});

		// The wait spinner is dismissed only after every view has been bound.
		SendFinishWaitSpinnerIntent();
		
		return mMainView;
	}

	/**
	 * Fills the fields from the per-scene preference keys, using the defaults given to each get
	 * call; a scene that was never saved reads icon -3, disabled, name displayed and colour 0.
	 */
	private void LoadSettingsFromPreference() {
		SharedPreferences prefs = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		final String scn_s = Integer.toString(mSceneEdit_SceneNo);
		
		// Computed from the stored enabled flags of all scenes, before any of this scene's values
		// are read.
		mbCantTurnOffDisplayMenu = CheckCantTurnOffDisplayMenu(mSceneEdit_SceneNo);
		
		//アイコン関係
		mSceneEdit_SceneIconCode = prefs.getInt("key_sceneiconcode_" + scn_s, -3);
		mSceneEdit_SmallIconCode = prefs.getInt("key_scenesmalliconcode_" + scn_s, -3);
		mSceneEdit_IconPackVol = prefs.getInt("key_iconpack_vol_" + scn_s, 0);
		mSceneEdit_IconPackIconNo = prefs.getInt("key_iconpack_iconno_" + scn_s, 0);

		//有効/無効
		mSceneEdit_SceneEnabled = prefs.getInt("key_sceneenabled_" + scn_s, 0);
		//名前の色
		mSceneEdit_ColorCode = prefs.getInt("key_namecolor_" + scn_s, 0);
		//名前を表示
		mSceneEdit_DisplayName = prefs.getInt("key_displayname_" + scn_s, 1);
		//壁紙
		mSceneEdit_ChangeWallpaper = prefs.getInt("key_wallpaper_change_" + scn_s, 0);
		// The path is read only when the change flag is set. If the file no longer exists, both
		// the path and the flag are reset, so onCreateView shows the placeholder and an unchecked
		// box.
		if(mSceneEdit_ChangeWallpaper == 0){
			mWallpaper_Path = "";
		}else{
			mWallpaper_Path = prefs.getString("key_wallpaper_path_" + scn_s, "");
			//イメージの存在をチェックしておく
			File WallpaperFile = new File(mWallpaper_Path);
			if(!WallpaperFile.exists()){
				mWallpaper_Path = "";
				mSceneEdit_ChangeWallpaper = 0;
			}
		}
	}

	/**
	 * Defaults applied when the settings were cleared before this fragment loaded. The icon code
	 * becomes the R.drawable.icon resource id itself, the same value ClearEditSettings uses.
	 */
	private void SetClearedSettings() {
		//強制クリア時の初期設定
		mbCantTurnOffDisplayMenu = CheckCantTurnOffDisplayMenu(mSceneEdit_SceneNo);
		mSceneEdit_SceneName = getString(R.string.txt_Define_SceneName_NoSettings);
		mSceneEdit_SceneIconCode = R.drawable.icon;
		mSceneEdit_Bitmap = null;
		mSceneEdit_BitmapFormatCode = -1;
		mSceneEdit_IconPackVol = 0;
		mSceneEdit_IconPackIconNo = 0;
		mSceneEdit_SceneEnabled = 0;
		mSceneEdit_ColorCode = 0;
		mSceneEdit_DisplayName = 1;
		mSceneEdit_ChangeWallpaper = 0;
		mWallpaper_Path = "";
	}

	/**
	 * Unchecking the box below runs its listener, which sets mSceneEdit_ChangeWallpaper to 0. With
	 * the preview bitmap now null, the next save deletes wpimage_N.jpg and stores the flag as 0.
	 */
	private void ClearWallpaperImage() {
		//常に壁紙なしに戻す
		ImageView wpimg = (ImageView)mMainView.findViewById(R.id.imageView_wallpaper);
		wpimg.setImageResource(R.drawable.ic_nowallpaper);
		mWallpaper_Path = "";
		mSceneEdit_WpBitmap = null;
		CheckBox wpControl = (CheckBox)mMainView.findViewById(R.id.checkBox_changewallpaper);
		wpControl.setChecked(false);
	}
	
	/**
	 * Registered as a field initializer so that registration happens while the fragment is being
	 * constructed. The callback turns the picked image URI into a file path, or copies the image
	 * into app storage on API 29 and later, then builds a small rotated preview that becomes
	 * mSceneEdit_WpBitmap. Any exception ends with the failure toast.
	 */
	final ActivityResultLauncher<Intent> LauncherImageAppActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent intent = result.getData();
						try {
							Uri uri = intent.getData();
							//壁紙はオートセーブされる
							mSceneEdit_WpBitmap_Changed = true;

							boolean bmpLoadFailed = false;

							String externalUriPath = SceneSwitchLib.getRealPathFromURI(mContext, uri);
							// An empty result from getRealPathFromURI means the URI did not map to
							// a filesystem path.
							boolean internalUriFlg = externalUriPath.equals("") ? true : false;
							if (!internalUriFlg) {
								//外部ストレージの壁紙ファイル
								//パスを渡す
								mWallpaper_Path = externalUriPath;
							} else {
								//Androidバージョン
								if (uri != null && Build.VERSION.SDK_INT >= 29) { //10以降
									//内部ストレージにコピーしてパスを渡す
									bmpLoadFailed = true;
								} else {
									mWallpaper_Path = "";
									mSceneEdit_WpBitmap = null;
									Toast.makeText(mContext, getString(R.string.msg_BitmapLoad_Failed), Toast.LENGTH_SHORT).show();
									return;
								}
							}
							mWallpaper_Path = externalUriPath;

							// EXIF orientation is read from the resolved path; on the copy route
							// that path is still empty at this point.
							int photoOrientation = SceneBitmapLib.getExifOrientation(externalUriPath);

							ContentResolver resolver = mContext.getContentResolver();

							// This first stream is used only to read the image size and is closed
							// straight after.
							InputStream inStream = (resolver == null || uri == null) ? null : resolver.openInputStream(uri);
							if (inStream != null) {
								// ビットマップをストレージパスから読み込み（大きすぎたら縮小して読み込み）
								int screenHeight = AndroidDisplayUtil.dipToPixel(mContext, 48);
								int screenWidth = AndroidDisplayUtil.dipToPixel(mContext, 40);
								BitmapFactory.Options opt = new BitmapFactory.Options();
								// With inJustDecodeBounds set, decodeStream returns no bitmap and
								// only fills outWidth and outHeight; a size of zero or less is
								// treated as an unreadable image.
								opt.inJustDecodeBounds = true;
								Bitmap getBmp = BitmapFactory.decodeStream(inStream, null, opt);
								inStream.close();
								int bmpWidth = opt.outWidth;
								int bmpHeight = opt.outHeight;
								if (bmpWidth <= 0 || bmpHeight <= 0) {
									//サイズが取得できなければ読み込み失敗とする
									mWallpaper_Path = "";
									mSceneEdit_WpBitmap = null;
									Toast.makeText(mContext, getString(R.string.msg_BitmapLoad_Failed), Toast.LENGTH_SHORT).show();
									return;
								}

								// 内部ストレージパスのビットマップをアプリの外部ファイル領域にコピー
								if (bmpLoadFailed) {
									if (resolver == null || uri == null) {
										inStream = null;
									} else {
										// InputStreamをopenしなおし＝巻き戻すように
										inStream = resolver.openInputStream(uri);
									}
									// ビットマップをストレージパスから読み込み
									opt.inJustDecodeBounds = false;
									opt.inSampleSize = 1;
									getBmp = BitmapFactory.decodeStream(inStream, new Rect(-1, -1, -1, -1), opt);
									if (inStream != null) {
										inStream.close();
									}

									// ストレージを変更
									mWallpaper_Path = SaveAppWpImage(mContext, mSceneEdit_SceneNo, getBmp);
									if (mWallpaper_Path == null) {
										mWallpaper_Path = "";
										mSceneEdit_WpBitmap = null;
										Toast.makeText(mContext, getString(R.string.msg_BitmapLoad_Failed), Toast.LENGTH_SHORT).show();
										return;
									}

									//注意喚起
									SceneSwitchLib.DisplayMeesageDialog(mContext, getString(R.string.msg_InternalStorageBitmapLoad_Warning));
								}

								//壁紙ビットマップを作成しますよ！！！
								int neededBmpHeight = screenHeight;
								int neededBmpWidth = screenWidth;

								int s;
								// EXIF 6 and 8 mean a 90° or 270° turn, so the target width and
								// height are swapped before the sample scale is computed.
								if (photoOrientation == 6 || photoOrientation == 8) {
									//Exif値が90度回転(縦撮り)の場合は縦横を反転しておく
									s = SceneBitmapLib.getBitmapScale(neededBmpWidth, neededBmpHeight, bmpWidth, bmpHeight);
								} else {
									s = SceneBitmapLib.getBitmapScale(neededBmpHeight, neededBmpWidth, bmpWidth, bmpHeight);
								}

								opt.inJustDecodeBounds = false;
								// The decode is repeated with the sample factor from
								// getBitmapScale on a fresh stream, which keeps the decoded bitmap
								// close to the target size.
								opt.inSampleSize = s;
								Rect region = new Rect(-1, -1, -1, -1);

								inStream = (resolver == null || uri == null) ? null : resolver.openInputStream(uri);
								Bitmap decodedBmp = BitmapFactory.decodeStream(inStream, region, opt);
								if (inStream != null) {
									inStream.close();
								}
								// The new decode replaces mWpOrgBmp, and the previous one is
								// recycled first.
								if (decodedBmp != null) {
									if (mWpOrgBmp != null) {
										mWpOrgBmp.recycle();
									}
									mWpOrgBmp = decodedBmp;
								}

								//回転処理を加えるよ
								int nowBmpWidth = decodedBmp.getWidth();
								int nowBmpHeight = decodedBmp.getHeight();

								Matrix mat = new Matrix();
								int exifAngle = 0;
								int resultHeight = nowBmpHeight;
								int resultWidth = nowBmpWidth;

								// EXIF 3 rotates by 180°, 6 by 90° and 8 by 270°; any other value
								// leaves exifAngle 0 and skips rotation. resultWidth and
								// resultHeight keep the unrotated size in every case.
								switch (photoOrientation) {
									case 3:
										mat.postRotate(180);
										exifAngle = 1;
										break;
									case 6:
										mat.postRotate(90);
										resultHeight = nowBmpHeight;
										resultWidth = nowBmpWidth;
										exifAngle = 1;
										break;
									case 8:
										mat.postRotate(270);
										resultHeight = nowBmpHeight;
										resultWidth = nowBmpWidth;
										exifAngle = 1;
										break;
								}
								//次にリサイズを加えるよ
								int wpBmpWidth;
								int wpBmpHeight;
								// The shrink factor is the larger of the two size ratios, so the
								// image fits the box. A 400×300 decode with a 120×144 px target
								// gives max(3.33, 2.08) = 3.33 and a 120×90 result; at a factor of
								// 1 or less the bitmap is copied unscaled.
								float wpsRate = Math.max((float) resultWidth / (float) neededBmpWidth,
										(float) resultHeight / (float) neededBmpHeight);
								if (mWpSizedBmp != null) {
									mWpSizedBmp.recycle();
									mWpSizedBmp = null;
								}
								if (wpsRate > 1.0f) {
									wpBmpWidth = (int) (nowBmpWidth / wpsRate);
									wpBmpHeight = (int) (nowBmpHeight / wpsRate);
									mWpSizedBmp = Bitmap.createScaledBitmap(mWpOrgBmp, wpBmpWidth, wpBmpHeight, false);
								} else {
									mWpSizedBmp = Bitmap.createBitmap(mWpOrgBmp);
								}

								if (mWpRotateBmp != null) {
									mWpRotateBmp.recycle();
									mWpRotateBmp = null;
								}
								// Rotation is applied after scaling, so the matrix turns the
								// smaller bitmap.
								if (exifAngle == 1) {
									mWpRotateBmp = Bitmap.createBitmap(mWpSizedBmp, 0, 0, mWpSizedBmp.getWidth(),
											mWpSizedBmp.getHeight(), mat, false);
								} else {
									mWpRotateBmp = Bitmap.createBitmap(mWpSizedBmp);
								}

								// ビットマップを表示
								ImageView wpImg = (ImageView) mMainView.findViewById(R.id.imageView_wallpaper);
								wpImg.setImageBitmap(mWpRotateBmp);

								//新規に取得したビットマップ
								if (mSceneEdit_WpBitmap != null) {
									mSceneEdit_WpBitmap.recycle();
									mSceneEdit_WpBitmap = null;
								}
								mSceneEdit_WpBitmap = mWpRotateBmp;
							}
						} catch (Exception e) {
							Toast.makeText(mContext, getString(R.string.msg_BitmapLoad_Failed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

	/**
	 * Writes the bitmap as JPEG at quality 100 to wpimageperm_N.jpg in the app's external Pictures
	 * folder, overwriting any earlier copy, and returns the file path, or null if an exception
	 * occurs.
	 */
	String SaveAppWpImage(Context context2, int sceneno, Bitmap getBmp) {
		String fileName = "wpimageperm_" + Integer.toString(sceneno) + ".jpg";
		String wpPermPath = context2.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
		// Adds a separator only when the directory path lacks one, so "…/Pictures" becomes
		// "…/Pictures/wpimageperm_3.jpg".
		if(wpPermPath.endsWith("/")){
			wpPermPath += fileName;
		}else{
			wpPermPath += ("/" + fileName);
		}
		try {
			FragmentActivity act = getActivity();
			if(act != null){
				FileOutputStream fileOutputStream = new FileOutputStream(wpPermPath);
				BufferedOutputStream out = new BufferedOutputStream(fileOutputStream);
				// The nested finally blocks close the buffered stream and then the file stream,
				// even if compress or flush throws.
				try {
					getBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					try {
						out.close();
					} finally {
						fileOutputStream.close();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			wpPermPath = null;
		}
		return wpPermPath;
	}

	/**
	 * Applies the icon picker's result. -2 takes the returned bitmap, or falls back to -3 when
	 * none is returned, and marks the bitmap as changed in both cases. -4 keeps the new pack
	 * numbers only if that pack icon exists. Any other code is shown as a built-in icon.
	 */
	final ActivityResultLauncher<Intent> LauncherIconSelectActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent intent = result.getData();
						int selectedSceneIconCode = intent.getIntExtra("selected_sceneiconcode", -3);
						mSceneEdit_SceneIconCode = selectedSceneIconCode;
						ImageView si = (ImageView) mMainView.findViewById(R.id.imageView_sceneicon);
						if (mSceneEdit_SceneIconCode == -2) {
							//ビットマップ選択
							int seleFormatCode = intent.getIntExtra("bitmap_formatcode", 0);
							Bitmap seleBitmap = SceneSwitchLib.GetIntentBmp(intent, "bitmap_data");
							if (seleBitmap != null) {
								//イメージが選択された
								si.setImageBitmap(seleBitmap);
								mSceneEdit_Bitmap = seleBitmap;
								mSceneEdit_BitmapFormatCode = seleFormatCode;
								mSceneEdit_SceneIconCode = -2;
							} else {
								//イメージなし
								si.setImageResource(R.drawable.ic_noimage);
								mSceneEdit_SceneIconCode = -3;
								mSceneEdit_Bitmap = null;
								mSceneEdit_BitmapFormatCode = -1;
							}
							// Set on both branches, so a bitmap replaced with no image still goes
							// through the save logic for -3.
							mSceneEdit_Bitmap_Changed = true;
						} else if (mSceneEdit_SceneIconCode == -4) {
							//アイコンパック選択
							int newIconPackVol = intent.getIntExtra("selected_iconpack_vol", 0);
							int newIconPackIconNo = intent.getIntExtra("selected_iconpack_iconno", 0);
							Bitmap bmpIcon = SceneBitmapLib.getBitmapOfIconPack(mContext, newIconPackVol, newIconPackIconNo);
							if (bmpIcon != null) {
								si.setImageBitmap(bmpIcon);
								mSceneEdit_IconPackVol = newIconPackVol;
								mSceneEdit_IconPackIconNo = newIconPackIconNo;
							} else {
								//そんなアイコンパックはない
								si.setImageResource(R.drawable.ic_noimage);
								mSceneEdit_SceneIconCode = -3;
								mSceneEdit_Bitmap = null;
								mSceneEdit_BitmapFormatCode = -1;
							}
						} else {
							//ビルトインアイコン選択
							si.setImageResource(SceneSwitchLib.getIconIdFromIconCode(mContext, mSceneEdit_SceneIconCode));
							mSceneEdit_Bitmap = null;
							mSceneEdit_BitmapFormatCode = -1;
						}
					}
				}});

	//通知アイコンの選択
	final ActivityResultLauncher<Intent> LauncherNotifyIconSelectActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent intent = result.getData();
						int selectediconcode = intent.getIntExtra("selected_sceneiconcode", -3);
						mSceneEdit_SmallIconCode = selectediconcode;
						ImageView si = (ImageView) mMainView.findViewById(R.id.imageView_notify_icon);
						si.setImageResource(SceneSwitchLib.getSmallIconIdFromSmallIconCode(mSceneEdit_SmallIconCode));
					}
					ImageView si = (ImageView) mMainView.findViewById(R.id.imageView_notify_icon);
					si.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorMiddleGray));
				}
			});

	/**
	 * Returns the field text with leading and trailing whitespace removed, so "  " becomes "" and
	 * is rejected as a scene name by the save-order handler.
	 */
	String GetSceneNameInEditText() {

		EditText scName = (EditText) mMainView.findViewById(R.id.sceneedit_scenename);
		SpannableStringBuilder scno_ssb = (SpannableStringBuilder) scName.getText();
		String scenename = scno_ssb.toString();
		scenename = scenename.trim();
		return scenename;

	}

	/**
	 * Writes every setting of the given scene, each key with its own synchronous commit, and
	 * returns null on success. It returns the SaveLocalBitmap error text as soon as that call
	 * fails; by then the name and icon code are already stored but the later keys are not. The
	 * checkbox states are read from the views, not from the fields.
	 */
	String SaveSceneState(int scenenumber){
		String error = null;
		String scn_s = Integer.toString(scenenumber);

		SharedPreferences prefs = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		//シーン名を保存
		String scn_name = GetSceneNameInEditText();
		prefs.edit().putString("key_scenename_" + scn_s, scn_name).commit();

		//iconcodeを保存
		prefs.edit().putInt("key_sceneiconcode_" + scn_s, mSceneEdit_SceneIconCode).commit();
		// A -2 icon that did not change is already stored on disk, so only a changed bitmap is
		// written along with its format code.
		if(mSceneEdit_SceneIconCode == -2){
			if(mSceneEdit_Bitmap_Changed){
				//ビットマップ変更の場合保存が必要
				error = SceneSwitchLib.SaveLocalBitmap(this.getActivity(), scenenumber, mSceneEdit_Bitmap, mSceneEdit_BitmapFormatCode);
				if(error != null){
					return error;
				}
				prefs.edit().putInt("key_bitmap_formatcode_" + scn_s, mSceneEdit_BitmapFormatCode).commit();
			}
		}else{
			// For every non-bitmap icon the pack values are stored (for -4) or zeroed, image_N.jpg
			// is deleted from internal storage and the format code key is removed.
			if(mSceneEdit_SceneIconCode == -4){
				prefs.edit().putInt("key_iconpack_vol_" + scn_s, mSceneEdit_IconPackVol).commit();
				prefs.edit().putInt("key_iconpack_iconno_" + scn_s, mSceneEdit_IconPackIconNo).commit();
			}else{
				//それ以外はクリア
				prefs.edit().putInt("key_iconpack_vol_" + scn_s, 0).commit();
				prefs.edit().putInt("key_iconpack_iconno_" + scn_s, 0).commit();
			}
			//今まで選択されていたイメージファイルを削除
			String SelbfName = "image_" + scn_s + ".jpg";
			try{
				FragmentActivity act = getActivity();
				if(act != null){
					act.deleteFile(SelbfName);
				}
			}catch(Exception e){
				// A failed delete is ignored; a missing file causes no harm here.
				;
			}
			//ビットマップフォーマットコードをクリア
			prefs.edit().remove("key_bitmap_formatcode_" + scn_s).commit();
		}
		//通知アイコン関係
		prefs.edit().putInt("key_scenesmalliconcode_" + scn_s, mSceneEdit_SmallIconCode).commit();

		//有効/無効
		String sceneenablekey = "key_sceneenabled_" + scn_s;
		CheckBox enableChk = (CheckBox)mMainView.findViewById(R.id.checkBox_enablescene);
		if (enableChk.isChecked()) {
			prefs.edit().putInt(sceneenablekey, 1).commit();
		} else {
			prefs.edit().putInt(sceneenablekey, 0).commit();
		}
		//名前を表示
		String displayNamekey = "key_displayname_" + scn_s;
		CheckBox displayNameChk = (CheckBox)mMainView.findViewById(R.id.checkBox_displayname);
		if (displayNameChk.isChecked()) {
			prefs.edit().putInt(displayNamekey, 1).commit();
		} else {
			prefs.edit().putInt(displayNamekey, 0).commit();
		}
		//名前の色
		String SCN_S_COLORSEL = "key_namecolor_" + scn_s;
		prefs.edit().putInt(SCN_S_COLORSEL, mSceneEdit_ColorCode).commit();

		//壁紙関係
		String SCN_S_WP_CHANGE = "key_wallpaper_change_" + scn_s;
		CheckBox wpChangeChk = (CheckBox)mMainView.findViewById(R.id.checkBox_changewallpaper);
		if (wpChangeChk.isChecked()) {
			prefs.edit().putInt(SCN_S_WP_CHANGE, 1).commit();
		} else {
			prefs.edit().putInt(SCN_S_WP_CHANGE, 0).commit();
		}
		String SCN_S_WP_PATH = "key_wallpaper_path_" + scn_s;
		//壁紙のストレージパスを保存
		prefs.edit().putString(SCN_S_WP_PATH, mWallpaper_Path).commit();

		//壁紙があれば保存
		if(mSceneEdit_WpBitmap != null){
			if(mSceneEdit_WpBitmap_Changed){
				SceneSwitchLib.SaveLocalWallpaperBitmap(this.getActivity(), scenenumber, mSceneEdit_WpBitmap);
			}
		}else{
			//壁紙フラグをクリア
			String wpNameSEL = "wpimage_" + scn_s + ".jpg";
			try{
				getActivity().deleteFile(wpNameSEL);
			}catch(Exception e){
				;
			}
			// Overrides the checkbox value written above: with no preview bitmap the stored change
			// flag is always 0, even if the box was checked.
			String SCN_S_WP = "key_wallpaper_change_" + scn_s;
			prefs.edit().putInt(SCN_S_WP, 0).commit();
		}
		mSceneEdit_WpBitmap_Changed = false;

		//このシーンの名前をDBに登録
		SceneSwitchDBLib.UpdateSceneNameInDabaBase(mContext, scenenumber, scn_name);

		return null;
	}

	/**
	 * True when the enabled box of this scene must not be unchecked; computed once, in
	 * LoadSettingsFromPreference or SetClearedSettings.
	 */
	private boolean mbCantTurnOffDisplayMenu;

	/**
	 * Counts enabled scenes in preferences and returns false as soon as a second one is found.
	 * Otherwise it returns true when the only enabled scene is the one being edited, or when no
	 * scene is enabled. With only scene 4 enabled, editing 4 gives true and editing 2 gives false.
	 */
	boolean CheckCantTurnOffDisplayMenu(int EditingSceneNo) {

		//有効なシーンが一つしかないときは有効無効のチェックは外せない
		SharedPreferences prefs = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		int usingcount = 0;
		int last_using_sceneno = -1;
		String key = null;
		for (int sceneCount = 0; sceneCount < mScene_Max; sceneCount++) {
			String scn_s = Integer.toString(sceneCount);
			key = "key_sceneenabled_" + scn_s;
			int sceneEnableFromPreferences = prefs.getInt(key, 0);
			if (sceneEnableFromPreferences != 0) {
				usingcount++;
				last_using_sceneno = sceneCount;
			}
			if (usingcount > 1) {
				return false;
			}
		}
		if (last_using_sceneno == EditingSceneNo || last_using_sceneno == -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Works in two passes: all eight swatches are first drawn normal (or greyed when disabled),
	 * then the selected variant is drawn on the swatch for colorcode. A code outside 1–6 and 8
	 * marks black.
	 */
	private void setColorImageSrc(int colorcode, boolean enableflg) {
		if (enableflg) {
			ImageView img_w = (ImageView) mMainView.findViewById(R.id.imageView_color_white);
			img_w.setImageResource(R.drawable.ic_color_white);

			ImageView img_r = (ImageView) mMainView.findViewById(R.id.imageView_color_red);
			img_r.setImageResource(R.drawable.ic_color_red);

			ImageView img_o = (ImageView) mMainView.findViewById(R.id.imageView_color_orange);
			img_o.setImageResource(R.drawable.ic_color_orange);

			ImageView img_y = (ImageView) mMainView.findViewById(R.id.imageView_color_yellow);
			img_y.setImageResource(R.drawable.ic_color_yellow);

			ImageView img_g = (ImageView) mMainView.findViewById(R.id.imageView_color_green);
			img_g.setImageResource(R.drawable.ic_color_green);

			ImageView img_b = (ImageView) mMainView.findViewById(R.id.imageView_color_blue);
			img_b.setImageResource(R.drawable.ic_color_blue);

			ImageView img_gy = (ImageView) mMainView.findViewById(R.id.imageView_color_gray);
			img_gy.setImageResource(R.drawable.ic_color_gray);
			
			ImageView img_bk = (ImageView) mMainView.findViewById(R.id.imageView_color_black);
			img_bk.setImageResource(R.drawable.ic_color_black);
		} else {
			ImageView img_w = (ImageView) mMainView.findViewById(R.id.imageView_color_white);
			img_w.setImageResource(R.drawable.ic_color_white_dis);

			ImageView img_r = (ImageView) mMainView.findViewById(R.id.imageView_color_red);
			img_r.setImageResource(R.drawable.ic_color_red_dis);

			ImageView img_o = (ImageView) mMainView.findViewById(R.id.imageView_color_orange);
			img_o.setImageResource(R.drawable.ic_color_orange_dis);

			ImageView img_y = (ImageView) mMainView.findViewById(R.id.imageView_color_yellow);
			img_y.setImageResource(R.drawable.ic_color_yellow_dis);

			ImageView img_g = (ImageView) mMainView.findViewById(R.id.imageView_color_green);
			img_g.setImageResource(R.drawable.ic_color_green_dis);

			ImageView img_b = (ImageView) mMainView.findViewById(R.id.imageView_color_blue);
			img_b.setImageResource(R.drawable.ic_color_blue_dis);

			ImageView img_gy = (ImageView) mMainView.findViewById(R.id.imageView_color_gray);
			img_gy.setImageResource(R.drawable.ic_color_gray_dis);
			
			ImageView img_bk = (ImageView) mMainView.findViewById(R.id.imageView_color_black);
			img_bk.setImageResource(R.drawable.ic_color_black_dis);
		}

		if (enableflg) {
			switch (colorcode){
			case 1:
				ImageView img_w = (ImageView) mMainView.findViewById(R.id.imageView_color_white);
				img_w.setImageResource(R.drawable.ic_color_white_sel);
				break;
			case 2:
				ImageView img_r = (ImageView) mMainView.findViewById(R.id.imageView_color_red);
				img_r.setImageResource(R.drawable.ic_color_red_sel);
				break;
			case 3:
				ImageView img_o = (ImageView) mMainView.findViewById(R.id.imageView_color_orange);
				img_o.setImageResource(R.drawable.ic_color_orange_sel);
				break;
			case 4:
				ImageView img_y = (ImageView) mMainView.findViewById(R.id.imageView_color_yellow);
				img_y.setImageResource(R.drawable.ic_color_yellow_sel);
				break;
			case 5:
				ImageView img_g = (ImageView) mMainView.findViewById(R.id.imageView_color_green);
				img_g.setImageResource(R.drawable.ic_color_green_sel);
				break;
			case 6:
				ImageView img_b = (ImageView) mMainView.findViewById(R.id.imageView_color_blue);
				img_b.setImageResource(R.drawable.ic_color_blue_sel);
				break;
			case 8:
				ImageView img_gy = (ImageView) mMainView.findViewById(R.id.imageView_color_gray);
				img_gy.setImageResource(R.drawable.ic_color_gray_sel);
				break;
			default:
				ImageView img_bk = (ImageView) mMainView.findViewById(R.id.imageView_color_black);
				img_bk.setImageResource(R.drawable.ic_color_black_sel);
			}
		} else {
			switch (colorcode){
			case 1:
				ImageView img_w = (ImageView) mMainView.findViewById(R.id.imageView_color_white);
				img_w.setImageResource(R.drawable.ic_color_white_sel_dis);
				break;
			case 2:
				ImageView img_r = (ImageView) mMainView.findViewById(R.id.imageView_color_red);
				img_r.setImageResource(R.drawable.ic_color_red_sel_dis);
				break;
			case 3:
				ImageView img_o = (ImageView) mMainView.findViewById(R.id.imageView_color_orange);
				img_o.setImageResource(R.drawable.ic_color_orange_sel_dis);
				break;
			case 4:
				ImageView img_y = (ImageView) mMainView.findViewById(R.id.imageView_color_yellow);
				img_y.setImageResource(R.drawable.ic_color_yellow_sel_dis);
				break;
			case 5:
				ImageView img_g = (ImageView) mMainView.findViewById(R.id.imageView_color_green);
				img_g.setImageResource(R.drawable.ic_color_green_sel_dis);
				break;
			case 6:
				ImageView img_b = (ImageView) mMainView.findViewById(R.id.imageView_color_blue);
				img_b.setImageResource(R.drawable.ic_color_blue_sel_dis);
				break;
			case 8:
				ImageView img_gy = (ImageView) mMainView.findViewById(R.id.imageView_color_gray);
				img_gy.setImageResource(R.drawable.ic_color_gray_sel_dis);
				break;
			default:
				ImageView img_bk = (ImageView) mMainView.findViewById(R.id.imageView_color_black);
				img_bk.setImageResource(R.drawable.ic_color_black_sel_dis);
			}
		}
	}

	/**
	 * Redraws only two swatches, the old one as normal and the new one as selected, and does
	 * nothing when the codes match. It uses only the enabled drawables; the swatch click listeners
	 * are its only callers and need the swatches to be enabled.
	 */
	private void ChangeColorImageViews(int oldcolor, int newcolor) {
		
		if(oldcolor == newcolor){
			return;
		}
		
		//コントロールを更新
		switch (oldcolor){
		case 1:
			ImageView img_w = (ImageView) mMainView.findViewById(R.id.imageView_color_white);
			img_w.setImageResource(R.drawable.ic_color_white);
			break;
		case 2:
			ImageView img_r = (ImageView) mMainView.findViewById(R.id.imageView_color_red);
			img_r.setImageResource(R.drawable.ic_color_red);
			break;
		case 3:
			ImageView img_o = (ImageView) mMainView.findViewById(R.id.imageView_color_orange);
			img_o.setImageResource(R.drawable.ic_color_orange);
			break;
		case 4:
			ImageView img_y = (ImageView) mMainView.findViewById(R.id.imageView_color_yellow);
			img_y.setImageResource(R.drawable.ic_color_yellow);
			break;
		case 5:
			ImageView img_g = (ImageView) mMainView.findViewById(R.id.imageView_color_green);
			img_g.setImageResource(R.drawable.ic_color_green);
			break;
		case 6:
			ImageView img_b = (ImageView) mMainView.findViewById(R.id.imageView_color_blue);
			img_b.setImageResource(R.drawable.ic_color_blue);
			break;
		case 8:
			ImageView img_gy = (ImageView) mMainView.findViewById(R.id.imageView_color_gray);
			img_gy.setImageResource(R.drawable.ic_color_gray);
			break;
		default:
			ImageView img_bk = (ImageView) mMainView.findViewById(R.id.imageView_color_black);
			img_bk.setImageResource(R.drawable.ic_color_black);
		}
		switch (newcolor){
		case 1:
			ImageView img_w = (ImageView) mMainView.findViewById(R.id.imageView_color_white);
			img_w.setImageResource(R.drawable.ic_color_white_sel);
			break;
		case 2:
			ImageView img_r = (ImageView) mMainView.findViewById(R.id.imageView_color_red);
			img_r.setImageResource(R.drawable.ic_color_red_sel);
			break;
		case 3:
			ImageView img_o = (ImageView) mMainView.findViewById(R.id.imageView_color_orange);
			img_o.setImageResource(R.drawable.ic_color_orange_sel);
			break;
		case 4:
			ImageView img_y = (ImageView) mMainView.findViewById(R.id.imageView_color_yellow);
			img_y.setImageResource(R.drawable.ic_color_yellow_sel);
			break;
		case 5:
			ImageView img_g = (ImageView) mMainView.findViewById(R.id.imageView_color_green);
			img_g.setImageResource(R.drawable.ic_color_green_sel);
			break;
		case 6:
			ImageView img_b = (ImageView) mMainView.findViewById(R.id.imageView_color_blue);
			img_b.setImageResource(R.drawable.ic_color_blue_sel);
			break;
		case 8:
			ImageView img_gy = (ImageView) mMainView.findViewById(R.id.imageView_color_gray);
			img_gy.setImageResource(R.drawable.ic_color_gray_sel);
			break;
		default:
			ImageView img_bk = (ImageView) mMainView.findViewById(R.id.imageView_color_black);
			img_bk.setImageResource(R.drawable.ic_color_black_sel);
		}
	}

	/**
	 * Disabling the views also blocks their click listeners, so the colour cannot change while the
	 * name is hidden.
	 */
	private void EnableDisableColorImageViews(boolean enableflg) {
		ImageView img_w = (ImageView) mMainView.findViewById(R.id.imageView_color_white);
		img_w.setEnabled(enableflg);
		ImageView img_r = (ImageView) mMainView.findViewById(R.id.imageView_color_red);
		img_r.setEnabled(enableflg);
		ImageView img_o = (ImageView) mMainView.findViewById(R.id.imageView_color_orange);
		img_o.setEnabled(enableflg);
		ImageView img_y = (ImageView) mMainView.findViewById(R.id.imageView_color_yellow);
		img_y.setEnabled(enableflg);
		ImageView img_g = (ImageView) mMainView.findViewById(R.id.imageView_color_green);
		img_g.setEnabled(enableflg);
		ImageView img_b = (ImageView) mMainView.findViewById(R.id.imageView_color_blue);
		img_b.setEnabled(enableflg);
		ImageView img_gy = (ImageView) mMainView.findViewById(R.id.imageView_color_gray);
		img_gy.setEnabled(enableflg);
		ImageView img_bk = (ImageView) mMainView.findViewById(R.id.imageView_color_black);
		img_bk.setEnabled(enableflg);
	}

	/**
	 * Resets the views and fields to the cleared defaults after a clear broadcast without writing
	 * preferences. The setChecked calls below also trigger the checkbox listeners, so unchecking
	 * the enabled box is still refused when mbCantTurnOffDisplayMenu is set.
	 */
	private void ClearEditSettings() {
		//シーン名
		EditText scName = (EditText) mMainView.findViewById(R.id.sceneedit_scenename);
		mSceneEdit_SceneName = getString(R.string.txt_Define_SceneName_NoSettings);
		scName.setText(mSceneEdit_SceneName);

		//アイコン関係
		ImageView siImg = (ImageView) mMainView.findViewById(R.id.imageView_sceneicon);
		siImg.setImageResource(R.drawable.icon);
		mSceneEdit_SceneIconCode = R.drawable.icon;
		mSceneEdit_Bitmap = null;
		mSceneEdit_BitmapFormatCode = -1;

		ImageView siImgNotify = (ImageView) mMainView.findViewById(R.id.imageView_notify_icon);
		// The notification icon is derived from code -3 rather than from the new main icon code.
		int newSmallIconCode = SceneSwitchLib.getNearSmallIconCode(mContext, -3, mSceneEdit_SceneNo);
		mSceneEdit_SmallIconCode = newSmallIconCode;
		siImgNotify.setImageResource(SceneSwitchLib.getSmallIconIdFromSmallIconCode(newSmallIconCode));

		mSceneEdit_IconPackVol = 0;
		mSceneEdit_IconPackIconNo = 0;

		//有効無効
		CheckBox enControl = (CheckBox) mMainView.findViewById(R.id.checkBox_enablescene);
		enControl.setChecked(false);
		//メニューに名前を表示
		mSceneEdit_ColorCode = 0;
		CheckBox dnControl = (CheckBox) mMainView.findViewById(R.id.checkBox_displayname);
		dnControl.setChecked(true);
		//イメージを有効化
		EnableDisableColorImageViews(true);
		setColorImageSrc(mSceneEdit_ColorCode, true);
		//壁紙関係
		CheckBox wpControl = (CheckBox) mMainView.findViewById(R.id.checkBox_changewallpaper);
		// Unchecking runs the wallpaper listener, which sets mSceneEdit_ChangeWallpaper to 0.
		wpControl.setChecked(false);
		ImageView wpimg = (ImageView)mMainView.findViewById(R.id.imageView_wallpaper);
		wpimg.setImageResource(R.drawable.ic_nowallpaper);
		mWallpaper_Path = "";
	}

	/**
	 * The clear event resets the editor. The save order checks the trimmed name: an empty name
	 * gets a WRONGSCENENAME reply, otherwise SaveSceneState runs on a new thread. Its RETURN_VIEW
	 * reply carries the error text, which is null on success. The replies are limited to this
	 * app's package.
	 */
	final private BroadcastReceiver SceneEditEventReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED".equals(intent.getAction())){
				ClearEditSettings();
			} else if("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT".equals(intent.getAction())){
				String scenenameInEdit = GetSceneNameInEditText();
				if(!scenenameInEdit.equalsIgnoreCase("")){
					Thread thread = new Thread(new Runnable(){
						@Override
						public void run() {
							String error = SaveSceneState(mSceneEdit_SceneNo);
							Intent intent = new Intent();
							intent.setPackage(mContext.getPackageName());
							intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_VIEW");
							intent.putExtra("PARAM_SAVEORDER_ERRORMESSAGE", error);
							mContext.sendBroadcast(intent);
						}
					});
					thread.start();
				}else{
					//入力されたシーン名が適切でありません
					Intent retIntent = new Intent();
					retIntent.setPackage(mContext.getPackageName());
					retIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_WRONGSCENENAME");
					mContext.sendBroadcast(retIntent);
				}
			}
		}
	};
			
	/**
	 * Clamps the scene number into 0..mScene_Max-1, so -1 reads slot 0 and 12 with a maximum of 10
	 * reads slot 9. It then decodes image_N.jpg from internal files and returns null when the file
	 * is missing or cannot be decoded.
	 */
	private synchronized Bitmap LoadLocalBitmapFromFile(Context context, int SceneNo){

		int rawScn;
		if(SceneNo < 0){
			rawScn = 0;
		}else if(SceneNo >= mScene_Max){
			rawScn = mScene_Max - 1;
		}else{
			rawScn = SceneNo;
		}
		String loadPath = "";
		String bmpname = "image_" + Integer.toString(rawScn) + ".jpg";
		loadPath = context.getFilesDir().getPath();
		if(loadPath.endsWith("/")){
			loadPath += bmpname;
		}else{
			loadPath += ("/" + bmpname);
		}
		Bitmap ret_bmp = BitmapFactory.decodeFile(loadPath);
		if(ret_bmp == null){
			return null;
		}

		return ret_bmp;
	}

	/**
	 * Bound to the main looper, so toasts appear on the UI thread whatever thread posted the
	 * message. Nothing is shown while the screen is off, and a new message cancels the toast still
	 * showing.
	 */
	private final Handler EditToastMsghandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if(!SceneSwitchLib.IsScreenOn(mContext)){
				//Screen offの時は表示しない
				return true;
			}

			if (mEditToast != null) {
				mEditToast.cancel();
			}
			if(msg != null){
				Bundle data = msg.getData();
				String errormsg = data.getString("errormsg");
				mEditToast = Toast.makeText(mContext, errormsg, mEditToastLength);
				mEditToast.show();
			}
			return true;
		}
	});
	
	/**
	 * The duration goes into a shared field rather than into the message, so a second call made
	 * before the first is handled also changes the first toast's duration.
	 */
	private void EditShowMessage(String errormsg, int length){
		Message msgObj = new Message();
		Bundle msgData = new Bundle();
		msgData.putString("errormsg", errormsg);
		msgObj.setData(msgData);
		mEditToastLength = length;
		EditToastMsghandler.sendMessage(msgObj);
	}

	/**
	 * Broadcast limited to this app's package; it is sent at the end of onCreateView and on the
	 * invalid-scene path in onCreate.
	 */
	private void SendFinishWaitSpinnerIntent(){
		//待機スピナーを消す
		Intent intent = new Intent();
		intent.setPackage(mContext.getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(intent);
	}

}
