/*
 * Edits one scene's "relay" and "start app" settings. It keeps them in fields that mirror the
 * screen's widgets and persists them in the "SceneSwitch_Pref" shared preferences under keys
 * suffixed with the scene number. onCreate reads the scene number from the arguments and fills the
 * fields from preferences, or from cleared defaults. onCreateView must follow it, because it
 * builds every widget's initial state from those fields and wires listeners that write changes
 * back. Pickers for an app, a shortcut and a contact run through activity-result launchers whose
 * callbacks update fields and widgets found through mMainView. A broadcast drives saving: the
 * receiver runs SaveSceneState on a worker thread, which reads widgets and fields, writes
 * preferences and broadcasts the outcome; toasts from any thread go through a main-looper handler.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Most settings exist twice, as a field and as a widget, and the listeners keep them in step while
 * editing. SaveSceneState reads the widgets for times, switches, radio mode, spinner choices and
 * parameter, but reads the fields for the app component and all shortcut data.
 */
public class Fragment_SceneEdit_App extends Fragment
{
	// Private values
	private Context mContext = null;

	/**
	 * Set once in onCreateView; the receiver, the result callbacks and every helper look widgets
	 * up through it, so none of them can run before the view exists.
	 */
	private View mMainView = null;

	// Content of Scene Data
	private int mSceneEdit_SceneNo;

	/**
	 * Static, so every instance shares it, and onCreate overwrites it with 30 or 10 on each
	 * creation; it bounds the scene number, the clamped relay target and the number of scene
	 * spinner entries, and lets the static CreateSceneNameStringTable read it.
	 */
	private static int mScene_Max = 10;			// 最大シーン数
	/**
	 * Mirrors the relay checkbox and decides whether the relay spinner, time label, seek bar and
	 * +/- buttons are enabled.
	 */
	private boolean mSceneEdit_bSeneRelayOnOff;
	/**
	 * Index of the scene to switch to, equal to the relay spinner position; clamped to
	 * 0..mScene_Max-1 when loaded.
	 */
	private int mSceneEdit_SceneRelaySceneNo;
	/**
	 * Relay time in seconds, kept within 1..30; the seek bar shows it as progress = seconds - 1.
	 */
	private int mSceneEdit_SceneRelayTime;

	/**
	 * Held as 0 or 1 rather than a boolean, matching the int stored under the "key_startapp_onoff"
	 * key.
	 */
	private int mSceneEdit_StartAppOnOff;
	/**
	 * Start mode: 0 launches the chosen app, 1 runs the selected action with the parameter, 2
	 * launches the chosen shortcut; derived from whichever radio button is checked.
	 */
	private int mSceneEdit_StartAppRunCode;
	/**
	 * Flattened "package/class" component of the chosen launcher activity; an empty string means
	 * no app is chosen, and the listeners test for it to decide whether to open the app picker.
	 */
	private String mSceneEdit_StartAppComponent;
	/**
	 * Display name returned by the app picker; always cleared together with the component so the
	 * two never disagree.
	 */
	private String mSceneEdit_StartAppName;

	/**
	 * Display name built as "<creator label>:<shortcut name>" when a shortcut is picked.
	 */
	private String mSceneEdit_StartScName;
	/**
	 * Action of the shortcut's intent; an empty value is what the radio and switch listeners take
	 * as "no shortcut chosen".
	 */
	private String mSceneEdit_StartScAction;
	/**
	 * Flattened component of the shortcut intent, or empty when that intent names none.
	 */
	private String mSceneEdit_StartScComponent;
	/**
	 * Copied from the shortcut intent's getType, so it can be null when the intent carries no MIME
	 * type.
	 */
	private String mSceneEdit_StartScType;
	private int mSceneEdit_StartScFlag;
	/**
	 * String form of the shortcut intent's data URI, empty when it has none.
	 */
	private String mSceneEdit_StartScUri;
	/**
	 * Count of stored shortcut extras, kept equal to the size of each of the three parallel lists
	 * below, which hold key, simple class name and string value at the same index.
	 */
	private int mSceneEdit_StartScExtraNum;
	private List<String> mSceneEdit_StartScExtraKey = new ArrayList<>();
	private List<String> mSceneEdit_StartScExtraCls = new ArrayList<>();
	private List<String> mSceneEdit_StartScExtraVal = new ArrayList<>();
	/**
	 * Resource name and package from the shortcut's EXTRA_SHORTCUT_ICON_RESOURCE; SetShortCutImage
	 * tries these first.
	 */
	private String mSceneEdit_StartScIconName;
	private String mSceneEdit_StartScIconPkg;
	/**
	 * Label, icon resource id and package of the activity that created the shortcut, filled from
	 * the first match of queryIntentActivities; the label prefixes the shortcut name and the icon
	 * is SetShortCutImage's fallback.
	 */
	private String mSceneEdit_StartScUL_Label;
	private int mSceneEdit_StartScUL_IconRes;
	private String mSceneEdit_StartScUL_Pkg;

	/**
	 * Position in the action spinner, which indexes both the entries and the values arrays of the
	 * txt_StartApp_Actions resources.
	 */
	private int mAppSpinnerPos;
	private String mSceneEdit_StartAppParameter;
	/**
	 * Delayed-start flag, 0 or 1; the delay controls are enabled only when this and
	 * mSceneEdit_StartAppOnOff are both nonzero.
	 */
	private int mSceneEdit_StartAppDelayed;
	/**
	 * Delay in seconds within 1..300; the seek bar shows it as progress = seconds - 1.
	 */
	private int mSceneEdit_StartAppDelayTime;

	// Toast(シーン編集画面用)
	private Toast mEditToast = null;
	/**
	 * Duration for the next toast, written by EditShowMessage and read later by the handler, so a
	 * message handled after a later call uses that later call's length.
	 */
	private int mEditToastLength = 0;

	// Spinner ダイアログ
	private ProgressFragment mWaitProgressDialog = null;

