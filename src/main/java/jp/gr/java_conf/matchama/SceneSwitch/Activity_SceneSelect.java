/*
 * Shows a popup list of scenes centered over this activity's layout, plus a four-button overlay
 * strip at the right edge of the screen. In selection mode, tapping a scene broadcasts its number
 * to the service. In edit mode, tapping a scene opens the scene editor, and the returned result
 * replaces that row of the popup. mSelectOrSetting picks the mode, which decides the scenes, label
 * prefixes and colors shown. mbDontCloseActivity and mbEditCurrentSceneAndBright decide whether a
 * popup dismiss finishes the activity. The popup and overlay are built once the window is attached
 * and rebuilt in onResume; onPause dismisses the popup and removes the overlay, and the activity
 * can appear over the lock screen.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

public class Activity_SceneSelect extends AppCompatActivity {
	/**
	 * Set to this in onCreate and used by the listeners and helpers, which run after that point.
	 */
	private Context mContext = null;

	private View mRootContainer;
	/**
	 * Null until createPopupMenu succeeds; set back to null on a mode switch and in onDestroy so
	 * the next open builds it again.
	 */
	private ScenePopup mPopupMenu;
	/**
	 * Position equals scene number only in edit mode, where every scene from 0 to mScene_Max - 1
	 * is added; in selection mode disabled scenes are skipped.
	 */
	private List<ScenePopup.MenuItem> mPopupMenuItems;
	/**
	 * Width handed to ScenePopup, computed by getPopupWidthFromCode from the stored width code in
	 * onStart and after the option screen returns.
	 */
	private int mPopupWidth;
	/**
	 * Offsets from the screen center where the popup is shown; both come from 0 dip, so they are 0
	 * pixels.
	 */
	private int mPixelX;
	private int mPixelY;
	private final int DEF_POPUPMENU_X = 0;
	private final int DEF_POPUPMENU_Y = 0;
	/**
	 * Subtracted after the ratio is applied in getPopupWidthFromCode.
	 */
	private final int DEF_POPUPMENU_WIDTHOFFSET = 5;

	/**
	 * These four ids name the options menu items; SETTING and SELECTION also serve as the two
	 * values of mSelectOrSetting.
	 */
	private final int DEF_MENU_ID_SETTING = 1;
	private final int DEF_MENU_ID_SELECTION = 2;
	private final int DEF_MENU_ID_OPTION = 3;
	private final int DEF_MENU_ID_SCHEDULE = 4;

	/**
	 * Current mode; starts in selection, and only ChangeSceneEditPopupMenu and
	 * ChangeSceneSelectPopupMenu change it.
	 */
	private int mSelectOrSetting = DEF_MENU_ID_SELECTION;
	/**
	 * True while a child activity is open or popups are being swapped, so the dismiss listener
	 * keeps the activity alive; each result callback clears it.
	 */
	private boolean mbDontCloseActivity = false;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow, always read and written under
	 * mbAttchedWindowObjectLock; onResume reopens the popup only while it is true.
	 */
	public boolean mbAttachedWindow = false;
	private Object mbAttchedWindowObjectLock = new Object();
	/**
	 * Number of scene slots scanned by createMenuItems; onCreate sets it to 30 or 10 depending on
	 * VersionsLib.isProVersion.
	 */
	private int mScene_Max = 10;
	private View mFloatingMenuButton = null;
	private WindowManager.LayoutParams mFloatingMenuButtonLayoutParam = null;
	/**
	 * Pixel bounds of the overlay, refreshed each time MoveAndShowFloatingMenuButton places it.
	 */
	private Rect mFloatingMenuButtonRect = new Rect();
	/**
	 * Shared by all four overlay touch listeners: set on press, cleared on release, cancel or when
	 * the finger leaves the image, so an action fires only on a release inside it.
	 */
	private boolean mFloationMenuButtonPushed = false;
	/**
	 * Overlay size in dip, converted to pixels when the overlay is placed.
	 */
	private int DEF_FLOATINGMENUBUTTON_WIDTH = 36;
	private int DEF_FLOATINGMENUBUTTON_HEIGHT = 144;
	/**
	 * Set when the editor returns for the current scene with a brightness code; the next popup
	 * dismiss is then consumed without finishing the activity.
	 */
	private boolean mbEditCurrentSceneAndBright = false;


	/**
	 * Spinner shown before each child activity launch and dismissed when the
	 * EVENT_FINISH_WAITSPINNER broadcast arrives.
	 */
	private ProgressFragment mWaitProgressDialog = null;

	// ポップアップを表示しているSelf Activityを消す
	private PopupWindow2.OnDismissListener mOnPopupDismissListner = new PopupWindow2.OnDismissListener() {
		// The edit flag is checked first and cleared, so it skips exactly one dismiss; after that,
		// mbDontCloseActivity decides.
		@Override
		public void onDismiss() {
			// 編集画面表示で現在のシーンに設定する前に消えないようにする
			if (mbEditCurrentSceneAndBright == true) {
				mbEditCurrentSceneAndBright = false;
				return;
			}
			// 編集画面の場合は選択されたメニュー項目アクション後に自動的にキャンセルされてしまうので、それを判別するフラグを導入
			if (mbDontCloseActivity == false) {
				finish();
			}
		}
	};

	// ポップアップからシーン選択
	private ScenePopup.OnPopupSelectionListener mOnPopupSelectionListener = new ScenePopup.OnPopupSelectionListener() {
		// id carries the scene number set in createMenuItems; positon may differ from it in
		// selection mode, where disabled scenes are skipped.
		@Override public void onSelection (int positon, long id) {
			int sceneNo = (int)id;
			Intent intent;

			switch(mSelectOrSetting) {
				case DEF_MENU_ID_SETTING:
					String sceneName = SceneSwitchLib.GetSceneName(mContext, sceneNo);
					StartSceneEditActivity(sceneNo, sceneName);
					break;

				case DEF_MENU_ID_SELECTION:
					// シーンNoをサービスへ送信
					intent = new Intent();
					// Trigger 3 marks a pick from this popup; the rebroadcast after editing the
					// current scene uses 5 instead.
					intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
					intent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", sceneNo);
					intent.putExtra("PARAM_SCENESELECT_TRIGGER", 3);
					sendBroadcast(intent);

					// 行儀はよくないけど、直前のActivityをすぐに閉じる
					mPopupMenu.dismiss();
					break;
				default:
					break;
			}
		}
		// Long press offers a shortcut in both modes; any other mode value returns without a
		// dialog.
		@Override public void onLongSelection (int positon, long id) {
			final int iSceneNo = (int)id;
			switch(mSelectOrSetting) {
				case DEF_MENU_ID_SETTING:
				case DEF_MENU_ID_SELECTION:
					break;
				default:
					return;
			}

			String sceneName = SceneSwitchLib.GetSceneName(mContext, iSceneNo);
			String title = mContext.getString(R.string.txt_Dialog_CreateShortcut_Title);
			String msg = mContext.getString(R.string.txt_Dialog_CreateShortcut_Message) + "\n\n" + sceneName + "\n";
			String okbtn = mContext.getString(R.string.txt_Ok);
			String cancel = mContext.getString(R.string.txt_Cancel);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
			alertDialogBuilder.setIcon(R.drawable.ic_dialog_shortcut);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ショートカット作成
					CreateSceneSwitchShortCut(mContext, iSceneNo);

					// サービスを開始
					Intent serviceIntent = new Intent(mContext, SceneSwitchService.class);
					// After the shortcut is requested, the service is started with trigger 5; on
					// Android O and later a background start must use startForegroundService.
					serviceIntent.putExtra("ServiceTrigger", 5);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						mContext.startForegroundService(serviceIntent);
					} else {
						mContext.startService(serviceIntent);
					}

				}
			});
			alertDialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			// The dialog gets the same overlay window type as the floating buttons; getWindow is
			// null-checked before the type is set.
			Window window = alertDialog.getWindow();
			if (window != null) {
				window.setType(GetOverlayType());
			}
			alertDialog.show();
		}


	};

	// シーン編集の結果を戻す
	ActivityResultLauncher<Intent> LauncherSceneEditActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Cleared first so a stale flag never survives; it may be set again further
					// down for the current scene.
					mbEditCurrentSceneAndBright = false;
					if(result.getResultCode() == Activity.RESULT_OK){
						Intent data = result.getData();
						String name = data.getStringExtra("selected_scenename");
						// Defaults when an extra is missing: -1 for scene and brightness, -3 for
						// the icon code, matching the icon default in createMenuItems.
						int sceneNo = data.getIntExtra("selected_sceneno", -1);
						int iconCode = data.getIntExtra("selected_sceneiconcode", -3);
						int brightCode = data.getIntExtra("PARAM_BRIGHTNESS_CODE", -1);

						ScenePopup.MenuItem item = new ScenePopup.MenuItem();
						item.id = sceneNo;
						item.icon = SceneSwitchLib.getIconIdFromIconCode(mContext, iconCode);
						// The editor is only reachable in edit mode, so the label always gets the
						// 1-based prefix: scene 0 becomes "[1] ".
						item.sceneno = "[" + Integer.toString(sceneNo + 1) + "] ";
						item.title = name;

						Bitmap bmp = null;
						// Icon code -2 takes the bitmap carried in the intent; -4 loads it from
						// the icon pack; any other code leaves bmp null and relies on item.icon.
						if (iconCode == -2) {
							bmp = SceneSwitchLib.GetIntentBmp(data, "bitmap_data");
							SceneBitmapLib.LoadLocalBitmap(Activity_SceneSelect.this.mContext, sceneNo, true);
						} else if (iconCode == -4) {
							int vol = data.getIntExtra("selected_iconpack_vol", 0);
							int iconno = data.getIntExtra("selected_iconpack_iconno", 0);
							bmp = SceneBitmapLib.getBitmapOfIconPack(mContext, vol, iconno);
						}

						item.bitmap = bmp;

						// Rebuilds the popup when it was dropped, for example by onDestroy, before
						// the row is replaced.
						if ((mPopupMenu == null) || (mPopupMenuItems == null)) {
							createPopupMenu(mContext);
						}

						// ポップアップメニューの再描画
						try {
							mPopupMenuItems.set(sceneNo, item);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						mPopupMenu.updatePopupMenuItems(mPopupMenuItems);
						mPopupMenu.update();

						// LoadCurrentSelectedScene returns -1 when nothing is stored, so no scene
						// number matches it and the else branch runs.
						if (sceneNo == Activity_SceneSelect.this.LoadCurrentSelectedScene()) {
							Intent intent = new Intent();
							intent.setPackage(getPackageName());
							intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
							intent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", sceneNo);
							intent.putExtra("PARAM_SCENESELECT_TRIGGER", 5);
							sendBroadcast(intent);

							// A brightness code other than -1 means the service will likely change
							// the screen, and the flag keeps the next popup dismiss from finishing
							// the activity.
							if (brightCode != -1) {
								mbEditCurrentSceneAndBright = true;
							}
						} else {
							// For any other scene, only a setting-changed event is sent, with -1
							// as its value.
							SendSettingChangeEvent(getApplicationContext(), "key_directaction_notify_sceneno_", -1);
						}
					}
					// Cleared whatever the result code, so later dismisses finish the activity
					// again.
					mbDontCloseActivity = false;
				}
			});

	// オプション画面の結果を戻す
	ActivityResultLauncher<Intent> LauncherOptionActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if(result.getResultCode() == Activity.RESULT_OK){
						int textsizecode;
						int textstylecode;
						int bgcolorcode_select;
						int bgcolorcode_edit;
						int textcolorcode;
						int popupwidthcode;
						int texteffectcode;

						// Same keys and defaults as createPopupMenu, so the re-themed popup
						// matches a freshly built one.
						SharedPreferences pref = Activity_SceneSelect.this.getSharedPreferences("SceneSwitch_Pref", 0);
						textsizecode = pref.getInt("key_popup_textsize_code", 2);
						textstylecode = pref.getInt("key_popup_textstyle_code", 0);
						bgcolorcode_select = pref.getInt("key_popup_bgcolor_select", 0);
						bgcolorcode_edit = pref.getInt("key_popup_bgcolor_edit", 6);
						popupwidthcode = pref.getInt("key_popup_popupwidth_code", 3);
						texteffectcode = pref.getInt("key_popup_texteffect_code", 0);

						// ポップアップメニュー再表示
						if ((mPopupMenu == null) || (mPopupMenuItems == null)) {
							createPopupMenu(mContext);
						}
						// The width code may have changed on the option screen, so the width is
						// recomputed and pushed to the live popup.
						Activity_SceneSelect.this.mPopupWidth = getPopupWidthFromCode(popupwidthcode);
						mPopupMenu.updatePopupMenuWidth(Activity_SceneSelect.this.mPopupWidth);

						Drawable bgdrawable;
						int textcolor;
						// Text color and background come from the selection keys or the edit keys
						// according to the current mode.
						if (mSelectOrSetting == DEF_MENU_ID_SELECTION) {
							textcolor = pref.getInt("key_popup_textcolor_select", 1);
							bgdrawable = getPopupBgDrawable(bgcolorcode_select);
						} else {
							textcolor = pref.getInt("key_popup_textcolor_edit", 1);
							bgdrawable = getPopupBgDrawable(bgcolorcode_edit);
						}
						mPopupMenu.setBackgroundDrawable(bgdrawable);
						mPopupMenu.updatePopupMenuParams(textsizecode, textstylecode, textcolor, texteffectcode);

						mPopupMenu.update();
					}
					mbDontCloseActivity = false;
				}
			});

	// スケジュール画面の結果を戻す
	ActivityResultLauncher<Intent> LauncherScheduleActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					int resultCode = result.getResultCode();
					// The schedule screen returns nothing that is used; only the close guard is
					// cleared.
					mbDontCloseActivity = false;
				}
			});

	private BroadcastReceiver SceneSwitchSelectEventReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			// The spinner is closed when this action arrives; any other action is ignored.
			if ("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(intent.getAction()) == true) {
				SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order: scene count, lock-screen flags, spinner, receiver, then the overlay, which is
		// added hidden (GONE) until MoveAndShowFloatingMenuButton places it.
		super.onCreate(savedInstanceState);
		mContext = this;

		if (VersionsLib.isProVersion(this)) {
			mScene_Max = 30;
		} else {
			mScene_Max = 10;
		}

		SetShowWhenLockedAndDismissKeyGuard();

		mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);

		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		// Registered here and unregistered in onDestroy, so the pair spans the whole activity
		// lifetime.
		registerReceiver(SceneSwitchSelectEventReceiver, filter);

		// Floating Menu ボタン作成
		CreateFloatingMenuButton(mContext);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registerReceiver in onCreate.
		unregisterReceiver(SceneSwitchSelectEventReceiver);

		mPopupMenu = null;
		if (mFloatingMenuButton != null) {
			mFloatingMenuButton = null;
		}

		// Undoes SetShowWhenLockedAndDismissKeyGuard from onCreate.
		ClearShowWhenLockedAndDismissKeyGuard();
	}

	@Override
	protected void onPause() {
		//下のActivityが起動する時に呼ばれる
		if (mPopupMenu != null) {
			// While a Start method has set mbDontCloseActivity, this dismiss does not finish the
			// activity; in other cases the dismiss listener finishes it.
			if (mPopupMenu.isShowing() == true) {
				mPopupMenu.dismiss();
			}
		}

		// The overlay window is removed and the field nulled, so onResume or onAttachedToWindow
		// must build a new one.
		if (mFloatingMenuButton != null) {
			mFloatingMenuButton.setVisibility(View.GONE);

			WindowManager windowmgr = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (windowmgr != null) {
				windowmgr.removeView(mFloatingMenuButton);
			}
			mFloatingMenuButton =null;
		}

		if (mWaitProgressDialog != null) {
			if (mWaitProgressDialog.isShowing() == true) {
				// Gives the spinner time to be dismissed before the activity pauses.
				SceneSwitchLib.WaitForAWhileForWaitDialog();
			}
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		synchronized (this.mbAttchedWindowObjectLock) {
			// On the first launch the window is not yet attached, so onAttachedToWindow opens the
			// popup; this branch handles resumes after that.
			if (this.mbAttachedWindow == true) {
				// Posting to the root view delays the work until the view's message queue runs.
				// mRootContainer is set in onStart, which always precedes onResume.
				mRootContainer.post(new Runnable() {
					public void run() {
						openPopupMenu();
						if (Activity_SceneSelect.this.mFloatingMenuButton == null) {
							Activity_SceneSelect.this.CreateFloatingMenuButton(mContext);
						}
						Activity_SceneSelect.this.MoveAndShowFloatingMenuButton(mContext);
					}
				});
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The layout is inflated again on every start, so mRootContainer always points to the
		// current content view.
		View layout = View.inflate(this, R.layout.layout_sceneselect, null);
		setContentView(layout);
		mRootContainer = layout;

		// DEF_POPUPMENU_X and DEF_POPUPMENU_Y are 0, so both pixel offsets are 0.
		mPixelX = AndroidDisplayUtil.dipToPixel(this, DEF_POPUPMENU_X);
		mPixelY = AndroidDisplayUtil.dipToPixel(this, DEF_POPUPMENU_Y);

		SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", 0);
		// Code 3 is the default and maps to a 0.75 ratio.
		int popupwidthcode = pref.getInt("key_popup_popupwidth_code", 3);
		mPopupWidth = getPopupWidthFromCode(popupwidthcode);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (this.mbAttchedWindowObjectLock) {
			// The flag check makes the first attach open the popup once; later reopens go through
			// onResume.
			if (this.mbAttachedWindow == false) {
				openPopupMenu();
				this.mbAttachedWindow = true;

				// Floating Menu ボタン作成
				if (mFloatingMenuButton == null) {
					CreateFloatingMenuButton(mContext);
				}

				MoveAndShowFloatingMenuButton(mContext);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		synchronized (this.mbAttchedWindowObjectLock) {
			// Cleared under the same lock that onResume and onAttachedToWindow use.
			this.mbAttachedWindow = false;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids are the DEF_MENU_ID constants, which onOptionsItemSelected switches on.
		menu.add(Menu.NONE, DEF_MENU_ID_SETTING, Menu.NONE, this.getString(R.string.txt_Optionmenu_Settings)).setIcon(R.drawable.ic_menu_sceneedit);
		menu.add(Menu.NONE, DEF_MENU_ID_SELECTION, Menu.NONE, this.getString(R.string.txt_Optionmenu_Selection)).setIcon(R.drawable.ic_menu_sceneselect);
		menu.add(Menu.NONE, DEF_MENU_ID_OPTION, Menu.NONE, this.getString(R.string.txt_Optionmenu_Option)).setIcon(R.drawable.ic_menu_option);
		menu.add(Menu.NONE, DEF_MENU_ID_SCHEDULE, Menu.NONE, this.getString(R.string.txt_Optionmenu_TimerSchedule)).setIcon(R.drawable.ic_menu_timerschedule);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// All four items are always visible, in either mode.
		MenuItem item = menu.findItem(DEF_MENU_ID_SETTING);
		item.setVisible(true);
		item = menu.findItem(DEF_MENU_ID_SELECTION);
		item.setVisible(true);
		item = menu.findItem(DEF_MENU_ID_OPTION);
		item.setVisible(true);
		item = menu.findItem(DEF_MENU_ID_SCHEDULE);
		item.setVisible(true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case DEF_MENU_ID_SETTING:
				// Switching to edit mode rebuilds the popup with every scene; switching to
				// selection mode shows only enabled scenes.
				ChangeSceneEditPopupMenu();
				break;

			case DEF_MENU_ID_SELECTION:
				ChangeSceneSelectPopupMenu();
				break;

			case DEF_MENU_ID_OPTION:
				StartOptionActivity();
				break;

			case DEF_MENU_ID_SCHEDULE:
				StartScheduleActivity();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void SetShowWhenLockedAndDismissKeyGuard() {
		// From Android O_MR1 (API 27) the activity methods are used; older versions fall back to
		// the window flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			SetShowWhenLockedAndDismissKeyGuard_OverOMR1();
		} else {
			SetShowWhenLockedAndDismissKeyGuard_UnderOMR1();
		}
	}

	@RequiresApi(Build.VERSION_CODES.O_MR1)
	private void SetShowWhenLockedAndDismissKeyGuard_OverOMR1() {
		setShowWhenLocked(true);
		setTurnScreenOn(true);

		KeyguardManager keyguardmgr = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// Asks the system to dismiss the keyguard, passing no callback.
		keyguardmgr.requestDismissKeyguard(this, null);
	}

	private void SetShowWhenLockedAndDismissKeyGuard_UnderOMR1() {
		Window window = this.getWindow();
		if (window != null) {
			//ロック画面において表示設定＆次画面に推移を設定
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}

	/**
	 * Mirrors SetShowWhenLockedAndDismissKeyGuard with the same API split.
	 */
	private void ClearShowWhenLockedAndDismissKeyGuard() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			ClearShowWhenLockedAndDismissKeyGuard_OverOMR1();
		} else {
			ClearShowWhenLockedAndDismissKeyGuard_UnderOMR1();
		}
	}

	@RequiresApi(Build.VERSION_CODES.O_MR1)
	private void ClearShowWhenLockedAndDismissKeyGuard_OverOMR1() {
		setShowWhenLocked(false);
		setTurnScreenOn(false);
	}

	private void ClearShowWhenLockedAndDismissKeyGuard_UnderOMR1() {
		Window window = this.getWindow();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}

	/**
	 * Codes 1, 2, 4 and 5 map to ratios 0.5, 0.625, 0.875 and 1.0; 3 and any unknown code map to
	 * 0.75. Example: a 1080 × 1920 display at density 3 has a short side of 360 dip, so code 3
	 * gives 360 × 0.75 − 5 = 265.
	 */
	private int getPopupWidthFromCode(int popupwidthcode) {
		// 画面短辺に対するポップアップ幅の比率
		float ratio;
		switch (popupwidthcode) {
			case 1:
				ratio = 0.5f;
				break;
			case 2:
				ratio = 0.625f;
				break;
			case 4:
				ratio = 0.875f;
				break;
			case 5:
				ratio = 1.0f;
				break;
			default:
				ratio = 0.75f;
				break;
		}

		// Only the null test uses windowmgr; the size itself comes from GetDefaultDisplaySize.
		WindowManager windowmgr = (WindowManager)getSystemService(WINDOW_SERVICE);
		if (windowmgr != null) {
			Point point = SceneSwitchLib.GetDefaultDisplaySize(mContext);
			int min = Math.min(point.x, point.y);
			return (int) (AndroidDisplayUtil.pixelToDip(this, min) * ratio - DEF_POPUPMENU_WIDTHOFFSET);
		} else {
			// With no window manager, 480 dip is assumed for the short side: code 3 gives 480 ×
			// 0.75 − 5 = 355.
			return (int)(480 * ratio - DEF_POPUPMENU_WIDTHOFFSET);
		}
	}

	private void openPopupMenu() {
		SharedPreferences pref = getSharedPreferences("SceneSwitch_Pref", 0);
		int bgcolorcode_select = pref.getInt("key_popup_bgcolor_select", 0);
		int bgcolorcode_edit = pref.getInt("key_popup_bgcolor_edit", 6);
		Drawable bgdrawable;

		// A new popup is built fully; an existing one is dismissed, and only its background is
		// refreshed, while its items, width and text settings stay as built.
		if (this.mPopupMenu == null) {
			createPopupMenu(mContext);

		} else {
			mPopupMenu.dismiss();
			bgdrawable = (mSelectOrSetting == DEF_MENU_ID_SELECTION) ? getPopupBgDrawable(bgcolorcode_select) : getPopupBgDrawable(bgcolorcode_edit);
			if (mPopupMenu != null) {
				mPopupMenu.setBackgroundDrawable(bgdrawable);
			}
		}

		// Still null when createPopupMenu found no scenes and finished the activity, so nothing is
		// shown then.
		if (mPopupMenu != null) {
			mPopupMenu.showAtLocation(ViewAlign.centerCenter(), this.mPixelX, this.mPixelY);
		}
	}

	private void createPopupMenu(Context context) {
		int textsizecode;
		int textstylecode;
		int bgcolorcode_select;
		int bgcolorcode_edit;
		int texteffectcode;
		Drawable bgdrawable;
		int textcolor;

		SharedPreferences pref = context.getSharedPreferences("SceneSwitch_Pref", 0);
		textsizecode = pref.getInt("key_popup_textsize_code", 2);
		textstylecode = pref.getInt("key_popup_textstyle_code", 0);
		bgcolorcode_select = pref.getInt("key_popup_bgcolor_select", 0);
		bgcolorcode_edit = pref.getInt("key_popup_bgcolor_edit", 6);

		// Text color follows the mode; both keys default to 1.
		textcolor = (mSelectOrSetting == DEF_MENU_ID_SELECTION) ? pref.getInt("key_popup_textcolor_select", 1)
				: pref.getInt("key_popup_textcolor_edit", 1);

		texteffectcode = pref.getInt("key_popup_texteffect_code", 0);

		mPopupMenuItems = createMenuItems();
		// An empty list, such as selection mode with no scene enabled, finishes the activity and
		// leaves mPopupMenu unassigned.
		if (mPopupMenuItems.size() <= 0) {
			finish();
			return;
		}

		mPopupMenu = new ScenePopup(mRootContainer, this.mPopupWidth, mPopupMenuItems, textsizecode, textstylecode, textcolor, texteffectcode);
		// Both listeners are attached on every build, since mode switches replace the ScenePopup
		// instance.
		mPopupMenu.setOnDismissListener(mOnPopupDismissListner);
		mPopupMenu.setOnPopupSelectionListener(mOnPopupSelectionListener);

		bgdrawable = (mSelectOrSetting == DEF_MENU_ID_SELECTION) ? getPopupBgDrawable(bgcolorcode_select) : getPopupBgDrawable(bgcolorcode_edit);
		if (mPopupMenu != null) {
			mPopupMenu.setBackgroundDrawable(bgdrawable);
		}
	}

	/**
	 * Codes 1 to 7 pick a colored drawable; 0 and any unknown code pick the dark one.
	 */
	Drawable getPopupBgDrawable (int bgcolorcode) {
		Drawable drawable;

		switch(bgcolorcode) {
			case 1:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_bright, null);
				break;
			case 2:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_red, null);
				break;
			case 3:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_orange, null);
				break;
			case 4:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_yellow, null);
				break;
			case 5:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_green, null);
				break;
			case 6:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_blue, null);
				break;
			case 7:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_purple, null);
				break;
			default:
			case 0:
				drawable =
						ResourcesCompat.getDrawable(getResources(), R.drawable.popup_full_dark, null);
				break;
		}
		return drawable;
	}

	/**
	 * Scans slots 0 to mScene_Max - 1. In selection mode, a scene is skipped unless
	 * key_sceneenabled_i is nonzero, with 0 as the default. Example: with 10 slots and only scenes
	 * 2 and 5 enabled, selection mode lists two items with ids 2 and 5, while edit mode lists all
	 * ten, labeled "[1] " to "[10] ".
	 */
	private List<ScenePopup.MenuItem> createMenuItems() {
		List<ScenePopup.MenuItem> items;

		items = new ArrayList<ScenePopup.MenuItem>();
		int iSceneIconCode = -3;

		SharedPreferences pref = this.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		Bitmap bitmap = null;
		ScenePopup.MenuItem item = null;
		String scenestr = "";
		for (int i = 0; i < mScene_Max; i++) {
			if (this.mSelectOrSetting == DEF_MENU_ID_SELECTION) {
				int bEnabled = pref.getInt("key_sceneenabled_" + Integer.toString(i), 0);
				if (bEnabled == 0) {
					continue;
				}
			}

			String name = SceneSwitchLib.GetSceneName(mContext, i);
			// -3 is the default icon code, which uses item.icon with no bitmap.
			iSceneIconCode = pref.getInt("key_sceneiconcode_" + Integer.toString(i), -3);
			if (iSceneIconCode == -2) {
				bitmap = SceneBitmapLib.LoadLocalBitmap(this, i, false);
			} else if (iSceneIconCode == -4) {
				int vol = pref.getInt("key_iconpack_vol_" + Integer.toString(i), 0);
				int iconno = pref.getInt("key_iconpack_iconno_" + Integer.toString(i), 0);
				bitmap = SceneBitmapLib.getBitmapOfIconPack(this, vol, iconno);
			} else {
				bitmap = null;
			}
			// Only edit mode shows the 1-based number prefix; selection mode shows the name alone.
			if (mSelectOrSetting == DEF_MENU_ID_SETTING) {
				scenestr = "[" + Integer.toString(i + 1) + "] ";
			} else {
				scenestr = "";
			}
			item = new ScenePopup.MenuItem();
			item.id = i;
			item.icon = SceneSwitchLib.getIconIdFromIconCode(mContext, iSceneIconCode);
			item.sceneno = scenestr;
			item.title = name;
			item.bitmap = bitmap;

			items.add(item);
		}
		return items;
	}

	private int GetOverlayType() {
		// TYPE_APPLICATION_OVERLAY is the overlay type from Android O onward; older versions use
		// TYPE_SYSTEM_ERROR.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? GetOverlayType_OverO(): GetOverlayType_UnderO();
	}

	@RequiresApi(Build.VERSION_CODES.O)
	private int GetOverlayType_OverO() {
		return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
	}

	private int GetOverlayType_UnderO() {
		return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	}

	/**
	 * The shortcut launches Activity_ShortCut in this package with the scene number as an extra.
	 * Android O and later pins it through ShortcutManager; older launchers get the
	 * INSTALL_SHORTCUT broadcast.
	 */
	void CreateSceneSwitchShortCut(Context context, int sceneNo) {
		String _ScName = SceneSwitchLib.GetSceneName(context, sceneNo);
		Bitmap _ScBmp = SceneSwitchLib.getSceneShortCutImage(context, sceneNo);

		Intent shortcutIntent =  new Intent(Intent.ACTION_MAIN);
		String packagename = getPackageName();
		shortcutIntent.setClassName(packagename, packagename + ".Activity_ShortCut");
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", sceneNo);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CreateSceneShortCutOnOreo(context, sceneNo, _ScName, _ScBmp, shortcutIntent);
		} else {
			Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, _ScName);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, _ScBmp);
			sendBroadcast(intent);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void CreateSceneShortCutOnOreo(Context context, int sceneNo, String ShortCutName, Bitmap bmp, Intent shortcutIntent) {
		ShortcutManager sm = this.getSystemService(ShortcutManager.class);
		if (sm != null) {

			// The id joins the app name and the scene number, so each scene always maps to the
			// same id: scene 4 yields app_name + "_4".
			ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, getString(R.string.app_name) + "_" + Integer.toString(sceneNo))
					.setShortLabel(ShortCutName)
					.setLongLabel(ShortCutName)
					.setIcon(Icon.createWithBitmap(bmp))
					.setIntent(shortcutIntent)
					.build();

			// Only requests the pin and passes no callback for the result.
			sm.requestPinShortcut(shortcutInfo, null);
		}
	}

	void StartSceneEditActivity(int sceneNo, String sceneName) {
		// The spinner is shown before the launch and closed by the EVENT_FINISH_WAITSPINNER
		// broadcast.
		SceneSwitchLib.ShowSpinnerDialog(this, mWaitProgressDialog);

		Intent intent = new Intent(getApplicationContext(), Activity_SceneEdit.class);
		intent.putExtra("selected_scenename", sceneName);
		intent.putExtra("selected_sceneno", sceneNo);
		// Must be set before launch, because onPause dismisses the popup as the editor opens, and
		// the flag keeps that dismiss from finishing this activity.
		this.mbDontCloseActivity = true;
		LauncherSceneEditActivity.launch(intent);
	}

	private void SendSettingChangeEvent(Context context, String keyname, int value) {
		Intent intent = new Intent();
		// Restricted to this package, like the rebroadcast in the edit result callback.
		intent.setPackage(getPackageName());
		intent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CHANGED");
		intent.putExtra("PARAM_SETTING_NAME", keyname);
		intent.putExtra("PARAM_EXTRAINFO_INT", value);
		sendBroadcast(intent);
	}

	void StartOptionActivity() {
		SceneSwitchLib.ShowSpinnerDialog(this, mWaitProgressDialog);

		Intent intent = new Intent(getApplicationContext(), Activity_SceneSwitchOption.class);
		// Same close guard as StartSceneEditActivity; LauncherOptionActivity clears it.
		this.mbDontCloseActivity = true;
		LauncherOptionActivity.launch(intent);
	}

	void StartScheduleActivity() {
		SceneSwitchLib.ShowSpinnerDialog(this, mWaitProgressDialog);

		Intent intent = new Intent(getApplicationContext(), Activity_TimerScheduleList.class);
		// Same close guard; LauncherScheduleActivity clears it.
		this.mbDontCloseActivity = true;
		LauncherScheduleActivity.launch(intent);
	}

	private void ChangeSceneEditPopupMenu() {
		// Does nothing when edit mode is already active. When no popup exists, only the mode
		// changes, and the next openPopupMenu builds the edit list.
		if (this.mSelectOrSetting != DEF_MENU_ID_SETTING) {
			this.mSelectOrSetting = DEF_MENU_ID_SETTING;
			if (this.mPopupMenu != null) {
				// The flag is held only for this dismiss so the listener keeps the activity alive.
				// Nulling the popup then makes openPopupMenu rebuild it with the edit-mode list
				// and colors.
				this.mbDontCloseActivity = true;

				this.mPopupMenu.dismiss();
				this.mbDontCloseActivity = false;
				this.mPopupMenu = null;
				openPopupMenu();
				if (this.mPopupMenu != null) {
					this.mPopupMenu.showAtLocation(ViewAlign.centerCenter(), this.mPixelX, this.mPixelY);
				}
			}
		}
	}

	private void ChangeSceneSelectPopupMenu() {
		// Mirror of ChangeSceneEditPopupMenu for selection mode.
		if (this.mSelectOrSetting != DEF_MENU_ID_SELECTION) {
			this.mSelectOrSetting = DEF_MENU_ID_SELECTION;
			if (this.mPopupMenu != null) {
				// Same guarded dismiss and rebuild as the edit switch, this time producing the
				// list of enabled scenes.
				this.mbDontCloseActivity = true;

				this.mPopupMenu.dismiss();
				this.mbDontCloseActivity = false;
				this.mPopupMenu = null;
				openPopupMenu();
				if (this.mPopupMenu != null) {
					this.mPopupMenu.showAtLocation(ViewAlign.centerCenter(), this.mPixelX, this.mPixelY);
				}
			}
		}
	}

	public void CreateFloatingMenuButton(Context context) {
		int flag;

		WindowManager windowmgr = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		// Any previous overlay is removed from the window manager first, so only one overlay
		// window exists at a time.
		if (mFloatingMenuButton != null) {
			if (windowmgr != null) {
				windowmgr.removeView(mFloatingMenuButton);
			}
			mFloatingMenuButton =null;
		}

		try {
			mFloatingMenuButton = View.inflate(context, R.layout.layout_floatingmenubutton, null);
			// Hidden until MoveAndShowFloatingMenuButton has positioned it.
			mFloatingMenuButton.setVisibility(View.GONE);

			mFloatingMenuButton.setClickable(true);

			final CustomImageView iv_scene_edit = (CustomImageView) mFloatingMenuButton.findViewById(R.id.img_scene_edit);
			final CustomImageView iv_scene_select = (CustomImageView) mFloatingMenuButton.findViewById(R.id.img_scene_select);
			final CustomImageView iv_option = (CustomImageView) mFloatingMenuButton.findViewById(R.id.img_option);
			final CustomImageView iv_timerschedule = (CustomImageView) mFloatingMenuButton.findViewById(R.id.img_timerschedule);

			// Each image follows the same touch pattern: down shows the pressed image, moving
			// outside restores it and cancels, and up runs the action only if still pressed. Other
			// actions return false.
			iv_scene_edit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x, y, w, h;
					boolean bRet = true;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							iv_scene_edit.setImageResource(R.drawable.ic_floatingmenu_edit_down);
							mFloationMenuButtonPushed = true;
							break;

						case MotionEvent.ACTION_UP:
							if (mFloationMenuButtonPushed == true) {
								ChangeSceneEditPopupMenu();
							}
							iv_scene_edit.setImageResource(R.drawable.ic_floatingmenu_edit);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_CANCEL:
							iv_scene_edit.setImageResource(R.drawable.ic_floatingmenu_edit);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_MOVE:
							x = (int) event.getX();
							y = (int) event.getY();
							w = iv_scene_edit.getWidth();
							h = iv_scene_edit.getHeight();
							// Coordinates are local to the image: with a 108 px wide image, x =
							// 120 counts as outside and cancels the press.
							if ((x < 0) || (x > w) || (y < 0) || (y > h)) {
								iv_scene_edit.setImageResource(R.drawable.ic_floatingmenu_edit);
								mFloationMenuButtonPushed = false;
							}
							break;

						default:
							bRet = false;
							break;
					}
					return bRet;
				}
			});

			// Same pattern as the edit image; its release switches to selection mode.
			iv_scene_select.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x, y, w, h;
					boolean bRet = true;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							iv_scene_select.setImageResource(R.drawable.ic_floatingmenu_select_down);
							mFloationMenuButtonPushed = true;
							break;

						case MotionEvent.ACTION_UP:
							if (mFloationMenuButtonPushed == true) {
								ChangeSceneSelectPopupMenu();
							}
							iv_scene_select.setImageResource(R.drawable.ic_floatingmenu_select);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_CANCEL:
							iv_scene_select.setImageResource(R.drawable.ic_floatingmenu_select);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_MOVE:
							x = (int) event.getX();
							y = (int) event.getY();
							w = iv_scene_select.getWidth();
							h = iv_scene_select.getHeight();
							if ((x < 0) || (x > w) || (y < 0) || (y > h)) {
								iv_scene_select.setImageResource(R.drawable.ic_floatingmenu_select);
								mFloationMenuButtonPushed = false;
							}
							break;

						default:
							bRet = false;
							break;
					}
					return bRet;
				}
			});

			// Same pattern; its release opens the option screen.
			iv_option.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x, y, w, h;
					boolean bRet = true;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							iv_option.setImageResource(R.drawable.ic_floatingmenu_option_down);
							mFloationMenuButtonPushed = true;
							break;

						case MotionEvent.ACTION_UP:
							if (mFloationMenuButtonPushed == true) {
								StartOptionActivity();
							}
							iv_option.setImageResource(R.drawable.ic_floatingmenu_option);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_CANCEL:
							iv_option.setImageResource(R.drawable.ic_floatingmenu_option);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_MOVE:
							x = (int) event.getX();
							y = (int) event.getY();
							w = iv_option.getWidth();
							h = iv_option.getHeight();
							if ((x < 0) || (x > w) || (y < 0) || (y > h)) {
								iv_option.setImageResource(R.drawable.ic_floatingmenu_option);
								mFloationMenuButtonPushed = false;
							}
							break;

						default:
							bRet = false;
							break;
					}
					return bRet;
				}
			});

			// Same pattern; its release opens the timer schedule list.
			iv_timerschedule.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x, y, w, h;
					boolean bRet = true;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							iv_timerschedule.setImageResource(R.drawable.ic_floatingmenu_timerschedule_down);
							mFloationMenuButtonPushed = true;
							break;

						case MotionEvent.ACTION_UP:
							if (mFloationMenuButtonPushed == true) {
								StartScheduleActivity();
							}
							iv_timerschedule.setImageResource(R.drawable.ic_floatingmenu_timerschedule);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_CANCEL:
							iv_timerschedule.setImageResource(R.drawable.ic_floatingmenu_timerschedule);
							mFloationMenuButtonPushed = false;
							break;

						case MotionEvent.ACTION_MOVE:
							x = (int) event.getX();
							y = (int) event.getY();
							w = iv_timerschedule.getWidth();
							h = iv_timerschedule.getHeight();
							if ((x < 0) || (x > w) || (y < 0) || (y > h)) {
								iv_timerschedule.setImageResource(R.drawable.ic_floatingmenu_timerschedule);
								mFloationMenuButtonPushed = false;
							}
							break;

						default:
							bRet = false;
							break;
					}
					return bRet;
				}
			});

			// NOT_FOCUSABLE keeps key input in the activity, and NOT_TOUCH_MODAL passes touches
			// outside the strip to the windows behind it.
			int overlaytype = GetOverlayType();
			flag = GetFloatingMenuButtonLayoutParams();
			mFloatingMenuButtonLayoutParam = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					overlaytype,
					flag, //フラグ
					PixelFormat.TRANSLUCENT
			);
			// Anchored at the top left so that x and y are absolute pixels; placement happens
			// later in MoveAndShowFloatingMenuButton.
			mFloatingMenuButtonLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
			mFloatingMenuButtonLayoutParam.x = 0;
			mFloatingMenuButtonLayoutParam.y = 0;
			mFloatingMenuButtonLayoutParam.alpha = 1.0f;
			if (windowmgr != null) {
				windowmgr.addView(mFloatingMenuButton, mFloatingMenuButtonLayoutParam);
			}
		} catch (Exception ex) {
			// Any failure, including addView being refused, leaves the field null, so
			// MoveAndShowFloatingMenuButton returns early.
			ex.getLocalizedMessage();
			mFloatingMenuButton = null;
		}
	}

	private int GetFloatingMenuButtonLayoutParams() {
		// API 30 (Android R) and later use the same flags except FLAG_LAYOUT_INSET_DECOR.
		return (Build.VERSION.SDK_INT >= 30) ? GetFloatingMenuButtonLayoutParams_OverR() : GetFloatingMenuButtonLayoutParams_UnderR();
	}

	@RequiresApi(api = Build.VERSION_CODES.R)
	private int GetFloatingMenuButtonLayoutParams_OverR() {
		return (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		)
				;
	}

	private int GetFloatingMenuButtonLayoutParams_UnderR() {
		return (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
		)
				;
	}

	/**
	 * Places the button at the right edge, centered vertically. If Svc_dipToPixel gives 108 × 432
	 * on a 1080 × 1920 display, then x = 1080 − 108 = 972 and y = (1920 − 432) / 2 = 744. Both
	 * values are clamped to 0 on small displays. Requires CreateFloatingMenuButton to have run
	 * first; when it could not add the view, nothing is done.
	 */
	private void MoveAndShowFloatingMenuButton(Context context) {
		if (mFloatingMenuButton == null) {
			return;
		}
		// Fallback of 480 × 800 pixels, used only when no window manager is available.
		int x = 480;
		int y = 800;
		int widthpixel;
		int heightpixel;

		WindowManager windowmgr = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		if (windowmgr != null) {
			Point pt = SceneSwitchLib.GetDefaultDisplaySize(context);
			x = pt.x;
			y = pt.y;
		}

		widthpixel = AndroidDisplayUtil.Svc_dipToPixel(context, DEF_FLOATINGMENUBUTTON_WIDTH);
		heightpixel = AndroidDisplayUtil.Svc_dipToPixel(context, DEF_FLOATINGMENUBUTTON_HEIGHT);
		x = x - widthpixel;
		y = (y - heightpixel) / 2;

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		// The gravity is set again so that x and y stay relative to the top left even if the
		// params were changed.
		mFloatingMenuButtonLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
		mFloatingMenuButtonLayoutParam.x = x;
		mFloatingMenuButtonLayoutParam.y = y;
		if (windowmgr != null) {
			windowmgr.updateViewLayout(mFloatingMenuButton, mFloatingMenuButtonLayoutParam);
		}

		// Made visible only after its position is set, so it never shows at 0, 0.
		mFloatingMenuButton.setVisibility(View.VISIBLE);

		mFloatingMenuButtonRect.left = x;
		mFloatingMenuButtonRect.top = y;
		mFloatingMenuButtonRect.right = x + widthpixel;
		mFloatingMenuButtonRect.bottom = y + heightpixel;
	}

	/**
	 * Returns the scene the service last stored as current, or -1 when none is stored.
	 */
	private int LoadCurrentSelectedScene() {
		SharedPreferences pref = this.getSharedPreferences("SceneSwitch_Pref", MODE_PRIVATE);
		return pref.getInt("key_work_selected_current_scene", -1);
	}
}