	/**
	 * Registered in onCreate as not exported and unregistered in onDestroy; it handles three
	 * in-app actions: settings cleared, a save order, and the end of the wait spinner.
	 */
	private BroadcastReceiver SceneEditEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ClearEditSettings touches widgets through mMainView, so this event has to arrive
			// after onCreateView.
			if( "jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED".equals(intent.getAction()) )
			{
				ClearEditSettings();	// 全設定クリア
			}
			else if( "jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT".equals(intent.getAction()) )
			{
				// Viewの画面にシーン名がなければ保存はキャンセル
				if( CheckSceneNameInViewFragment() )
				{
					// 保存処理(別スレッドで実施)
					(new Thread(new Runnable() {
						public void run()
						{
							// Runs on the new thread, so the synchronous commit calls inside
							// SaveSceneState happen off the main thread; the scene number is the
							// one fixed in onCreate.
							String retErrMsg = SaveSceneState(mSceneEdit_SceneNo);
							// setPackage limits the reply to this app's package; its extra carries
							// SaveSceneState's return value, which that method always returns as
							// null.
							Intent resultIntent = new Intent();
							resultIntent.setPackage(mContext.getPackageName());
							resultIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_RETURN_APP");
							resultIntent.putExtra("PARAM_SAVEORDER_ERRORMESSAGE", retErrMsg);
							mContext.sendBroadcast(resultIntent);
						}
					})).start();
				}
			}
			else if( "jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER".equals(intent.getAction()) )
			{
				// Closes the wait dialog that StartAppSelectActivity opens before launching the
				// app picker; SendFinishWaitSpinnerIntent also sends this action.
				SceneSwitchLib.DismissSpinnerDialog(mWaitProgressDialog);
			}
		}
	};

	// 電話帳選択時の後処理
	ActivityResultLauncher<Intent> LauncherContactSelectActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Contact picker result, launched from the contact icon; the action currently
					// selected in the spinner decides whether an e-mail address or a phone number
					// goes into the parameter field.
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();
						Spinner spinner = (Spinner) mMainView.findViewById(R.id.spn_startapp_action);
						int pos = spinner.getSelectedItemPosition();
						String actionName = getAppActionName(mContext, pos);
						final EditText edt_param = (EditText) mMainView.findViewById(R.id.edit_startapp_parameter);
						Uri uri = data.getData();
						// E-mail takes two queries: the picked contact row gives its _ID, then the
						// Email.CONTENT_URI rows whose CONTACT_ID equals that id give the
						// addresses in DATA1.
						if( actionName.equalsIgnoreCase("ACTION_SENDTO") ) {
							List<String> contactList = new ArrayList<String>();

							String[] emailColums = new String[]{
									ContactsContract.CommonDataKinds.Email._ID
							};

							// When the fragment is detached no query runs, contactList stays empty
							// and the user sees the "no e-mail address" toast below.
							if( getActivity() != null ) {
								Cursor cursor = mContext.getContentResolver().query(uri, emailColums, null, null, null);
								if (cursor.moveToFirst()) {
									int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email._ID);
									String id = cursor.getString(idIdx);
									String[] selectionArgs = {
											id
									};

									Uri mailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
									ContentResolver cr = mContext.getContentResolver();
									Cursor emailCursor = cr.query(mailUri, null
											, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", selectionArgs, null);
									if (emailCursor == null) {
										// 取得不可
										String message = getString(R.string.msg_StartApp_Cannot_Get_EmailAddress);
										EditShowMessage(message, Toast.LENGTH_SHORT);
									} else {
										try {
											if (emailCursor.moveToFirst()) {
												do {
													// getColumnIndex returns -1 when the column is
													// absent, and then the row adds nothing.
													int emailIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
													if (emailIndex >= 0) {
														contactList.add(emailCursor.getString(emailIndex));
													}
												} while (emailCursor.moveToNext());
											}
											emailCursor.close();
										} catch (Exception e) {
											String message = getString(R.string.msg_StartApp_Cannot_Get_EmailAddress);
											EditShowMessage(message, Toast.LENGTH_SHORT);
										}
									}
								}
								if (cursor != null) {
									cursor.close();
								}
							}

							// Zero addresses gives a toast, exactly one fills the field directly,
							// and more than one opens a choice dialog.
							final int iNumber = contactList.size();
							if (iNumber <= 0) {
								// 選び直し
								String message = getString(R.string.msg_StartApp_ContactHasNoEmailAddress);
								EditShowMessage(message, Toast.LENGTH_SHORT);
							} else if (iNumber == 1) {
								edt_param.setText(contactList.get(0));
							} else {
								// One extra slot holds the cancel entry: with addresses a and b
								// the items are [a, b, cancel], and tapping index 2 equals
								// iNumber, so the field is left unchanged.
								final String[] strEMailAddrs = new String[iNumber + 1];
								for (int i = 0; i < iNumber; i++) {
									strEMailAddrs[i] = contactList.get(i);
								}
								strEMailAddrs[iNumber] = "【　" + getString(R.string.txt_Cancel) + "　】";
								String message = getString(R.string.txt_StartApp_SelectEmailAddress_Title);
								final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setTitle(message);
								builder.setItems(strEMailAddrs, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which < iNumber) {
											String address = strEMailAddrs[which];
											edt_param.setText(address);
										}
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
						} else {
							// For dial and the other actions, the picked row's Phone.NUMBER column
							// is read; a missing row or column leaves number empty, which shows a
							// toast instead of overwriting the field.
							String number = "";
							if( getActivity() != null ) {
								Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
								if (cursor.moveToFirst()) {
									int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
									if (idx >= 0) {
										number = cursor.getString(idx);
									}
								}
								if (cursor != null) {
									cursor.close();
								}
							}
							if( number.equalsIgnoreCase("") ){
								String message = getString(R.string.msg_StartApp_Cannot_Get_PhoneNumber);
								EditShowMessage(message, Toast.LENGTH_SHORT);
							} else {
								edt_param.setText(number);
							}
						}
					}
				}
			}
	);

	// アプリ選択時の後処理
	ActivityResultLauncher<Intent> LauncherAppSelectActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// App picker result from Activity_AppSelect, carrying the flattened component
					// and name. The component is kept only if getApplicationIconImage finds a
					// matching launcher activity with an icon it can convert; otherwise both
					// fields are cleared and the placeholder is shown.
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();
						String component = data.getStringExtra("PARAM_STARTAPP_COMPONENT");
						String appName = data.getStringExtra("PARAM_STARTAPP_NAME");
						// アプリアイコンを取得してViewに設定
						Bitmap appIcon = getApplicationIconImage(mContext, component); // アイコンのBitmapを取得
						ImageView iv = mMainView.findViewById(R.id.imageView_startapp);
						if (appIcon == null) {
							iv.setImageResource(R.drawable.ic_nowallpaper);
							mSceneEdit_StartAppComponent = "";        // アイコンが取得できなかったら起動対象のアプリなし
							mSceneEdit_StartAppName = "";
						} else {
							iv.setImageBitmap(appIcon); // アイコンを表示
							mSceneEdit_StartAppComponent = component;
							mSceneEdit_StartAppName = appName;
						}
					}
				}
			}
	);

	// ショートカットの選択時の後処理
	ActivityResultLauncher<Intent> LauncherShortCutSelectActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// First shortcut step: data is the creator activity chosen from the
					// ACTION_PICK_ACTIVITY list. Its label, package and icon resource are
					// recorded, and data is launched again to obtain the shortcut itself.
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();
						mSceneEdit_StartScUL_Label = "";
						mSceneEdit_StartScUL_Pkg = "";
						mSceneEdit_StartScUL_IconRes = 0;
						PackageManager pkgmgr = mContext.getPackageManager();
						List<ResolveInfo> pickList = pkgmgr.queryIntentActivities(data, 0);
						// Only the first resolved activity is used; with none, the label stays
						// empty and the zero resource id keeps the icon fallback off.
						for( ResolveInfo info : pickList ){
							mSceneEdit_StartScUL_Label = info.loadLabel(pkgmgr).toString();
							mSceneEdit_StartScUL_Pkg = info.activityInfo.packageName;
							mSceneEdit_StartScUL_IconRes = info.activityInfo.getIconResource();
							break;
						}

						// The creator activity returns the shortcut to
						// LauncherShortCutPickedActivity.
						LauncherShortCutPickedActivity.launch(data);
					}
				}
			}
	);

	// ショートカットを選んだ後の処理
	ActivityResultLauncher<Intent> LauncherShortCutPickedActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Second shortcut step. Every shortcut field except the UL ones, which the
					// previous step just set, is reset first so nothing from an earlier shortcut
					// survives.
					if(result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();

						mSceneEdit_StartScName = "";
						mSceneEdit_StartScAction = "";
						mSceneEdit_StartScComponent = "";
						mSceneEdit_StartScType = "";
						mSceneEdit_StartScFlag = 0;
						mSceneEdit_StartScUri = "";
						mSceneEdit_StartScIconName = "";
						mSceneEdit_StartScIconPkg = "";
						mSceneEdit_StartScExtraNum = 0;
						mSceneEdit_StartScExtraKey.clear();
						mSceneEdit_StartScExtraCls.clear();
						mSceneEdit_StartScExtraVal.clear();

						String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
						// For example, creator label "Browser" and shortcut name "News" give
						// "Browser:News"; a missing name extra turns into the text "null" through
						// concatenation.
						String SCName = mSceneEdit_StartScUL_Label + ":" + name;
						mSceneEdit_StartScName = SCName;

						Intent.ShortcutIconResource iconRes = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						if( iconRes != null ){
							mSceneEdit_StartScIconName = iconRes.resourceName;
							mSceneEdit_StartScIconPkg = iconRes.packageName;
						}

						Intent pickIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
						// Without the shortcut intent, the name and icon fields stay set but the
						// action stays empty, so the listeners still treat this as no shortcut;
						// the name label and image are not refreshed on this path.
						if( pickIntent == null ){
							String msgStr = getString(R.string.msg_StartApp_Cannot_Get_ShortCutInfo);
							EditShowMessage(msgStr, Toast.LENGTH_LONG);
						}
						else
						{
							String action = pickIntent.getAction();
							if( action != null ){
								mSceneEdit_StartScAction = action;
							}

							ComponentName compName = pickIntent.getComponent();
							if( compName != null ){
								mSceneEdit_StartScComponent = compName.flattenToString();
							}

							// Flags and type are copied as they are, and the type may be null.
							mSceneEdit_StartScFlag = pickIntent.getFlags();
							mSceneEdit_StartScType = pickIntent.getType();

							Uri uri = pickIntent.getData();
							if( uri != null ){
								mSceneEdit_StartScUri = uri.toString();
							}

							// Each extra is flattened to a string and stored with its simple class
							// name; null values, empty keys, unsupported types (which yield "")
							// and empty values are all dropped.
							Bundle bundle = pickIntent.getExtras();
							if( bundle != null && bundle.size() > 0 ){
								Set<String> keySet = bundle.keySet();
								for( String key : keySet ) {
									String retValue;
									Object obj = bundle.get(key);
									if( obj == null ){
										continue;
									}
									if( key.equalsIgnoreCase("") ){
										continue;
									}

									// getSimpleName gives, for example, "Integer" for a boxed int,
									// and the chain below compares it case-insensitively to pick
									// the matching typed getter.
									String cls = obj.getClass().getSimpleName();
									if( cls.equalsIgnoreCase("String")) {
										retValue = bundle.getString(key);
									} else if( cls.equalsIgnoreCase("Integer")) {
										int iVal = bundle.getInt(key);
										retValue = Integer.toString(iVal);
									} else if( cls.equalsIgnoreCase("Boolean")) {
										boolean bVal = bundle.getBoolean(key);
										retValue = Boolean.toString(bVal);
									} else if( cls.equalsIgnoreCase("Byte")) {
										byte bVal = bundle.getByte(key);
										Byte brv = bVal;
										retValue = Byte.toString(brv);
									} else if( cls.equalsIgnoreCase("Character")) {
										char cVal = bundle.getChar(key);
										retValue = Character.toString(cVal);
									} else if( cls.equalsIgnoreCase("Float")) {
										float fVal = bundle.getFloat(key);
										retValue = Float.toString(fVal);
									} else if( cls.equalsIgnoreCase("Double")) {
										double dVal = bundle.getDouble(key);
										retValue = Double.toString(dVal);
									} else if( cls.equalsIgnoreCase("Long")) {
										long lVal = bundle.getLong(key);
										retValue = Long.toString(lVal);
									} else if( cls.equalsIgnoreCase("Short")) {
										short sVal = bundle.getShort(key);
										retValue = Short.toString(sVal);
									} else if( cls.equalsIgnoreCase("CharSequence")) {
										CharSequence csVal = bundle.getCharSequence(key);
										retValue = (String)csVal;
									} else {
										retValue = "";
									}
									// Appending to all three lists and incrementing the count
									// together keeps index i of each list describing the same
									// extra.
									if( retValue != null && ! retValue.equalsIgnoreCase("") ){
										mSceneEdit_StartScExtraKey.add(key);
										mSceneEdit_StartScExtraCls.add(cls);
										mSceneEdit_StartScExtraVal.add(retValue);
										mSceneEdit_StartScExtraNum++;
									}
								} // for( String key : keySet )
							}

							// Shows the new name and resolves the icon, falling back to the
							// creator's icon or the placeholder.
							TextView tv = mMainView.findViewById(R.id.text_startapp_shortcut_name);
							tv.setText(mSceneEdit_StartScName);
							ImageView iv = mMainView.findViewById(R.id.imageView_shortcut);
							SetShortCutImage(iv, mSceneEdit_StartScIconName, mSceneEdit_StartScIconPkg, mSceneEdit_StartScUL_IconRes, mSceneEdit_StartScUL_Pkg);
						}
					}
				}
			}
	);

	// コンストラクタ
	public Fragment_SceneEdit_App()
	{
	}

	// フラグメント生成時の処理
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The host activity serves as the context for preferences, broadcasts, toasts and the
		// background save thread.
		mContext = getActivity();

		//---Intentの準備
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SETTING_CLEARED");
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_SAVEORDER_TO_SCENEEDIT");
		filter.addAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; the same receiver
		// object is passed to unregisterReceiver in onDestroy.
		ContextCompat.registerReceiver(mContext, SceneEditEventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// スピナークラス設定
		mWaitProgressDialog = SceneSwitchLib.MakeWaitSpinnerDialog(mContext);

		// Sets the static cap before it is used below to validate the scene number, and later to
		// clamp the relay target and size the scene list.
		if (VersionsLib.isProVersion(mContext) == true) {
			mScene_Max = 30;        // 最大シーン数(Proバージョン)
		} else {
			mScene_Max = 10;        // 最大シーン数(Freeバージョン)
		}

		Bundle args = getArguments();
		// -1 stands for "no scene" when there are no arguments; getInt returns 0 when the key is
		// absent from non-null arguments.
		mSceneEdit_SceneNo = -1;
		if( args != null ) {
			// 対象のシーン番号を取得
			mSceneEdit_SceneNo = args.getInt("selected_sceneno");
		}
		// With the cap at 10 the valid numbers are 0..9, so 10 is rejected: the user is told, the
		// wait spinner is dismissed and the activity finishes with RESULT_CANCELED. onCreate still
		// continues below and loads settings for that number.
		if( mSceneEdit_SceneNo == -1 || mSceneEdit_SceneNo < 0 || mSceneEdit_SceneNo >= mScene_Max ) {
			EditShowMessage(getString(R.string.msg_Wrong_SceneNo), Toast.LENGTH_SHORT);
			SendFinishWaitSpinnerIntent();
			Activity activity = getActivity();
			if (activity != null) {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		}

		// 環境設定を読み込む
		SharedPreferences mainPref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);
		// A work flag in the shared preferences selects the cleared defaults instead of the stored
		// values for this scene.
		boolean isClearedBeforeLoadFragment = mainPref.getBoolean("key_work_clearedbeforeloadfragment", false);
		if( isClearedBeforeLoadFragment )
		{
			SetClearedSettings();
		}
		else
		{
			LoadSettingsFromPreference();
		}
	}

	// ----- フラグメントオブジェクト更新処理(１) -----
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	// コンフィグレーション変化時の処理
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	// フラグメント破棄時の処理
	@Override
	public void onDestroy()
	{
		// Receiver登録解除
		mContext.unregisterReceiver(SceneEditEventReceiver);

		super.onDestroy();
	}

	// 停止時の処理
	@Override
	public void onPause()
	{
		// スピナーの撤去を確認し、撤去されていなければ時間を待つ
		if( mWaitProgressDialog != null && mWaitProgressDialog.isShowing() )
		{
			// While the wait dialog from StartAppSelectActivity is still showing, SceneSwitchLib's
			// wait helper runs before the fragment pauses.
			SceneSwitchLib.WaitForAWhileForWaitDialog();
		}

		super.onPause();
	}

	// フラグメント表示時のイベント
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.layout_fragment_sceneedit_app, container, false);
		// Stored before any helper runs, because EnableDisableSceneRelayViews and the other
		// helpers find widgets through mMainView.
		mMainView = v;

		//---定時シーン切り替え設定
		CheckBox cbSceneRelay = (CheckBox) v.findViewById(R.id.checkBox_scenerelay);	// ON/OFFチェックボックス
		// The initial state is set before the listener is attached, so loading neither writes back
		// to the field nor fires the listener.
		if( mSceneEdit_bSeneRelayOnOff )
		{
			// ONにする
			cbSceneRelay.setChecked(true);
		}
		else
		{
			// OFFにする
			cbSceneRelay.setChecked(false);
		}
		// 定時シーン切り替え設定のON/OFFに合わせてその他設定を有効･無効にする
		EnableDisableSceneRelayViews(mSceneEdit_bSeneRelayOnOff);

		// Keeps the field in step and enables or greys out all relay controls each time the box
		// changes.
		cbSceneRelay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean isCheckedNow) {
				if( isCheckedNow )
				{
					mSceneEdit_bSeneRelayOnOff = true;
				}
				else
				{
					mSceneEdit_bSeneRelayOnOff = false;
				}
				EnableDisableSceneRelayViews(mSceneEdit_bSeneRelayOnOff);
			}
		});

		//---定時シーン切り替えシーン選択スピナー
		// SpinnerのViewを取得
		Spinner spnSceneRelay_Scenes = (Spinner) v.findViewById(R.id.spn_scenerelay_scenes);

		// Spinnerに設定するデータを保持するListを生成(シーン名一覧)
		ArrayList<String> sceneNameStringTable = new ArrayList<>();

		// シーンの文字列テーブルを取得
		CreateSceneNameStringTable(mContext, sceneNameStringTable);

		// Spinnerに設定するデータを保持するAdapterを生成
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, sceneNameStringTable);

		// ドロップダウン表示の処理
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// AdapterをSpinnerにセットする
		spnSceneRelay_Scenes.setAdapter(adapter);

		// スピナーの選択項目を設定
		spnSceneRelay_Scenes.setSelection(mSceneEdit_SceneRelaySceneNo);

		//---リレー時間設定のSeekBar
		// シークバーの値表示
		final TextView tv_SceneRelayTime = (TextView) v.findViewById(R.id.tv_scenerelaytime_seekbar_value);
		// Locale.US keeps the number in ASCII digits whatever the device locale; the seconds unit
		// string is appended to it.
		String timeValue = String.format(Locale.US, "%d", mSceneEdit_SceneRelayTime) + mContext.getString(R.string.txt_Unit_Second);
		tv_SceneRelayTime.setText(timeValue);
		// シークバーの準備(初期値は設定値、最大値は29(30秒を最大とする)、最小値は0)
		final SeekBar sb_scenerelaytime = (SeekBar) v.findViewById(R.id.sb_scenerelaytime);
		// Progress runs 0..29 for 1..30 seconds, so a stored 5 seconds becomes progress 4.
		final int tmpTimeMax = 29;
		sb_scenerelaytime.setMax(tmpTimeMax);
		sb_scenerelaytime.setProgress(mSceneEdit_SceneRelayTime - 1);	// 最小観測値からずれているので調整
		sb_scenerelaytime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Inverse of the mapping above: progress 0 gives 1 second and progress 29 gives
				// 30.
				mSceneEdit_SceneRelayTime = progress + 1;		// 最小観測値からずれているので調整
				String timeValue = Integer.toString(mSceneEdit_SceneRelayTime) + mContext.getString(R.string.txt_Unit_Second);
				tv_SceneRelayTime.setText(timeValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		// シークバーの「－」ボタンクリック
		ImageButton ibSceneRelayTimePrev = (ImageButton) v.findViewById(R.id.ib_scenerelaytime_button_prev);
		ibSceneRelayTimePrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops at 1 second; setProgress calls onProgressChanged, which recomputes the
				// same value and refreshes the label.
				if (mSceneEdit_SceneRelayTime > 1) {
					mSceneEdit_SceneRelayTime--;
					sb_scenerelaytime.setProgress(mSceneEdit_SceneRelayTime - 1);
				}
			}
		});
		// シークバーの「＋」ボタンクリック
		ImageButton ibSceneRelayTimeNext = (ImageButton) v.findViewById(R.id.ib_scenerelaytime_button_next);
		ibSceneRelayTimeNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops at 30 seconds, the value of progress 29.
				if (mSceneEdit_SceneRelayTime < 30) {
					mSceneEdit_SceneRelayTime++;
					sb_scenerelaytime.setProgress(mSceneEdit_SceneRelayTime - 1);
				}
			}
		});

		//---シーン切り替え時のアプリ起動設定
		// ----- ON/OFFチェックボックス -----
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox_startapp);
		// As with the relay box, the state is set before the listener exists, so loading does not
		// open a picker.
		if( mSceneEdit_StartAppOnOff == 0 )
		{
			// OFF
			cb.setChecked(false);
		}
		else
		{
			// ON
			cb.setChecked(true);
		}
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean isCheckedNow)
			{
				// Within this listener rb1 is the shortcut button and rb2 the action button, a
				// different naming from the outer rb1..rb3.
				RadioButton rb1 = mMainView.findViewById(R.id.rb_startapp_specified_shortcut);
				RadioButton rb2 = mMainView.findViewById(R.id.rb_startapp_specified_action);

				if( isCheckedNow )
				{
					// スイッチをONにする
					mSceneEdit_StartAppOnOff = 1;
				}
				else
				{
					// スイッチをOFFにする
					mSceneEdit_StartAppOnOff = 0;
				}

				// 関連するラジオボタンの状態を元に、モードを設定(0:アプリ 1:Action 2:ショートカット)
				if( rb1.isChecked() )
				{
					// Same mapping SaveSceneState uses: shortcut 2, action 1, otherwise app 0.
					mSceneEdit_StartAppRunCode = 2;
				}
				else if( rb2.isChecked() )
				{
					mSceneEdit_StartAppRunCode = 1;
				}
				else
				{
					mSceneEdit_StartAppRunCode = 0;
				}

				// スイッチの状態より、遅延起動ONOFF設定のチェックボックスの状態を設定
				CheckBox cb = mMainView.findViewById(R.id.checkBox_delayedstartapp);
				// The delayed-start box is enabled only while the switch is on, and the delay
				// controls only when the delayed flag is also set.
				if( mSceneEdit_StartAppOnOff == 0 )
				{
					cb.setEnabled(false);
					// 遅延時間設定は無効にする。
					EnableDisableDelayedStartAppViews(false);
				}
				else
				{
					cb.setEnabled(true);
					if( mSceneEdit_StartAppDelayed == 0 )
					{
						// 遅延時間設定は無効にする。
						EnableDisableDelayedStartAppViews(false);
					}
					else
					{
						// 遅延時間設定は有効にする。
						EnableDisableDelayedStartAppViews(true);
					}
				}

				// スイッチONの状態のみ
				// ラジオボタンの状態を守り、何も起動対象のアプリ･ショートカットが設定されていなければ、アプリ･ショートカット選択ダイアログを出す
				if( mSceneEdit_StartAppOnOff == 1 )
				{
					// Turning the switch on opens the matching picker only when nothing is chosen
					// yet; action mode (1) opens none because its target is the typed parameter.
					if( mSceneEdit_StartAppRunCode == 0 )
					{
						if( mSceneEdit_StartAppComponent.equals("") )
						{
							// アプリ選択画面を表示
							StartAppSelectActivity(mContext);
						}
					}
					else if( mSceneEdit_StartAppRunCode == 2 )
					{
						if( mSceneEdit_StartScAction.equals("") )
						{
							StartShortcutSelectActivity(mContext);
						}
					}
				}
			}
		});

		//---RadioButtonの準備
		RadioButton rb1 = mMainView.findViewById(R.id.rb_startapp_specified_app);
		RadioButton rb2 = mMainView.findViewById(R.id.rb_startapp_specified_shortcut);
		RadioButton rb3 = mMainView.findViewById(R.id.rb_startapp_specified_action);
		// Any stored code other than 1 or 2, including 0, selects the app button.
		switch( mSceneEdit_StartAppRunCode )
		{
			default:
				rb1.setChecked(true);
				rb2.setChecked(false);
				rb3.setChecked(false);
				break;

			case 2:
				rb1.setChecked(false);
				rb2.setChecked(true);
				rb3.setChecked(false);
				break;

			case 1:
				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(true);
				break;
		}

		// RadioButtonのリスナー設定
		// チェックボックスがONならば、このラジオボタンがチェックされた際は、startapp_onoffを1にセットし、他の２つのラジオボタンのチェックを外す
		rb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton radiocheck, boolean isCheckedNow) {
				// Refreshes the on/off field from the checkbox, because this listener can fire
				// without the switch listener having run, for example when another button unchecks
				// this one.
				CheckBox cbSA = mMainView.findViewById(R.id.checkBox_startapp);
				if( cbSA.isChecked() == true )
				{
					mSceneEdit_StartAppOnOff = 1;
				}
				else
				{
					mSceneEdit_StartAppOnOff = 0;
				}

				// The three buttons are kept exclusive by hand: checking one unchecks the other
				// two, whose listeners then run with isCheckedNow false and only refresh the
				// on/off field.
				if( isCheckedNow ) {
					RadioButton rb2S = mMainView.findViewById(R.id.rb_startapp_specified_shortcut);	rb2S.setChecked(false);
					RadioButton rb3S = mMainView.findViewById(R.id.rb_startapp_specified_action);	rb3S.setChecked(false);

					// このラジオボタンをONにした場合で、アプリ起動ONOFFスイッチがONの場合だけの処理
					if( mSceneEdit_StartAppOnOff == 1 ) {
						// A picker opens only for a newly checked mode, with the switch on and no
						// app chosen yet.
						if (mSceneEdit_StartAppComponent.equals("")) {
							// アプリ起動対象の選択ダイアログ表示
							StartAppSelectActivity(mContext);
						}
					}
				}
			}
		});

		rb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton radiocheck, boolean isCheckedNow) {
				CheckBox cbSA = mMainView.findViewById(R.id.checkBox_startapp);
				if( cbSA.isChecked() == true )
				{
					mSceneEdit_StartAppOnOff = 1;
				}
				else
				{
					mSceneEdit_StartAppOnOff = 0;
				}

				if( isCheckedNow ) {
					RadioButton rb1S = mMainView.findViewById(R.id.rb_startapp_specified_app);			rb1S.setChecked(false);
					RadioButton rb3S = mMainView.findViewById(R.id.rb_startapp_specified_action);	rb3S.setChecked(false);

					// このラジオボタンをONにした場合で、アプリ起動ONOFFスイッチがONの場合だけの処理
					if( mSceneEdit_StartAppOnOff == 1 ) {
						// Same rule for shortcuts, where an empty shortcut action means none is
						// chosen.
						if( mSceneEdit_StartScAction.equals("") )
						{
							// ショートカットの選択ダイアログ表示
							StartShortcutSelectActivity(mContext);
						}
					}
				}
			}
		});

		rb3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton radiocheck, boolean isCheckedNow) {
				// The action button only enforces exclusion; it needs no picker because the
				// action's target is the parameter text.
				if( isCheckedNow ) {
					RadioButton rb1S = mMainView.findViewById(R.id.rb_startapp_specified_app);			rb1S.setChecked(false);
					RadioButton rb2S = mMainView.findViewById(R.id.rb_startapp_specified_shortcut);		rb2S.setChecked(false);
				}
			}
		});

		// ----- 起動アプリ選択 -----
		final ImageView iv = (ImageView) v.findViewById(R.id.imageView_startapp);
		// アイコンを取得してViewに設定
		if( mSceneEdit_StartAppComponent.equals("") )
		{
			iv.setImageResource(R.drawable.ic_nowallpaper);
		}
		else
		{
			// The icon lookup doubles as a check that the stored component still resolves to a
			// launcher activity. If it does not, the app choice is dropped from the field, though
			// the preferences keep it until the next save.
			Bitmap appIcon = getApplicationIconImage(mContext, mSceneEdit_StartAppComponent);	// アイコンのBitmapを取得
			if (appIcon == null)
			{
				iv.setImageResource(R.drawable.ic_nowallpaper);
				mSceneEdit_StartAppComponent = "";			// アイコンが取得できなかったら起動対象のアプリなし
			}
			else
			{
				iv.setImageBitmap(appIcon); // アイコンを表示
			}
		}
		iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// アプリ一覧Activityに移行する
				StartAppSelectActivity(mContext);
			}
		});
		// 画像長押しで画像クリアできるように対応
		String message_title_app = getResources().getString(R.string.txt_StartApp_cleardialog_app_title);
		String message_app = getResources().getString(R.string.txt_StartApp_cleardialog_app_message);
		String btn_ok = getResources().getString(R.string.txt_Yes);
		String btn_cancel = getResources().getString(R.string.txt_No);
		// Each confirmation dialog is built once per view creation and shown again on every long
		// press.
		final AlertDialog.Builder AlertCLEAR_App = new AlertDialog.Builder(mContext);
		AlertCLEAR_App.setTitle(message_title_app);
		AlertCLEAR_App.setMessage(message_app);
		AlertCLEAR_App.setIcon(android.R.drawable.ic_dialog_alert);

		// OKボタンが押された場合の処理
		AlertCLEAR_App.setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {
			// ClearAppComponentImage also unchecks the start switch, which runs the switch
			// listener.
			public void onClick(DialogInterface dialog, int whichButton) {
				// image(ImageView)をクリア
				ClearAppComponentImage();
			}
		});

		// Cancelが押された場合の処理
		AlertCLEAR_App.setNegativeButton(btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});

		// ダイアログを消せるようにする
		AlertCLEAR_App.setCancelable(true);

		// ダイアログを生成
		final AlertDialog deleteConfirm_App = AlertCLEAR_App.create();

		// タッチ時の処理
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// ダイアログを表示する。
				deleteConfirm_App.show();
				// Returning true consumes the long press, so the click listener does not also open
				// the picker.
				return true;
			}
		});

		// ----- ショートカット起動選択 -----
		final ImageView ivSC = (ImageView) v.findViewById(R.id.imageView_shortcut);
		// Restores the stored shortcut's icon, with the creator icon and the placeholder as
		// fallbacks.
		SetShortCutImage(ivSC, mSceneEdit_StartScIconName, mSceneEdit_StartScIconPkg, mSceneEdit_StartScUL_IconRes, mSceneEdit_StartScUL_Pkg);
		final TextView tv = (TextView) v.findViewById(R.id.text_startapp_shortcut_name);
		tv.setText(mSceneEdit_StartScName);
		ivSC.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// ショートカット一覧Activityに移行する
				StartShortcutSelectActivity(mContext);
			}
		});
		// 画像長押しで設定クリアできるように対応
		String message_title_sc = getResources().getString(R.string.txt_StartApp_cleardialog_shortcut_title);
		String message_sc = getResources().getString(R.string.txt_StartApp_cleardialog_shortcut_message);
		final AlertDialog.Builder AlertCLEAR_SC = new AlertDialog.Builder(mContext);
		AlertCLEAR_SC.setTitle(message_title_sc);
		AlertCLEAR_SC.setMessage(message_sc);
		AlertCLEAR_SC.setIcon(android.R.drawable.ic_dialog_alert);

		// OKボタンが押された場合の処理
		AlertCLEAR_SC.setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {
			// Clears every shortcut field, resets the image and name, and unchecks the start
			// switch.
			public void onClick(DialogInterface dialog, int whichButton) {
				// 設定をクリア
				ClearShortcutComponentImage();
			}
		});

		// Cancelが押された場合の処理
		AlertCLEAR_SC.setNegativeButton(btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});

		// ダイアログを消せるようにする
		AlertCLEAR_SC.setCancelable(true);

		// ダイアログを生成
		final AlertDialog deleteConfirm_SC = AlertCLEAR_SC.create();

		// タッチ時の処理
		ivSC.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// ダイアログを表示する。
				deleteConfirm_SC.show();
				return true;
			}
		});

		// ショートカット名のクリックリスナー
		tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// ショートカット一覧Activityに移行する
				StartShortcutSelectActivity(mContext);
			}
		});

		// ----- 起動Action選択スピナー -----
		// Adaptorを生成
		ArrayAdapter<CharSequence>adapter1 = ArrayAdapter.createFromResource(mContext,
				R.array.txt_StartApp_Actions_entries, android.R.layout.simple_spinner_item);

		// The spinner shows the entries array, while getAppActionName reads the values array at
		// the same position, so both arrays must list the actions in the same order.
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner1 = (Spinner)v.findViewById(R.id.spn_startapp_action);
		spinner1.setAdapter(adapter1);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Adjusts the parameter label, input type and contact button to the newly selected
				// action.
				ChangeParameterText(mContext, pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// スピナーの選択項目を設定とパラメータテキストの表示を設定
		spinner1.setSelection(mAppSpinnerPos);
		// Called directly so the label and input type match the stored action at once, without
		// waiting for the spinner's selection callback.
		ChangeParameterText(mContext, mAppSpinnerPos);

		// 電話帳から選択ボタンクリック
		final ImageView iv_contact = (ImageView) v.findViewById(R.id.imageView_contact);
		iv_contact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Spinner spinner = (Spinner) mMainView.findViewById(R.id.spn_startapp_action);
				int pos = spinner.getSelectedItemPosition();
				// The action is read at click time, so the picker matches what the spinner shows
				// now.
				String actionName = getAppActionName(mContext, pos);

				// アクションの指定
				Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				if (actionName.equalsIgnoreCase("ACTION_DIAL")) {    // ダイアルの指定

					// setType also clears the data URI given to the constructor, so a dial pick is
					// filtered by the phone MIME type alone, and the returned row carries
					// Phone.NUMBER.
					in.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				}

				// The result goes to LauncherContactSelectActivity, which reads the spinner again
				// to decide how to use it.
				LauncherContactSelectActivity.launch(in);
			}
		});

		EditText et = (EditText) v.findViewById(R.id.edit_startapp_parameter);
		// Stored text is shown as it is; only the save step trims it.
		et.setText(mSceneEdit_StartAppParameter);

		//---アプリ遅延起動設定
		// ----- 遅延起動設定 -----
		// ON/OFFスイッチ
		final CheckBox cbDelayed = (CheckBox) v.findViewById(R.id.checkBox_delayedstartapp);	// 画面上の対象オブジェクト
		// Both the checkbox and the delay controls get their starting state before the listener is
		// attached.
		if( mSceneEdit_StartAppDelayed == 0 )
		{
			// OFFにする
			cbDelayed.setChecked(false);

			// 遅延時間の設定項目を無効にする
			EnableDisableDelayedStartAppViews(false);
		}
		else
		{
			// ONにする
			cbDelayed.setChecked(true);

			// 遅延時間の設定はアプリ起動設定スイッチと連動
			if( mSceneEdit_StartAppOnOff == 0 )
			{
				// 無効にする
				EnableDisableDelayedStartAppViews(false);
			}
			else
			{
				// 有効にする
				EnableDisableDelayedStartAppViews(true);
			}
		}
		cbDelayed.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean isCheckedNow)
			{
				// The flag changes at once, but the delay controls become usable only when the
				// start switch is also on.
				if( isCheckedNow )
				{
					// 有効にする
					mSceneEdit_StartAppDelayed = 1;

					// 遅延時間の設定項目はアプリ起動設定スイッチと連動
					if( mSceneEdit_StartAppOnOff == 0 )
					{
						EnableDisableDelayedStartAppViews(false);
					}
					else
					{
						EnableDisableDelayedStartAppViews(true);
					}
				}
				else
				{
					// 無効にする
					mSceneEdit_StartAppDelayed = 0;

					// 遅延時間の設定項目も無効にする
					EnableDisableDelayedStartAppViews(false);
				}
			}
		});

		// 時間設定値に現在の設定値を反映
		final TextView tv_DelayedStartAppTime = (TextView) v.findViewById(R.id.tv_delaystartapp_seekbar_value);
		// Same formatting as the relay time label.
		String delayedTimeValue = String.format(Locale.US, "%d", mSceneEdit_StartAppDelayTime) + mContext.getString(R.string.txt_Unit_Second);
		tv_DelayedStartAppTime.setText(delayedTimeValue);

		// シークバーの準備(初期値は設定値、最大値は299(300秒＝5分を最大とする)、最小値は0)
		final SeekBar sb_delayedstartapptime = (SeekBar) v.findViewById(R.id.sb_delaystartappytime);
		// Progress runs 0..299 for 1..300 seconds, so a stored 5 seconds becomes progress 4.
		final int tmpDelayedTimeMax = 299;
		sb_delayedstartapptime.setMax(tmpDelayedTimeMax);
		sb_delayedstartapptime.setProgress(mSceneEdit_StartAppDelayTime - 1);	// 最小観測値からずれているので調整
		sb_delayedstartapptime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress 299 gives the 300-second ceiling.
				mSceneEdit_StartAppDelayTime = progress + 1;		// 最小観測値からずれているので調整
				String delayedTimeValue = Integer.toString(mSceneEdit_StartAppDelayTime) + mContext.getString(R.string.txt_Unit_Second);
				tv_DelayedStartAppTime.setText(delayedTimeValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		// シークバーの「－」ボタンクリック
		ImageButton ibDelayedStartAppTimePrev = (ImageButton) v.findViewById(R.id.ib_delaystartapp_button_prev);
		ibDelayedStartAppTimePrev.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Stops at 1 second; setProgress triggers onProgressChanged, which updates the
				// field and the label.
				if( mSceneEdit_StartAppDelayTime > 1 )
				{
					mSceneEdit_StartAppDelayTime--;
					sb_delayedstartapptime.setProgress(mSceneEdit_StartAppDelayTime - 1);
				}
			}
		});
		// シークバーの「＋」ボタンクリック
		ImageButton ibDelayedStartAppTimeNext = (ImageButton) v.findViewById(R.id.ib_delaystartapp_button_next);
		ibDelayedStartAppTimeNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Stops at 300 seconds, the value of progress 299.
				if( mSceneEdit_StartAppDelayTime < 300 )
				{
					mSceneEdit_StartAppDelayTime++;
					sb_delayedstartapptime.setProgress(mSceneEdit_StartAppDelayTime - 1);
				}
			}
		});

		// アプリ実行設定スイッチと連動して設定を有効･無効にする
		if( mSceneEdit_StartAppOnOff == 0 )
		{
			// This final pass sets the delayed-start controls from the on/off switch and the delayed-start flag.
			cbDelayed.setEnabled(false);
			EnableDisableDelayedStartAppViews(false);
		}
		else
		{
			cbDelayed.setEnabled(true);
			EnableDisableDelayedStartAppViews(mSceneEdit_StartAppDelayed != 0);
		}

		return v;
	}

	// 設定ファイルから変数にシーンデータを読み込む
	private void LoadSettingsFromPreference()
	{
		// 環境設定インスタンスを取得
		SharedPreferences mainPref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		// Every key ends with the scene number, for example scene 3 reads
		// "key_scenerelay_onoff_3"; the names must match those written by SaveSceneState.
		String SceneNo = Integer.toString(mSceneEdit_SceneNo);

		// ----- 定時シーン切り替え -----
		String value_scenerelay_onoff = "key_scenerelay_onoff_" + SceneNo;
		boolean scenerelay_onoff = mainPref.getBoolean(value_scenerelay_onoff, false);
		mSceneEdit_bSeneRelayOnOff = scenerelay_onoff;

		String value_scenerelay_sceneno = "key_scenerelay_sceneno_" + SceneNo;
		// When the key is missing, the scene points at itself; out-of-range values are clamped, so
		// 12 with a cap of 10 becomes 9.
		int iSRSNo = mainPref.getInt(value_scenerelay_sceneno, mSceneEdit_SceneNo);
		mSceneEdit_SceneRelaySceneNo = iSRSNo;
		if( iSRSNo < 0 ) { mSceneEdit_SceneRelaySceneNo=0; }
		else if( iSRSNo >= mScene_Max ) { mSceneEdit_SceneRelaySceneNo=mScene_Max-1; }

		String value_scenerelay_time = "key_scenerelay_time_" + SceneNo;
		// A missing key means 5 seconds; stored values are clamped to 1..30, so 45 becomes 30.
		int iSRTime = mainPref.getInt(value_scenerelay_time, 5);
		mSceneEdit_SceneRelayTime = iSRTime;
		if( iSRTime < 1 ) { mSceneEdit_SceneRelayTime=1; }
		else if( iSRTime > 30 ) { mSceneEdit_SceneRelayTime=30; }

		// ----- アプリ実行設定 -----
		String value_startapp_onoff = "key_startapp_onoff" + SceneNo;
		// This key has no underscore before the number (scene 3 gives "key_startapp_onoff3"), and
		// SaveSceneState writes it the same way.
		int startapp_onoff = mainPref.getInt(value_startapp_onoff, 0);
		mSceneEdit_StartAppOnOff = startapp_onoff;

		String value_startapp_runcode = "key_startapp_runcode_" + SceneNo;
		int iRunCode = mainPref.getInt(value_startapp_runcode, 0);
		// Not range-checked; the switch in onCreateView maps unknown codes to the app button.
		mSceneEdit_StartAppRunCode = iRunCode;

		String value_startapp_component = "key_startapp_component_" + SceneNo;
		String strComponent = mainPref.getString(value_startapp_component, "");
		mSceneEdit_StartAppComponent = strComponent;

		String value_startapp_name = "key_startapp_name_" + SceneNo;
		mSceneEdit_StartAppName = mainPref.getString(value_startapp_name, "");

		String value_startsc_name = "key_startshortcut_name_" + SceneNo;
		String ScName = mainPref.getString(value_startsc_name, "");
		mSceneEdit_StartScName = ScName;

		String value_startsc_action = "key_startsc_action_" + SceneNo;
		String ScAction = mainPref.getString(value_startsc_action, "");
		mSceneEdit_StartScAction = ScAction;

		String value_startsc_component = "key_startsc_component_" + SceneNo;
		String ScComponent = mainPref.getString(value_startsc_component, "");
		mSceneEdit_StartScComponent = ScComponent;

		String value_startsc_type = "key_startsc_type_" + SceneNo;
		String ScType = mainPref.getString(value_startsc_type, "");
		mSceneEdit_StartScType = ScType;

		String value_startsc_flag = "key_startsc_flag_" + SceneNo;
		int ScFlag = mainPref.getInt(value_startsc_flag, 0);
		mSceneEdit_StartScFlag = ScFlag;

		String value_startsc_uri = "key_startsc_uri_" + SceneNo;
		String ScUri = mainPref.getString(value_startsc_uri, "");
		mSceneEdit_StartScUri = ScUri;

		String value_startsc_iconname = "key_startsc_iconname_" + SceneNo;
		String ScIconName = mainPref.getString(value_startsc_iconname, "");
		mSceneEdit_StartScIconName = ScIconName;

		String value_startsc_iconpkg = "key_startsc_iconpkg_" + SceneNo;
		String ScIconPkg = mainPref.getString(value_startsc_iconpkg, "");
		mSceneEdit_StartScIconPkg = ScIconPkg;

		String value_startsc_uliconres = "key_startsc_uliconres_" + SceneNo;
		int ScULIconRes = mainPref.getInt(value_startsc_uliconres, 0);
		mSceneEdit_StartScUL_IconRes = ScULIconRes;

		String value_startsc_ulpkg = "key_startsc_ulpkg_" + SceneNo;
		String ScULPkg = mainPref.getString(value_startsc_ulpkg, "");
		mSceneEdit_StartScUL_Pkg = ScULPkg;

		mSceneEdit_StartScExtraNum = 0;
		mSceneEdit_StartScExtraKey.clear();
		mSceneEdit_StartScExtraCls.clear();
		mSceneEdit_StartScExtraVal.clear();
		String value_startsc_extranum = "key_startsc_extranum_" + SceneNo;
		// Entries whose key, class or value is empty are skipped, so the lists can be shorter than
		// the stored count. A count of 3 with an empty second key yields 2 entries, and the next
		// save renumbers them 0 and 1.
		int ScExtraNum = mainPref.getInt(value_startsc_extranum, 0);
		for( int eidx=0; eidx<ScExtraNum; eidx++ ) {
			String iEx = Integer.toString(eidx);
			String value_startsc_extrakey = "key_startsc_extrakey_" + SceneNo + "_" + iEx;
			String ScExtraKey = mainPref.getString(value_startsc_extrakey, "");
			if( ScExtraKey.equalsIgnoreCase("") ) {
				continue;
			}
			String value_startsc_extracls = "key_startsc_extracls_" + SceneNo + "_" + iEx;
			String ScExtraCls = mainPref.getString(value_startsc_extracls, "");
			if( ScExtraCls.equalsIgnoreCase("") ) {
				continue;
			}
			String value_startsc_extraval = "key_startsc_extraval_" + SceneNo + "_" + iEx;
			String ScExtraVal = mainPref.getString(value_startsc_extraval, "");
			if( ScExtraVal.equalsIgnoreCase("") ) {
				continue;
			}
			mSceneEdit_StartScExtraKey.add(ScExtraKey);
			mSceneEdit_StartScExtraCls.add(ScExtraCls);
			mSceneEdit_StartScExtraVal.add(ScExtraVal);
			mSceneEdit_StartScExtraNum++;
		}

		String value_startapp_action = "key_startapp_action_" + SceneNo;
		String strAction = mainPref.getString(value_startapp_action, "");
		// The action is stored by value string and mapped back to a spinner position; an unknown
		// or empty value selects position 0.
		int iPos = getAppActionPosition(mContext, strAction);
		if( iPos < 0 ) { iPos = 0; }
		mAppSpinnerPos = iPos;

		String value_startapp_param = "key_startapp_param_" + SceneNo;
		String strParam = mainPref.getString(value_startapp_param, "");
		mSceneEdit_StartAppParameter = strParam;

		String value_startapp_delayedstart = "key_startapp_delayedstart_" + SceneNo;
		int delayed_start = mainPref.getInt(value_startapp_delayedstart, 0);
		mSceneEdit_StartAppDelayed = delayed_start;

		String value_startapp_delayedtime = "key_startapp_delayedtime_" + SceneNo;
		// A missing key means 5 seconds; stored values are clamped to 1..300.
		int iDelayTime = mainPref.getInt(value_startapp_delayedtime, 5);
		mSceneEdit_StartAppDelayTime = iDelayTime;
		if( iDelayTime < 1 ) { mSceneEdit_StartAppDelayTime=1; }
		else if( iDelayTime > 300 ) { mSceneEdit_StartAppDelayTime=300; }
	}

	// 変数に設定をクリアに相当する情報をセットする
	private void SetClearedSettings()
	{
		// ----- 定時シーン切り替え -----
		mSceneEdit_bSeneRelayOnOff=false;
		// Uses the same values LoadSettingsFromPreference falls back to when a key is missing,
		// including a relay target equal to this scene.
		mSceneEdit_SceneRelaySceneNo=mSceneEdit_SceneNo;
		mSceneEdit_SceneRelayTime=5;

		// ----- 起動アプリ設定 -----
		mSceneEdit_StartAppOnOff = 0;
		mSceneEdit_StartAppRunCode = 0;
		mSceneEdit_StartAppComponent = "";
		mSceneEdit_StartAppName = "";
		mSceneEdit_StartScName = "";
		mSceneEdit_StartScAction = "";
		mSceneEdit_StartScComponent = "";
		mSceneEdit_StartScType = "";
		mSceneEdit_StartScFlag = 0;
		mSceneEdit_StartScUri = "";
		mSceneEdit_StartScIconName = "";
		mSceneEdit_StartScIconPkg = "";
		mSceneEdit_StartScUL_IconRes = 0;
		mSceneEdit_StartScUL_Pkg = "";
		mSceneEdit_StartScExtraNum = 0;
		mSceneEdit_StartScExtraKey.clear();
		mSceneEdit_StartScExtraCls.clear();
		mSceneEdit_StartScExtraVal.clear();

		// ----- アプリ実行Action設定 -----
		mAppSpinnerPos=0;
		mSceneEdit_StartAppParameter="";

		// ----- アプリ遅延起動設定 -----
		mSceneEdit_StartAppDelayed = 0;
		mSceneEdit_StartAppDelayTime=5;
	}

	// アプリ選択Activityを起動する
	private void StartAppSelectActivity(Context context)
	{
		// Spinner 表示開始
		SceneSwitchLib.ShowSpinnerDialog((AppCompatActivity) getActivity(), mWaitProgressDialog);

		// Activityに移行する
		Intent activity_appselect = new Intent(context, Activity_AppSelect.class);
		// The wait dialog shown above is dismissed when an EVENT_FINISH_WAITSPINNER broadcast
		// reaches the receiver; the current component is passed to the picker as an extra.
		activity_appselect.putExtra("PARAM_STARTAPP_COMPONENT", mSceneEdit_StartAppComponent);
		LauncherAppSelectActivity.launch(activity_appselect);
	}

	// ショートカットアプリ選択Activityを起動する
	private void StartShortcutSelectActivity(Context context)
	{
		// ショートカット一覧Activityに移行する
		Intent activity_shortcutselect = new Intent(Intent.ACTION_PICK_ACTIVITY);

		// ショートカット作成のIntent
		Intent scIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// ショートカットを選択する処理とわかるアクション設定
		activity_shortcutselect.putExtra(Intent.EXTRA_INTENT, scIntent);
		// 選択画面のタイトルを設定
		activity_shortcutselect.putExtra(Intent.EXTRA_TITLE, getString(R.string.txt_StartApp_Shortcut_ListTtile));

		// ACTION_PICK_ACTIVITY lists the activities that handle the wrapped ACTION_CREATE_SHORTCUT
		// intent, under the EXTRA_TITLE title; the chosen one comes back to
		// LauncherShortCutSelectActivity.
		LauncherShortCutSelectActivity.launch(activity_shortcutselect);
	}

	/**
	 * Adapts the parameter field to the action at pos by its value name. ACTION_VIEW expects a URI
	 * and hides the contact button, and ACTION_SENDTO expects an e-mail address. Every other name,
	 * including the empty name of an out-of-range position, expects a phone number; the contact
	 * button shows for the last two cases.
	 */
	void ChangeParameterText(Context context, int pos )
	{
		TextView param_label = (TextView) mMainView.findViewById(R.id.text_startapp_parameter);
		EditText et;
		ImageView iv;

		String Text;
		String actionName = getAppActionName(context, pos);
		if( actionName.equalsIgnoreCase("ACTION_VIEW") ) {
			Text = context.getResources().getString(R.string.txt_StartApp_Content);
			// URI入力のタイプに変更
			et = (EditText) mMainView.findViewById(R.id.edit_startapp_parameter);
			et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			// 電話帳アイコンを消す
			iv = (ImageView) mMainView.findViewById(R.id.imageView_contact);
			iv.setVisibility(View.GONE);
		} else if( actionName.equalsIgnoreCase("ACTION_SENDTO") ) {
			Text = context.getResources().getString(R.string.txt_StartApp_MailAddress);
			// EMailAddress入力のタイプに変更
			et = (EditText) mMainView.findViewById(R.id.edit_startapp_parameter);
			et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// 電話帳アイコンを表示
			iv = (ImageView) mMainView.findViewById(R.id.imageView_contact);
			iv.setVisibility(View.VISIBLE);
		} else {
			Text = context.getResources().getString(R.string.txt_StartApp_PhoneNumber);
			// 数字類入力なので電話番号のタイプに変更
			et = (EditText) mMainView.findViewById(R.id.edit_startapp_parameter);
			et.setInputType(InputType.TYPE_CLASS_PHONE);
			// 電話帳アイコンを表示
			iv = (ImageView) mMainView.findViewById(R.id.imageView_contact);
			iv.setVisibility(View.VISIBLE);
		}
		param_label.setText(Text);
	}

	// ImageViewから画像を消す
	private void ClearAppComponentImage()
	{
		// image(ImageView)をクリア
		ImageView clear_view = (ImageView) mMainView.findViewById(R.id.imageView_startapp);
		// Resets the image and both app fields together.
		clear_view.setImageResource(R.drawable.ic_nowallpaper);
		mSceneEdit_StartAppComponent = "";
		mSceneEdit_StartAppName = "";

		// チェックボックスをOFFにする
		CheckBox cb = (CheckBox) mMainView.findViewById(R.id.checkBox_startapp);
		// If the box was checked, the change runs the switch listener, which sets the on/off field
		// to 0 and disables the delay controls; if it was already off, nothing fires.
		cb.setChecked(false);
	}

	/**
	 * Drops every shortcut field, including the UL icon resource and package, then resets the
	 * image, the name label and the start switch.
	 */
	private void ClearShortcutComponentImage()
	{
		// 設定をクリア
		mSceneEdit_StartScName = "";
		mSceneEdit_StartScAction = "";
		mSceneEdit_StartScComponent = "";
		mSceneEdit_StartScType = "";
		mSceneEdit_StartScFlag = 0;
		mSceneEdit_StartScUri = "";
		mSceneEdit_StartScIconName = "";
		mSceneEdit_StartScIconPkg = "";
		mSceneEdit_StartScUL_IconRes = 0;
		mSceneEdit_StartScUL_Pkg = "";
		mSceneEdit_StartScExtraNum = 0;
		mSceneEdit_StartScExtraKey.clear();
		mSceneEdit_StartScExtraCls.clear();
		mSceneEdit_StartScExtraVal.clear();

		// クリアする対象のImageViewを取得
		ImageView ivSC = mMainView.findViewById(R.id.imageView_shortcut);

		// Imageをクリア
		ivSC.setImageResource(R.drawable.ic_nowallpaper);

		// ショートカット名クリア
		TextView tv = mMainView.findViewById(R.id.text_startapp_shortcut_name);
		tv.setText(mSceneEdit_StartScName);

		// チェックボックスをOFFにする
		CheckBox cb = (CheckBox) mMainView.findViewById(R.id.checkBox_startapp);
		cb.setChecked(false);
	}

	// アプリ選択･電話帳選択Activityからの返信処理イベント ( アプリ選択･電話帳選択は、Activityから実施及び結果をコールバック )
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//---アプリ選択
		if(requestCode == 107 )
		{
			// Request-code path for the same four flows as the launchers: 107 app picker, 109
			// shortcut creator list, 110 shortcut result and 108 contact; each branch mirrors its
			// launcher callback.
			if (resultCode == Activity.RESULT_OK)
			{
				String component = data.getStringExtra("PARAM_STARTAPP_COMPONENT");
				String appName = data.getStringExtra("PARAM_STARTAPP_NAME");
				// アプリアイコンを取得してViewに設定
				Bitmap appIcon = getApplicationIconImage(mContext, component);	// アイコンのBitmapを取得
				ImageView iv = (ImageView) mMainView.findViewById(R.id.imageView_startapp);
				if( appIcon == null )
				{
					iv.setImageResource(R.drawable.ic_nowallpaper);
					mSceneEdit_StartAppComponent = "";			// アイコンが取得できなかったら起動対象のアプリなし
					mSceneEdit_StartAppName = "";
				}
				else
				{
					iv.setImageBitmap(appIcon); // アイコンを表示
					mSceneEdit_StartAppComponent = component;
					mSceneEdit_StartAppName = appName;
				}
			}
		}
		//---ショートカットから選択
		else if(requestCode == 109 )
		{
			if( resultCode == Activity.RESULT_OK )
			{
				mSceneEdit_StartScUL_Label = "";
				mSceneEdit_StartScUL_Pkg = "";
				mSceneEdit_StartScUL_IconRes = 0;
				PackageManager pkgmgr = mContext.getPackageManager();
				List<ResolveInfo> pickList = pkgmgr.queryIntentActivities(data, 0);
				for( ResolveInfo info : pickList ){
					mSceneEdit_StartScUL_Label = info.loadLabel(pkgmgr).toString();
					mSceneEdit_StartScUL_Pkg = info.activityInfo.packageName;
					mSceneEdit_StartScUL_IconRes = info.activityInfo.getIconResource();
					break;
				}

				// Starting the creator with code 110 routes its reply to the branch below.
				startActivityForResult(data, 110 );
			}
		}
		//---ショートカットを選んだ後
		else if(requestCode == 110 )
		{
			if( resultCode == Activity.RESULT_OK )
			{
				mSceneEdit_StartScName = "";
				mSceneEdit_StartScAction = "";
				mSceneEdit_StartScComponent = "";
				mSceneEdit_StartScType = "";
				mSceneEdit_StartScFlag = 0;
				mSceneEdit_StartScUri = "";
				mSceneEdit_StartScIconName = "";
				mSceneEdit_StartScIconPkg = "";
				mSceneEdit_StartScExtraNum = 0;
				mSceneEdit_StartScExtraKey.clear();
				mSceneEdit_StartScExtraCls.clear();
				mSceneEdit_StartScExtraVal.clear();

				String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				String SCName = mSceneEdit_StartScUL_Label + ":" + name;
				mSceneEdit_StartScName = SCName;

				Intent.ShortcutIconResource iconRes = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
				if( iconRes != null ){
					mSceneEdit_StartScIconName = iconRes.resourceName;
					mSceneEdit_StartScIconPkg = iconRes.packageName;
				}

				Intent pickIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				if( pickIntent == null ){
					String msgStr = getString(R.string.msg_StartApp_Cannot_Get_ShortCutInfo);
					EditShowMessage(msgStr, Toast.LENGTH_LONG);
				}
				else
				{
					String action = pickIntent.getAction();
					if( action != null ){
						mSceneEdit_StartScAction = action;
					}

					ComponentName compName = pickIntent.getComponent();
					if( compName != null ){
						mSceneEdit_StartScComponent = compName.flattenToString();
					}

					mSceneEdit_StartScFlag = pickIntent.getFlags();
					mSceneEdit_StartScType = pickIntent.getType();

					Uri uri = pickIntent.getData();
					if( uri != null ){
						mSceneEdit_StartScUri = uri.toString();
					}

					Bundle bundle = pickIntent.getExtras();
					if( bundle != null && bundle.size() > 0 ){
						Set<String> keySet = bundle.keySet();
						for( String key : keySet ) {
							String retValue;
							Object obj = bundle.get(key);
							if( obj == null ){
								continue;
							}
							if( key.equalsIgnoreCase("") ){
								continue;
							}

							String cls = obj.getClass().getSimpleName();
							if( cls.equalsIgnoreCase("String")) {
								retValue = bundle.getString(key);
							} else if( cls.equalsIgnoreCase("Integer")) {
								int iVal = bundle.getInt(key);
								retValue = Integer.toString(iVal);
							} else if( cls.equalsIgnoreCase("Boolean")) {
								boolean bVal = bundle.getBoolean(key);
								retValue = Boolean.toString(bVal);
							} else if( cls.equalsIgnoreCase("Byte")) {
								byte bVal = bundle.getByte(key);
								Byte brv = bVal;
								retValue = Byte.toString(brv);
							} else if( cls.equalsIgnoreCase("Character")) {
								char cVal = bundle.getChar(key);
								retValue = Character.toString(cVal);
							} else if( cls.equalsIgnoreCase("Float")) {
								float fVal = bundle.getFloat(key);
								retValue = Float.toString(fVal);
							} else if( cls.equalsIgnoreCase("Double")) {
								double dVal = bundle.getDouble(key);
								retValue = Double.toString(dVal);
							} else if( cls.equalsIgnoreCase("Long")) {
								long lVal = bundle.getLong(key);
								retValue = Long.toString(lVal);
							} else if( cls.equalsIgnoreCase("Short")) {
								short sVal = bundle.getShort(key);
								retValue = Short.toString(sVal);
							} else if( cls.equalsIgnoreCase("CharSequence")) {
								CharSequence csVal = bundle.getCharSequence(key);
								retValue = (String)csVal;
							} else {
								retValue = "";
							}
							if( retValue != null && ! retValue.equalsIgnoreCase("") ){
								mSceneEdit_StartScExtraKey.add(key);
								mSceneEdit_StartScExtraCls.add(cls);
								mSceneEdit_StartScExtraVal.add(retValue);
								mSceneEdit_StartScExtraNum++;
							}
						} // for( String key : keySet )
					}
				}

				// Unlike the launcher callback, this refresh runs even when EXTRA_SHORTCUT_INTENT
				// is missing, so the name and icon still appear.
				TextView tv = (TextView) mMainView.findViewById(R.id.text_startapp_shortcut_name);
				tv.setText(mSceneEdit_StartScName);
				ImageView iv = (ImageView) mMainView.findViewById(R.id.imageView_shortcut);
				SetShortCutImage(iv, mSceneEdit_StartScIconName, mSceneEdit_StartScIconPkg, mSceneEdit_StartScUL_IconRes, mSceneEdit_StartScUL_Pkg);
			}
		}
		//---電話帳選択
		else if(requestCode == 108 )
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Spinner spinner = (Spinner) mMainView.findViewById(R.id.spn_startapp_action);
				int pos = spinner.getSelectedItemPosition();
				String actionName = getAppActionName(mContext, pos);
				final EditText edt_param = (EditText) mMainView.findViewById(R.id.edit_startapp_parameter);
				Cursor cursor;
				String number = "";
				Uri uri = (Uri) data.getData();
				if( actionName.equalsIgnoreCase("ACTION_SENDTO") ) {
					List<String> contactList = new ArrayList<String>();

					String[] emailColums = new String[]{
							ContactsContract.CommonDataKinds.Email._ID
					};

					FragmentActivity activity = getActivity();
					if( activity != null ) {
						// managedQuery hands the cursor to the activity to manage, so this branch
						// does not close it.
						cursor = activity.managedQuery(uri, emailColums, null, null, null);
						if (cursor.moveToFirst()) {
							// Phone._ID and Email._ID both come from BaseColumns, so this reads
							// the same _id column as the launcher callback.
							int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
							String id = cursor.getString(idIdx);
							String[] selectionArgs = {
									id
							};

							Uri mailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
							ContentResolver cr = mContext.getContentResolver();
							Cursor emailCursor = cr.query(mailUri, null
									, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", selectionArgs, null);
							if (emailCursor == null) {
								// 取得不可
								String message = getString(R.string.msg_StartApp_Cannot_Get_EmailAddress);
								EditShowMessage(message, Toast.LENGTH_SHORT);
							} else {
								try {
									if (emailCursor.moveToFirst()) {
										do {
											int emailIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
											if (emailIndex >= 0) {
												contactList.add(emailCursor.getString(emailIndex));
											}
										} while (emailCursor.moveToNext());
									}
									emailCursor.close();
								} catch (Exception e) {
									String message = getString(R.string.msg_StartApp_Cannot_Get_EmailAddress);
									EditShowMessage(message, Toast.LENGTH_SHORT);
								}
							}
						}
					}

					final int iNumber = contactList.size();
					if (iNumber <= 0) {
						// 選び直し
						String message = getString(R.string.msg_StartApp_ContactHasNoEmailAddress);
						EditShowMessage(message, Toast.LENGTH_SHORT);
					} else if (iNumber == 1) {
						number = contactList.get(0);
						edt_param.setText(number);
					} else {
						final String[] strEMailAddrs = new String[iNumber + 1];
						for (int i = 0; i < iNumber; i++) {
							strEMailAddrs[i] = contactList.get(i);
						}
						strEMailAddrs[iNumber] = "【　" + getString(R.string.txt_Cancel) + "　】";
						String message = getString(R.string.txt_StartApp_SelectEmailAddress_Title);
						final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(message);
						builder.setItems(strEMailAddrs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which < iNumber) {
									String number = strEMailAddrs[which];
									edt_param.setText(number);
								}
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				} else {
					FragmentActivity activity = getActivity();
					if( activity != null ) {
						cursor = activity.managedQuery(uri, null, null, null, null);
						if (cursor.moveToFirst()) {
							int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							if (idx >= 0) {
								number = cursor.getString(idx);
							}
						}
					}
					if( number.equalsIgnoreCase("") ){
						String message = getString(R.string.msg_StartApp_Cannot_Get_PhoneNumber);
						EditShowMessage(message, Toast.LENGTH_SHORT);
					} else {
						edt_param.setText(number);
					}
				}
			}
		}
		//---その他
		else
		{
			// Request codes this fragment does not handle go to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 指定したコンポーネントのLauncherActivityのアイコンを取得
	Bitmap getApplicationIconImage(Context context, String component)
	{
		// Scans every ACTION_MAIN/CATEGORY_LAUNCHER activity for one whose flattened component
		// equals the given string, ignoring case, and returns its icon as a bitmap. Null means no
		// match or an icon that could not be converted, which callers treat as "no app".
		Bitmap ret = null;
		String targetComponent = component;
		PackageManager pm = context.getPackageManager();

		// メインアクティビティとして起動できるもの、ランチャーに表示するもの、というintentを作る
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 上記条件でインストール済みアプリ内を検索する
		List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
		if( appList != null ) {
			for (ResolveInfo appInfo : appList) {
				// ここに該当するアプリごとの情報が詰まっている
				ActivityInfo activity = appInfo.activityInfo;
				String componentStr = activity.packageName;
				Drawable drawable = appInfo.loadIcon(pm);
				// パッケージ名とアクティビティ名からコンポーネント名を作成して比較する
				ComponentName cmp = ComponentName.unflattenFromString(componentStr + "/" + activity.name);
				String checkStr = "";
				if( cmp != null ){
					checkStr = cmp.flattenToString();
				}
				if( targetComponent.equalsIgnoreCase(checkStr) ) {
					// From Android O on, icons can be adaptive, so conversion goes through
					// GetIconBitmapForOreo; earlier versions cast straight to BitmapDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						Bitmap aIcon = GetIconBitmapForOreo(drawable);
						ret = aIcon;
					} else {
						ret = ((BitmapDrawable) drawable).getBitmap();
					}
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Same conversion as getApplicationIconImage, but matches an installed application by package
	 * name, ignoring case, instead of a launcher component.
	 */
	Bitmap getApplicationIconImageFromPkg(Context context, String pkgName)
	{
		Bitmap ret = null;
		String targetPackage = pkgName;
		PackageManager pm = context.getPackageManager();

		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		if( packages != null ) {
			for (ApplicationInfo packageInfo : packages ) {
				// ここに該当するアプリごとの情報が詰まっている
				String tmpPkgName = packageInfo.packageName;
				Drawable drawable = packageInfo.loadIcon(pm);
				if( targetPackage.equalsIgnoreCase(tmpPkgName) ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						Bitmap aIcon = GetIconBitmapForOreo(drawable);
						ret = aIcon;
					} else {
						ret = ((BitmapDrawable) drawable).getBitmap();
					}
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Turns an icon drawable into a bitmap. A BitmapDrawable gives its own bitmap, and an
	 * AdaptiveIconDrawable is drawn as background under foreground at its intrinsic size. Any
	 * other type returns null, which getApplicationIconImage passes on, so the app choice is
	 * cleared.
	 */
	Bitmap GetIconBitmapForOreo(Drawable drawable) {
		Bitmap ret;
		if( drawable instanceof BitmapDrawable ) {

			// If the drawable is already a BitmapDrawable we can use it straight away.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

			ret = bitmapDrawable.getBitmap();

		} else if (drawable instanceof AdaptiveIconDrawable) {

			// AdaptiveIconDrawable need Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
			AdaptiveIconDrawable mAdaptiveIcon = (AdaptiveIconDrawable) drawable;

			// Combines the AdaptiveIconDrawable foreground and background into one Drawable
			Drawable[] drr = new Drawable[2];
			drr[0] = mAdaptiveIcon.getBackground();
			drr[1] = mAdaptiveIcon.getForeground();
			LayerDrawable layerDrawable = new LayerDrawable(drr);

			// Draws the LayerDrawable on a Canvas.
			int width = layerDrawable.getIntrinsicWidth();
			int height = layerDrawable.getIntrinsicHeight();
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			// The bounds fill the whole bitmap, so both layers are drawn across it.
			layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			layerDrawable.draw(canvas);
			ret = bmp;

		} else {
			ret = null;
		}

		return ret;
	}

	// スイッチ関連の値をOFFに変更
	private void ClearEditSettings()
	{
		//---アプリ実行
		// ----- スイッチ -----
		mSceneEdit_StartAppOnOff = 0;
		// Resets scene settings in both fields and widgets; the receiver calls this on the
		// settings-cleared event, so mMainView must exist.
		CheckBox cbOnOff = (CheckBox)mMainView.findViewById(R.id.checkBox_startapp);
		// If the box was checked, unchecking fires the switch listener, which recomputes the run
		// code from the radio buttons before they are reset below; because the switch is now off,
		// no picker opens.
		cbOnOff.setChecked(false);
		// ----- 遅延起動スイッチ -----
		mSceneEdit_StartAppDelayed = 0;
		CheckBox cbDelayed = (CheckBox)mMainView.findViewById(R.id.checkBox_delayedstartapp);
		cbDelayed.setChecked(false);
		// 遅延起動時間は「5」とする
		mSceneEdit_StartAppDelayTime = 5;
		// 画面上の値も設定する
		TextView tv = (TextView) mMainView.findViewById(R.id.tv_delaystartapp_seekbar_value);
		tv.setText(String.format(Locale.US, "%d", mSceneEdit_StartAppDelayTime) + mContext.getString(R.string.txt_Unit_Second));
		// シークバーも設定する
		SeekBar sb = (SeekBar) mMainView.findViewById(R.id.sb_delaystartappytime);
		// setProgress runs onProgressChanged, which writes the same 5 seconds back and refreshes
		// the label.
		sb.setProgress(mSceneEdit_StartAppDelayTime - 1);

		// ----- アプリ起動･ショートカット･Actionラジオボタン -----
		RadioButton rb1 = (RadioButton) mMainView.findViewById(R.id.rb_startapp_specified_app);	rb1.setChecked(true);
		// With the app button checked and the switch already off, its listener opens no picker;
		// the other two buttons are unchecked to keep the three exclusive.
		RadioButton rb2 = (RadioButton) mMainView.findViewById(R.id.rb_startapp_specified_shortcut);		rb2.setChecked(false);
		RadioButton rb3 = (RadioButton) mMainView.findViewById(R.id.rb_startapp_specified_action);	rb3.setChecked(false);

		// ----- Action選択スピナー -----
		Spinner spinner = (Spinner)mMainView.findViewById(R.id.spn_startapp_action);
		// The action spinner returns to position 0; when the position changes, its selection
		// callback adjusts the parameter field.
		mAppSpinnerPos = 0;
		spinner.setSelection(0);

		// ----- Parameter文字列 -----
		mSceneEdit_StartAppParameter = "";
		EditText et = (EditText) mMainView.findViewById(R.id.edit_startapp_parameter);
		et.setText(mSceneEdit_StartAppParameter);

		//---定時シーンチェンジ
		// ----- スイッチ -----
		mSceneEdit_bSeneRelayOnOff = false;
		CheckBox cbScene = (CheckBox)mMainView.findViewById(R.id.checkBox_scenerelay);
		cbScene.setChecked(mSceneEdit_bSeneRelayOnOff);
		// ----- Scene選択スピナー -----
		Spinner spinner2 = (Spinner)mMainView.findViewById(R.id.spn_scenerelay_scenes);
		// The relay target returns to this scene, matching SetClearedSettings.
		spinner2.setSelection(mSceneEdit_SceneNo);
		// ----- リレータイムをクリア -----
		mSceneEdit_SceneRelayTime = 5;
		// 画面上の値も設定する
		TextView tv2 = (TextView) mMainView.findViewById(R.id.tv_scenerelaytime_seekbar_value);
		tv2.setText(String.format(Locale.US, "%d", mSceneEdit_SceneRelayTime) + mContext.getString(R.string.txt_Unit_Second));
		// シークバーも設定する
		SeekBar sb2 = (SeekBar) mMainView.findViewById(R.id.sb_scenerelaytime);
		sb2.setProgress(mSceneEdit_SceneRelayTime - 1);

		// ----- 起動アプリ画像設定 -----
		ImageView iv = (ImageView) mMainView.findViewById(R.id.imageView_startapp);
		iv.setImageResource(R.drawable.ic_nowallpaper);
		// Clears the app and shortcut choices the same way ClearShortcutComponentImage does, but
		// leaves the switch alone because it was already turned off above.
		mSceneEdit_StartAppComponent = "";
		mSceneEdit_StartAppName = "";

		mSceneEdit_StartScName = "";
		mSceneEdit_StartScAction = "";
		mSceneEdit_StartScComponent = "";
		mSceneEdit_StartScType = "";
		mSceneEdit_StartScFlag = 0;
		mSceneEdit_StartScUri = "";
		mSceneEdit_StartScIconName = "";
		mSceneEdit_StartScIconPkg = "";
		mSceneEdit_StartScUL_IconRes = 0;
		mSceneEdit_StartScUL_Pkg = "";
		mSceneEdit_StartScExtraNum = 0;
		mSceneEdit_StartScExtraKey.clear();
		mSceneEdit_StartScExtraCls.clear();
		mSceneEdit_StartScExtraVal.clear();

		ImageView ivSC = (ImageView) mMainView.findViewById(R.id.imageView_shortcut);
		ivSC.setImageResource(R.drawable.ic_nowallpaper);
		TextView tvSC = (TextView) mMainView.findViewById(R.id.text_startapp_shortcut_name);
		tvSC.setText(mSceneEdit_StartScName);
	}

	// アプリActionの位置を取得
	int getAppActionPosition(Context context, String appAction)
	{
		// Linear, case-insensitive search of the values array; returns the first matching index,
		// or -1 when none matches.
		final String[] strAppActions = context.getResources().getStringArray(R.array.txt_StartApp_Actions_values);
		final int iNumber = strAppActions.length;
		int iFoundPos = -1;
		for (int iEntry = 0; iEntry < iNumber; iEntry++)
		{
			String actionCode = strAppActions[iEntry];
			if( appAction.equalsIgnoreCase(actionCode) )
			{
				iFoundPos = iEntry;
				break;
			}
		}
		return iFoundPos;
	}

	String getAppActionName(Context context, int pos)
	{
		// Maps a spinner position to its action value; positions outside the array, such as -1
		// when nothing is selected, give "".
		final String[] strAppActions = context.getResources().getStringArray(R.array.txt_StartApp_Actions_values);
		final int iNumber = strAppActions.length;
		String retName = "";
		if( pos >= 0 && pos < iNumber )
		{
			retName = strAppActions[pos];
		}
		return retName;
	}

	/**
	 * Sets the shortcut image in three tries: the named icon resource from the shortcut's package,
	 * then the creator activity's icon resource id, then the placeholder. getImage records whether
	 * a try succeeded.
	 */
	private void SetShortCutImage(ImageView iv, String iconName, String iconPkg, int ulIconRes, String ulPkg)
	{
		int getImage = 0;
		if( ! iconName.equalsIgnoreCase("") && ! iconPkg.equalsIgnoreCase("") )
		{
			PackageManager pkgmgr = mContext.getPackageManager();
			Resources resources = null;
			try {
				resources = pkgmgr.getResourcesForApplication(iconPkg);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package leaves resources null, so this try is skipped.
				e.printStackTrace();
			}
			if (resources != null) {
				// getIdentifier with a null type accepts a fully qualified "package:type/entry"
				// name, the form icon resources carry; 0 means not found.
				int resId = resources.getIdentifier(iconName, null, iconPkg);
				if (resId != 0) {
					Drawable drawable = null;
					try {
						drawable = resources.getDrawable(resId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (drawable != null) {
						iv.setImageDrawable(drawable);
						getImage = 1;
					}
				}
			}
		}
		// The creator icon is tried only when the named icon failed and both creator values were
		// recorded.
		if( getImage == 0 && ulIconRes != 0 && ! ulPkg.equalsIgnoreCase("") )
		{
			PackageManager pkgmgr = mContext.getPackageManager();
			Resources resources = null;
			try {
				resources = pkgmgr.getResourcesForApplication(ulPkg);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (resources != null) {
				Drawable drawable = null;
				try {
					drawable = resources.getDrawable(ulIconRes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (drawable != null) {
					iv.setImageDrawable(drawable);
					getImage = 1;
				}
			}
		}
		if( getImage != 1 )
		{
			iv.setImageResource(R.drawable.ic_nowallpaper);
		}
	}

	// シーン名一覧テーブルを作成する
	private static void CreateSceneNameStringTable(Context context, ArrayList<String> tableArray)
	{
		// Builds one entry per scene from 0 to mScene_Max-1, labelled from 1, so scene 0 named
		// "Home" appears as "[1] Home". The index equals the scene number, so the relay spinner
		// position is saved directly as the target.
		if( tableArray == null ) {return;}

		context.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		for( int iScene=0; iScene<mScene_Max; iScene++ )
		{
			String SceneName = SceneSwitchLib.GetSceneName(context, iScene);
			int iDispScene = iScene + 1;
			SceneName = "[" + Integer.toString(iDispScene) + "] " + SceneName;
			tableArray.add(SceneName);
		}
	}

	// 保存の前に、Viewfragmentの画面にシーン名がなければ保存を行わない。
	private boolean CheckSceneNameInViewFragment()
	{
		// Returns false only when the view page is found and its scene-name field is empty; the
		// receiver calls this, and it needs the fragment attached to an activity.
		boolean ret = true;
		// If the view page is not found, the check passes and the save goes ahead.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if( fm != null )
		{
			Fragment_SceneEdit_View frg = (Fragment_SceneEdit_View) Fragment_SceneEdit_Main.FindPage(getActivity(), 0);
			if( frg != null )
			{
				String tmpName = frg.GetSceneNameInEditText();
				if( tmpName.equalsIgnoreCase("") )
				{
					ret = false;
				}
			}
		}
		return ret;
	}

	// 遅延起動関連の表示項目の有効無効を一括で行う
	private void EnableDisableDelayedStartAppViews(boolean enableDisable)
	{
		// Each lookup is null-checked, so a layout without one of these views is tolerated.
		TextView tv_DelayedStartAppTime = (TextView) mMainView.findViewById(R.id.text_delayedstartapp_time);
		if( tv_DelayedStartAppTime != null )
		{
			tv_DelayedStartAppTime.setEnabled(enableDisable);
		}

		TextView tv_DelayedStartAppTime_Value = (TextView) mMainView.findViewById(R.id.tv_delaystartapp_seekbar_value);
		if( tv_DelayedStartAppTime_Value != null )
		{
			tv_DelayedStartAppTime_Value.setEnabled(enableDisable);
		}

		ImageButton ib_DelayedStartAppTime_Prev = (ImageButton) mMainView.findViewById(R.id.ib_delaystartapp_button_prev);
		if( ib_DelayedStartAppTime_Prev != null )
		{
			ib_DelayedStartAppTime_Prev.setEnabled(enableDisable);
		}

		ImageButton ib_DelayedStartAppTime_Next = (ImageButton) mMainView.findViewById(R.id.ib_delaystartapp_button_next);
		if( ib_DelayedStartAppTime_Next != null )
		{
			ib_DelayedStartAppTime_Next.setEnabled(enableDisable);
		}

		SeekBar sb_DelayedStartAppTime = (SeekBar) mMainView.findViewById(R.id.sb_delaystartappytime);
		if( sb_DelayedStartAppTime != null )
		{
			sb_DelayedStartAppTime.setEnabled(enableDisable);
		}
	}

	// 定時シーン切り替え機能関連の表示項目の有効無効を一括で行う
	private void EnableDisableSceneRelayViews(boolean enableDisable)
	{
		// Enables or disables every relay control together, with the same null handling as the
		// delay helper.
		TextView tv_SceneRelayScene = (TextView) mMainView.findViewById(R.id.textView_scenerelay_scene);
		if( tv_SceneRelayScene != null )
		{
			tv_SceneRelayScene.setEnabled(enableDisable);
		}

		Spinner spn_SceneRelayScenes = (Spinner) mMainView.findViewById(R.id.spn_scenerelay_scenes);
		if( spn_SceneRelayScenes != null )
		{
			spn_SceneRelayScenes.setEnabled(enableDisable);
		}

		TextView tv_SceneRelayTime = (TextView) mMainView.findViewById(R.id.text_scenerelay_time);
		if( tv_SceneRelayTime != null )
		{
			tv_SceneRelayTime.setEnabled(enableDisable);
		}

		TextView tv_SceneRelayTime_Value = (TextView) mMainView.findViewById(R.id.tv_scenerelaytime_seekbar_value);
		if( tv_SceneRelayTime_Value != null )
		{
			tv_SceneRelayTime_Value.setEnabled(enableDisable);
		}

		ImageButton ib_DelayedSceneRelayTime_Prev = (ImageButton) mMainView.findViewById(R.id.ib_scenerelaytime_button_prev);
		if( ib_DelayedSceneRelayTime_Prev != null )
		{
			ib_DelayedSceneRelayTime_Prev.setEnabled(enableDisable);
		}

		ImageButton ib_DelayedSceneRelayTime_Next = (ImageButton) mMainView.findViewById(R.id.ib_scenerelaytime_button_next);
		if( ib_DelayedSceneRelayTime_Next != null )
		{
			ib_DelayedSceneRelayTime_Next.setEnabled(enableDisable);
		}

		SeekBar sb_DelayedSceneRelayTime = (SeekBar) mMainView.findViewById(R.id.sb_scenerelaytime);
		if( sb_DelayedSceneRelayTime != null )
		{
			sb_DelayedSceneRelayTime.setEnabled(enableDisable);
		}
	}

	//---設定をPreferenceに保存
	String SaveSceneState(int sceneNo)
	{
		// Writes every setting of the given scene with separate synchronous commits. Relay time,
		// delay, switches, run mode, relay target, action and parameter come from the widgets; the
		// app and shortcut data come from the fields. ret stays null.
		String ret = null;
		String SceneNo = Integer.toString(sceneNo);

		// 環境設定インスタンスを取得
		SharedPreferences mainPref = mContext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

		// ----- 定時シーン切り替え設定 -----
		// RelayTime
		String value_scenerelaytime = "key_scenerelay_time_" + SceneNo;	// Key
		SeekBar sb_relaytime = (SeekBar) mMainView.findViewById(R.id.sb_scenerelaytime);			// 画面上の対象オブジェクト
		// Progress 0..29 becomes 1..30; the clamp and warning trigger only if the seek bar held a
		// value outside that range.
		int newSeekvalue = sb_relaytime.getProgress() + 1;	// 最小観測値からずれているので調整
		int setValue = newSeekvalue;
		boolean isWrong = false;
		if( setValue < 1 )
		{
			setValue = 1;
			isWrong = true;
		}
		else if( setValue > 30 )
		{
			setValue=30;
			isWrong = true;
		}
		if( isWrong == true )
		{
			String message = getString(R.string.msg_SceneRelayTime_Wrong);
			EditShowMessage(message, Toast.LENGTH_SHORT);
		}
		mainPref.edit().putInt(value_scenerelaytime, setValue).commit();	// Valueに設定

		// DelayStartAppTime
		String value_delayedstarttime = "key_startapp_delayedtime_" + SceneNo;	// Key
		SeekBar sb_starttime = (SeekBar) mMainView.findViewById(R.id.sb_delaystartappytime);			// 画面上の対象オブジェクト
		// Same adjustment for the delay: progress 0..299 becomes 1..300.
		newSeekvalue = sb_starttime.getProgress() + 1;	// 最小観測値からずれているので調整
		setValue = newSeekvalue;
		isWrong = false;
		if( setValue < 1 )
		{
			setValue = 1;
			isWrong = true;
		}
		else if( setValue > 300 )
		{
			setValue=300;
			isWrong = true;
		}
		if( isWrong == true )
		{
			String message = getString(R.string.msg_StartApp_DelayedTime_Wrong);
			EditShowMessage(message, Toast.LENGTH_SHORT);
		}
		mainPref.edit().putInt(value_delayedstarttime, setValue).commit();	// Valueに設定

		// ONOFF
		String value_scenerelay_onoff = "key_scenerelay_onoff_" + SceneNo;	// Key
		CheckBox cb_onoff = (CheckBox) mMainView.findViewById(R.id.checkBox_scenerelay);			// 画面上の対象オブジェクト
		boolean sb_onoff = cb_onoff.isChecked();
		if( sb_onoff )
		{
			mainPref.edit().putBoolean(value_scenerelay_onoff, true).commit();
		}
		else
		{
			mainPref.edit().putBoolean(value_scenerelay_onoff, false).commit();
		}

		// TargetSceneNo
		String value_scenerelay_sceneno = "key_scenerelay_sceneno_" + SceneNo;	// Key
		Spinner s_scene = (Spinner) mMainView.findViewById(R.id.spn_scenerelay_scenes);			// 画面上の対象オブジェクト
		// Stored as the spinner position, which equals the target scene number.
		int sceneNeNo = s_scene.getSelectedItemPosition();
		mainPref.edit().putInt(value_scenerelay_sceneno, sceneNeNo).commit();

		// 起動スイッチ
		String value_startapp_onoff = "key_startapp_onoff" + SceneNo;	// Key
		// The key has no underscore before the number, matching LoadSettingsFromPreference.
		CheckBox cb = (CheckBox) mMainView.findViewById(R.id.checkBox_startapp);	// 画面上の対象オブジェクト
		boolean bSwitch = cb.isChecked();
		if( bSwitch )
		{
			mainPref.edit().putInt(value_startapp_onoff, 1).commit();				// 1
		}
		else
		{
			mainPref.edit().putInt(value_startapp_onoff, 0).commit();				// 0
		}

		// RunCode
		RadioButton rb_shortcut = mMainView.findViewById(R.id.rb_startapp_specified_shortcut);
		RadioButton rb_action = mMainView.findViewById(R.id.rb_startapp_specified_action);
		int runCode;
		// Same radio-to-code mapping as the switch listener: shortcut 2, action 1, otherwise 0.
		if( rb_shortcut.isChecked() )
		{
			runCode = 2;
		}
		else if( rb_action.isChecked() )
		{
			runCode = 1;
		}
		else
		{
			runCode = 0;
		}
		String value_startapp_runcode = "key_startapp_runcode_" + SceneNo;	// Key
		mainPref.edit().putInt(value_startapp_runcode, runCode).commit();		// Value

		// Component
		String value_startapp_component = "key_startapp_component_" + SceneNo;	// Key
		mainPref.edit().putString(value_startapp_component, mSceneEdit_StartAppComponent).commit();	// Value

		// App名
		String value_appname = "key_startapp_name_" + SceneNo;	// Key
		mainPref.edit().putString(value_appname, mSceneEdit_StartAppName).commit();	// Value
		// If Component == undefined
		if( mSceneEdit_StartAppComponent.equalsIgnoreCase("") )
		{
			// Apply empty appname
			value_appname = "key_startapp_name_" + SceneNo;	// Key
			// Whenever no component is chosen, the name written just above is overwritten with "",
			// so the pair stays consistent.
			mainPref.edit().putString(value_appname, "").commit();	// Value
		}

		// ショートカット
		// Name
		String value_startsc_name = "key_startshortcut_name_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_name, mSceneEdit_StartScName).commit();	// Value

		// Action
		String value_startsc_action = "key_startsc_action_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_action, mSceneEdit_StartScAction).commit();	// Value

		// Component
		String value_startsc_component = "key_startsc_component_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_component, mSceneEdit_StartScComponent).commit();	// Value

		// Type
		String value_startsc_type = "key_startsc_type_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_type, mSceneEdit_StartScType).commit();	// Value

		// Flag
		String value_startsc_flag = "key_startsc_flag_" + SceneNo;	// Key
		mainPref.edit().putInt(value_startsc_flag, mSceneEdit_StartScFlag).commit();	// Value

		// Uri
		String value_startsc_uri = "key_startsc_uri_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_uri, mSceneEdit_StartScUri).commit();	// Value

		// IconName
		String value_startsc_iconname = "key_startsc_iconname_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_iconname, mSceneEdit_StartScIconName).commit();	// Value

		// IconPkg
		String value_startsc_iconpkg = "key_startsc_iconpkg_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_iconpkg, mSceneEdit_StartScIconPkg).commit();	// Value

		// ULIconRes
		String value_startsc_uliconres = "key_startsc_uliconres_" + SceneNo;	// Key
		mainPref.edit().putInt(value_startsc_uliconres, mSceneEdit_StartScUL_IconRes).commit();	// Value

		// ULPkg
		String value_startsc_ulpkg = "key_startsc_ulpkg_" + SceneNo;	// Key
		mainPref.edit().putString(value_startsc_ulpkg, mSceneEdit_StartScUL_Pkg).commit();	// Value

		// ExtraNum
		String value_startsc_extranum = "key_startsc_extranum_" + SceneNo;	// Key
		// The count is written before the entries, and the loader reads only that many.
		mainPref.edit().putInt(value_startsc_extranum, mSceneEdit_StartScExtraNum).commit();	// Value

		// ExtraContents
		for( int eidx=0; eidx<mSceneEdit_StartScExtraNum; eidx++ ) {
			// Entries are renumbered 0..count-1; keys with higher indexes left from an earlier,
			// larger set are not removed but lie beyond the stored count.
			String iEx = Integer.toString(eidx);

			// ExtraKey
			String value_startsc_extrakey = "key_startsc_extrakey_" + SceneNo + "_" + iEx;	// Key
			String ExKey = mSceneEdit_StartScExtraKey.get(eidx);
			mainPref.edit().putString(value_startsc_extrakey, ExKey).commit();	// Value

			// ExtraCls
			String value_startsc_extracls = "key_startsc_extracls_" + SceneNo + "_" + iEx;	// Key
			String ExCls = mSceneEdit_StartScExtraCls.get(eidx);
			mainPref.edit().putString(value_startsc_extracls, ExCls).commit();	// Value

			// ExtraVal
			String value_startsc_extraval = "key_startsc_extraval_" + SceneNo + "_" + iEx;	// Key
			String ExVal = mSceneEdit_StartScExtraVal.get(eidx);
			mainPref.edit().putString(value_startsc_extraval, ExVal).commit();	// Value
		}

		// Action
		Spinner alpp_spinner = (Spinner) mMainView.findViewById(R.id.spn_startapp_action);
		int appActionPos = alpp_spinner.getSelectedItemPosition();
		// The action is saved as its value string, which the loader maps back to a position with
		// getAppActionPosition.
		String appActionValue = getAppActionName(mContext, appActionPos);
		String value_startapp_action = "key_startapp_action_" + SceneNo;	// Key
		mainPref.edit().putString(value_startapp_action, appActionValue).commit();				// Value


		// Parameter
		EditText et = (EditText) mMainView.findViewById(R.id.edit_startapp_parameter);
		SpannableStringBuilder ssInputStr = (SpannableStringBuilder) et.getText();
		String inputStr = ssInputStr.toString();
		String value_startapp_param = "key_startapp_param_" + SceneNo;	// Key
		// Leading and trailing spaces are trimmed only in the stored value, not in the field.
		mainPref.edit().putString(value_startapp_param, inputStr.trim()).commit();				// Value

		// ----- 起動時の遅延設定 -----
		String value_delayedstartapp_onoff = "key_startapp_delayedstart_" + SceneNo;	// Key
		CheckBox cb_DelayedStartApp = (CheckBox) mMainView.findViewById(R.id.checkBox_delayedstartapp);	// 画面上の対象オブジェクト
		boolean bDelayedStartAppSwitch = cb_DelayedStartApp.isChecked();
		if( bDelayedStartAppSwitch )
		{
			mainPref.edit().putInt(value_delayedstartapp_onoff, 1).commit();				// 1
		}
		else
		{
			mainPref.edit().putInt(value_delayedstartapp_onoff, 0).commit();				// 0
		}

		return ret;
	}

	private void EditShowMessage(String errormsg, int length)
	{
		// Can be called from the save thread, so the text is packed into a Message and shown by
		// the main-looper handler.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("errormsg", errormsg);
		message.setData(bundle);
		mEditToastLength = length;
		EditToastMsghandler.sendMessage(message);
	}

	/**
	 * Runs on the main thread; drops the message while the screen is off, and cancels the previous
	 * toast so only the newest one is visible.
	 */
	private final Handler EditToastMsghandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if( ! SceneSwitchLib.IsScreenOn(mContext) )
			{
				return true;
			}
			if (mEditToast != null) {
				mEditToast.cancel();
			}
			if (msg != null) {
				String errorMsgStr = msg.getData().getString("errormsg");
				mEditToast = Toast.makeText(mContext, errorMsgStr, mEditToastLength);
				mEditToast.show();
			}
			return true;
		}
	});

	// スピナーダイアログ表示終了の信号を送信
	private void SendFinishWaitSpinnerIntent()
	{
		// Sent only to this app's package; the receiver reacts by dismissing the wait dialog.
		Intent sendIntent = new Intent();
		sendIntent.setPackage(mContext.getPackageName());
		sendIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.EVENT_FINISH_WAITSPINNER");
		mContext.sendBroadcast(sendIntent);
	}
}
