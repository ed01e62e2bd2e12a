/*
 * Hosts the main screen that starts the scene-switching service. It also exports, imports and
 * deletes the app's settings as a line-based key=value text file. Saving reads the private
 * SceneSwitch_Pref store and the scene and wallpaper JPEGs in internal storage, then writes them
 * on a worker thread, with the images as Base64. Loading clears both stores and passes each record
 * through one parser that range-checks values. Save, load and delete each take one of two routes
 * chosen by Build.VERSION.SDK_INT: from Q on, a document picked through the storage access
 * framework and used by Uri; below Q, files under SceneSwitch/ on external storage.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Toasts raised on any thread, including the worker threads, go through MainShowMessage and a
 * main-looper Handler. The scene and schedule limits chosen in onCreate bound every per-slot loop
 * in save, load and delete, so they must be set before any menu action runs.
 */
public class Activity_SceneSwitchMain extends AppCompatActivity {
	/**
	 * Holds the activity itself from onCreate on. The toast handler, the result-launcher callbacks
	 * and the click listeners use it as their Context, and they all run after onCreate has
	 * assigned it.
	 */
	private Context				mContext = null;
	/**
	 * The toast currently shown, if any. The handler cancels it before making the next, so a burst
	 * of messages replaces one toast instead of queuing several behind each other.
	 */
	private Toast				mMainToast = null;
	/**
	 * Duration for the next toast. MainShowMessage stores it here rather than in the message
	 * Bundle, and the handler reads the field when the message is handled on the main thread.
	 */
	private int					mMainToastLength = 0;

	/**
	 * Number of scene slots: 10 in the free build and 30 in the pro build, as chosen in onCreate.
	 * Saving loops over slots 0 to mScene_Max-1, image copying and pre-Q deletion use the same
	 * bound, and loading resets or drops scene numbers at or above it.
	 */
	private int					mScene_Max = 10;
	/**
	 * Number of timer schedule slots that saving writes. It is set to the same 10 or 30 as
	 * mScene_Max, and only the writer's schedule loop reads it.
	 */
	private int					mSchedule_Max = 10;

    /**
     * Set in onCreate when the counterpart build is installed alongside this one. It disables the
     * start button and stops ReadSettingsFromFileMain from sending the service its post-load
     * request.
     */
    boolean						mbVersionConflicts = false;

    /**
     * Characters refused in a file name typed into the pre-Q save dialog. Each entry is tested
     * with indexOf against the whole name, so a single occurrence anywhere rejects the name.
     */
    private final String[]		mstrWrongFileCharList = {
      "<", ">", ":", "*", "?", "/", "\\", "|", "\""
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sceneswitchmain);

		mContext = this;

		// The button may be missing from the layout, hence the null check here and again wherever
		// the button is disabled further down.
		Button btnExecute = findViewById(R.id.btn_ok);
		if (btnExecute != null) {
			btnExecute.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // The integer extra ServiceTrigger tells SceneSwitchService which request this
                    // is. This button sends 1, the scene-swap menu sends 9 and a finished load
                    // sends 10.
                    Intent intent0 = new Intent(mContext, SceneSwitchService.class);
                    intent0.putExtra("ServiceTrigger", 1);
                    // From API 26 on, a service started while the app may be in the background has
                    // to be started with startForegroundService, and the service must then call
                    // startForeground promptly. Below 26 plain startService is used.
                    if (Build.VERSION.SDK_INT < 26) {
                        startService(intent0);
                    } else {
                        startForegroundService(intent0);
                    }
                    // The screen closes as soon as the start request has been handed to the
                    // service; nothing else waits on the service here.
                    finish();
                }
            });
		}

        /* 無料版／有料版の切り替えによる設定項目数の変更／共存による不都合のチェック */
        if(VersionsLib.isProVersion(mContext)){
            /* 有料版の場合 */
            mScene_Max = 30;
            // The pro build allows 30 scenes and 30 schedules. These limits decide how many slots
            // saving writes and which scene numbers loading keeps.
            mSchedule_Max = 30;

            /* 無料版が共存しているかチェック */
            if (VersionsLib.isPackageInstalled(mContext, "jp.gr.java_conf.matchama.SceneSwitch")) {
                // A pro build with the free package also installed shows a non-cancelable notice
                // and disables the start button. The save, load and delete menu items stay
                // available.
                ShowMessageFreeVersionInstalled(mContext);
                if (btnExecute != null) {
                    btnExecute.setEnabled(false);
                }
                // Remembered so that a finished load does not restart the service while both
                // builds are installed.
                mbVersionConflicts = true;
            }
        } else {
            /* 無料版の場合 */
            mScene_Max = 10;
            // The free build keeps 10 scene and 10 schedule slots, so files saved by the pro build
            // lose the scene numbers at 10 or above when loaded here.
            mSchedule_Max = 10;

            /* 有料版が共存しているかチェック */
            if (VersionsLib.isPackageInstalled(mContext, "jp.gr.java_conf.matchama.SceneSwitchPro")) {
                // The mirror case: a free build running beside the pro package refuses to start
                // the service and shows its own notice.
                CannotStartFreeVersion(mContext);
                if (btnExecute != null) {
                    btnExecute.setEnabled(false);
                }
                mbVersionConflicts = true;
            }
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* メニューの XMLを展開・項目を追加 */
		MenuInflater inflater = getMenuInflater();
		// The inflated items are matched by resource id in onOptionsItemSelected.
		// onPrepareOptionsMenu changes nothing, so every item stays enabled, even when the two
		// builds conflict.
		inflater.inflate(R.menu.menu_main, menu);

		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Each branch only opens a dialog, a picker or an activity. The real work happens later in
		// callbacks, so this method returns at once.
		switch (item.getItemId()) {
            case R.id.menu_sceneswap:
                // Asks the service for its swap request and opens the swap screen. Unlike the
                // start button, this menu item does not close this activity.
                StartSceneSwapActivity(mContext);
                break;

            case R.id.menu_setting_save:
                /* アプリの設定のセーブ処理 */
                SaveSettings(mContext);
                // Opens the save dialog that fits the Android version; nothing is written until
                // the user confirms.
                break;

            case R.id.menu_setting_load:
                /* アプリの設定のロード処理 */
                LoadOrDeleteSettings(mContext, R.id.menu_setting_load);
                // Load and delete share one chooser flow. The menu id is passed along as the mode
                // and decides, at each later step, which action runs.
                break;

            case R.id.menu_setting_delete:
                /* アプリの設定のデリート処理 */
                LoadOrDeleteSettings(mContext, R.id.menu_setting_delete);
                break;

            default :
                break;
		}

		// The super call's result is returned for every item, whether or not the switch handled
		// it.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends ServiceTrigger 9 with plain startService on every API level, unlike the start button,
	 * then opens Activity_SceneSwap with FLAG_ACTIVITY_NEW_TASK.
	 */
	private void StartSceneSwapActivity(Context fcontext){
		Intent intent = new Intent(mContext, SceneSwitchService.class);
		intent.putExtra("ServiceTrigger", 9);
		startService(intent);

		Intent mySelfIntent = new Intent(mContext, Activity_SceneSwap.class);
		mySelfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mySelfIntent);
	}

	/***************************************************************************
	 *
	 *                 Save settings processs
	 *
	 ***************************************************************************/
	private void SaveSettings(Context fcontext) {
        // From Q on, saving goes through a document picker and works on the Uri it returns. Before
        // Q the user types a name, and the file is written under SceneSwitch/ on external storage.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            SaveSettings_OverQ(fcontext);
        } else {
            SaveSettings_UnderQ(fcontext);
        }
    }

    /**
     * Shows a confirmation first; only OK opens the system create-document picker, with the
     * default name plus .sss suggested.
     */
    private void SaveSettings_OverQ(Context fcontext) {
	    // The suggested name is built here, when the confirmation opens, not when the picker
	    // opens. The user can still rename the file in the picker.
	    String strFileName = MakeDefaultFileName(fcontext) + ".sss";

        String strTitle = fcontext.getString(R.string.txt_Option_Dialog_Save_Title);
        String strMsg = fcontext.getString(R.string.txt_Option_Dialog_Save_Message_OverQ);
        String strPositiveButton = fcontext.getString(R.string.txt_Ok);
        String strNegativeButton = fcontext.getString(R.string.txt_Cancel);

        AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

        ad.setTitle(strTitle);
        ad.setMessage(strMsg);
        ad.setPositiveButton(strPositiveButton, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Only OK continues. Cancel, a tap outside or the back key leaves nothing written,
                // because setCancelable(true) lets the dialog close without a callback.
                SaveSettingsToFileProc_OverQ(fcontext, strFileName);
            }
        });
        ad.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });

        ad.setCancelable(true);
        ad.create().show();
    }

    /**
     * Asks for a file name before Q. The field is prefilled with the default base name without an
     * extension, and .sss is appended later in SaveSettingsToFileProc_UnderQ.
     */
    private void SaveSettings_UnderQ(Context fcontext) {
        EditText editText = new EditText(fcontext);
        editText.setText(MakeDefaultFileName(fcontext));
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        String strTitle = fcontext.getString(R.string.txt_Option_Dialog_Save_Title);
        String strMsg = fcontext.getString(R.string.txt_Option_Dialog_Save_Message);
        String strPositiveButton = fcontext.getString(R.string.txt_Ok);
        String strNegativeButton = fcontext.getString(R.string.txt_Cancel);

        AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

        ad.setView(editText);
        ad.setTitle(strTitle);
        ad.setMessage(strMsg);
        ad.setPositiveButton(strPositiveButton, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Trimmed before checking, so surrounding spaces are dropped and a name made only
                // of spaces counts as blank.
                String strFileName = editText.getText().toString().trim();

                // Blank names and names containing any character from mstrWrongFileCharList are
                // refused with a short toast. The dialog still closes, since its positive button
                // dismisses it. For example, work:set is refused at the ':'.
                if(!strFileName.equalsIgnoreCase("")){
                    for(int icnt = 0, imax = mstrWrongFileCharList.length; icnt < imax; icnt++){
                        if(strFileName.indexOf(mstrWrongFileCharList[icnt]) != -1){
                            String strError = fcontext.getString(R.string.msg_Option_Dialog_Save_Filename_Wrong);
                            MainShowMessage(strError, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                } else {
                    String strError = fcontext.getString(R.string.msg_Option_Dialog_Save_Filename_Blank);
                    MainShowMessage(strError, Toast.LENGTH_SHORT);
                    return;
                }

                // A name that passed both checks goes on to the storage checks, the overwrite
                // prompt and the write.
                SaveSettingsToFileProc_UnderQ(fcontext, strFileName);
            }
        });
        ad.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });

        ad.setCancelable(true);
        AlertDialog alertDialog = ad.create();

        // When the field gains focus, the dialog window is asked to show the soft keyboard. The
        // listener refers to alertDialog, so it is attached after create() has built the dialog.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    Window window = alertDialog.getWindow();
                    if(window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Builds the default base name from the last segment of the package name followed by the
     * current date. For package com.example.app the result is app-yyyy-MM-dd, with today's digits
     * filled in. A package name without a dot is used whole, because lastPos must exceed 0.
     */
    private String MakeDefaultFileName(Context fcontext){
	    String strPackageName;
	    strPackageName = fcontext.getPackageName();
	    int lastPos = strPackageName.lastIndexOf(".");
	    if(lastPos > 0) {
	        strPackageName = strPackageName.substring(lastPos + 1);
        }

        Date date = new Date();
        // Locale.US keeps the digits and separators in ASCII whatever the device locale, so the
        // same pattern appears on every device.
        SimpleDateFormat sdf = new SimpleDateFormat("-yyyy-MM-dd", Locale.US);
        String strFormat = sdf.format(date);
        String strFileName = strPackageName + strFormat;

        return(strFileName);
    }

    /**
     * ACTION_CREATE_DOCUMENT lets the user choose where the file is created. CATEGORY_OPENABLE
     * limits the choice to documents that can be opened as streams, and EXTRA_TITLE pre-fills the
     * name.
     */
    private void SaveSettingsToFileProc_OverQ(Context fcontext, String fstrFileName){
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, fstrFileName);
        // The picker's result, including the chosen Uri, arrives later in
        // LauncherSaveAppSettingsOverQActivity's callback, not here.
        LauncherSaveAppSettingsOverQActivity.launch(intent);
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed. The Activity Result API requires launchers to be registered before the activity
     * is started.
     */
    ActivityResultLauncher<Intent> LauncherSaveAppSettingsOverQActivity = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
          @Override
          public void onActivityResult(ActivityResult result) {
              // A cancelled picker returns a non-OK code, and nothing is written.
              if(result.getResultCode() != Activity.RESULT_OK) return;

              Intent intent = result.getData();
              if(intent == null) return;

              Uri uri = intent.getData();

              // On Q only the Uri is used for writing. The path becomes the Uri text and the root
              // and name stay empty, because the Q branch of WriteSettingsToFileThread opens the
              // file through furi alone.
              String strFilePath = uri.toString();
              String strSDroot = "";
              String strFileName = "";
              WriteSettingsToFileMain(mContext, strFilePath, strSDroot, strFileName, uri);
          }
    });

    /**
     * Pre-Q route: checks external storage, builds <root>/SceneSwitch/<name>.sss, creates the
     * folder if needed and asks before replacing an existing file.
     */
    private void SaveSettingsToFileProc_UnderQ(Context fcontext, String fstrFileName) {
        /* sdcard が使用できるかチェック */
        if (!Environment.getExternalStorageDirectory().exists()) {
            MainShowMessage(fcontext.getString(R.string.msg_Option_Dialog_Save_SdCard_NotExist), Toast.LENGTH_LONG);
            return;
        }
        if (!Environment.getExternalStorageDirectory().canWrite()) {
            MainShowMessage(fcontext.getString(R.string.msg_Option_Dialog_Save_SdCard_CannotWrite), Toast.LENGTH_LONG);
            return;
        }

        final String fstrSDroot = Environment.getExternalStorageDirectory().getPath();
        // For example, the name foo gives <root>/SceneSwitch/foo.sss. The pre-Q load and delete
        // lists rebuild exactly this path from the displayed name.
        final String fstrFilePath = fstrSDroot + "/SceneSwitch/" + fstrFileName + ".sss";

            /* 設定保存用ディレクトリを作成する */
        final File fileSetting = new File(fstrFilePath);
        // On the first save the SceneSwitch folder is created together with any missing parents.
        // If mkdirs fails, the save stops with a toast.
        if(!fileSetting.getParentFile().exists()){
            if(!fileSetting.getParentFile().mkdirs()){
                MainShowMessage(fcontext.getString(R.string.msg_Option_Dialog_Save_CannotMakeDir), Toast.LENGTH_LONG);
                return;
            }
        }

        // An existing file is replaced only after the user confirms, and the prompt shows the
        // name. Cancel leaves the old file untouched.
        if(fileSetting.exists()){
            /* すでに存在した場合、上書きをユーザに問う */
            String strTitle = fcontext.getString(R.string.txt_Option_Dialog_OverWrite_Title);
            String strMsg = fcontext.getString(R.string.txt_Option_Dialog_OverWrite_Message) + fstrFileName;
            String strPositiveButton = fcontext.getString(R.string.txt_Ok);
            String strNegativeButton = fcontext.getString(R.string.txt_Cancel);

            AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

            ad.setTitle(strTitle);
            ad.setMessage(strMsg);
            ad.setPositiveButton(strPositiveButton, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    // Passes a null Uri, because the pre-Q writer opens the path directly.
                    WriteSettingsToFileMain(fcontext, fstrFilePath, fstrSDroot, fstrFileName, null);
                }
            });
            ad.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                }
            });

            ad.setCancelable(true);
            ad.create().show();
        } else{
            WriteSettingsToFileMain(fcontext, fstrFilePath, fstrSDroot, fstrFileName, null);
        }
    }

    /**
     * Shows a spinner, writes on a new worker thread and closes the spinner when done, so the UI
     * thread does no file I/O. On success a short toast confirms; on failure the writer has
     * already shown its own toast.
     */
    private void WriteSettingsToFileMain(final Context fcontext, final String fstrFilePath, final String fstrSDroot, final String fstrFileName, final Uri furi){
        final ProgressFragment progressFragmentSave = SceneSwitchLib.MakeSpinnerDialog(
          fcontext,
          fcontext.getString(R.string.msg_Option_Dialog_Progress_Title_Save),
          fcontext.getString(R.string.msg_PleaseWait));
        // Shown from the calling UI thread before the worker starts, so the spinner stays up for
        // the whole write.
        SceneSwitchLib.ShowSpinnerDialog(this, progressFragmentSave);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each save starts a new Thread, so this single prepare never meets a thread that
                // already has a Looper.
                Looper.prepare();

                int iResult = WriteSettingsToFileThread(fcontext, fstrFilePath, fstrSDroot, fstrFileName, furi);

                // Dismissed whether the write succeeded or failed.
                SceneSwitchLib.DismissSpinnerDialog(progressFragmentSave);

                if(iResult == 0){
                    String strMsg = fcontext.getString(R.string.msg_Option_Dialog_Save_Finished);
                    MainShowMessage(strMsg, Toast.LENGTH_SHORT);
                }
            }
        }).start();
    }
	/**
	 * Writes the settings text. Returns 0, or -1 after showing a toast when a stream cannot be
	 * opened or the write fails. The format is line based: "#" lines are comments and every other
	 * line is key=value.
	 * Most keys are written only when they differ from the default passed to getInt or getBoolean
	 * here. Because loading clears the preferences first, an omitted key comes back absent. That
	 * is lossless only while every reader of the key uses the same default, so a default changed
	 * here must be changed in its readers too.
	 */
	private int WriteSettingsToFileThread(Context fcontext, String fstrFilePath, String fstrSDroot, String fstrFileName, Uri furi){
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		PrintWriter pw = null;

        ParcelFileDescriptor pfd = null;
        String strException = "";
        // On Q the document is opened in write mode through the content resolver. Any exception is
        // caught, and its message is appended to the open-error toast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try {
                pfd = fcontext.getContentResolver().openFileDescriptor(furi, "w");
            } catch (Exception e) {
                strException = e.getMessage();
                e.printStackTrace();
            }
            if(pfd == null){
                String strError = fcontext.getString(R.string.msg_Option_Dialog_Save_FileOutputStream_OpenError) + "\n" + strException;
                MainShowMessage(strError, Toast.LENGTH_LONG);
                return(-1);
            }

            try{
                // The stream writes straight to the descriptor. At the end the descriptor is
                // released through pfd, which owns it.
                fos = new FileOutputStream(pfd.getFileDescriptor());
            } catch (Exception e) {
                strException = e.getMessage();
                e.printStackTrace();
            }
        } else {
            File file = new File(fstrFilePath);

            try {
                // With append set to false an existing file is truncated, which matches the
                // overwrite the user confirmed.
                fos = new FileOutputStream(file, false);
            } catch (FileNotFoundException e) {
                strException = e.getMessage();
                e.printStackTrace();
            }
            if (fos == null) {
                String strError = fcontext.getString(R.string.msg_Option_Dialog_Save_FileOutputStream_OpenError) + "\n" + strException;
                MainShowMessage(strError, Toast.LENGTH_LONG);
                return (-1);
            }
        }

        try {
            // UTF-8 is named explicitly. The pre-Q reader also decodes UTF-8, and the Q reader
            // uses the platform default, which on Android is UTF-8.
            osw = new OutputStreamWriter(fos, "UTF-8");
        } catch (Exception e) {
            strException = e.getMessage();
            e.printStackTrace();
        }
        if(osw == null){
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Save_OutputStreamWriter_OpenError) + "\n" + strException;
            MainShowMessage(strError, Toast.LENGTH_LONG);
            try {
                // Closes the byte stream before giving up on this save.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return(-1);
        }

        try {
            // PrintWriter never throws on a failed write. It records the failure instead, and the
            // flag is read with checkError after closing.
            pw = new PrintWriter(osw);
        } catch (Exception e) {
            strException = e.getMessage();
            e.printStackTrace();
        }
        if(pw == null){
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Save_OutputStreamWriter_OpenError) + "\n" + strException;
            MainShowMessage(strError, Toast.LENGTH_LONG);
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return(-1);
        }

        // Values come from the private SceneSwitch_Pref store, the same store that
        // ClearSettinsData empties and AnalyzeSettingRecord fills.
        SharedPreferences pref = fcontext.getSharedPreferences("SceneSwitch_Pref", Context.MODE_PRIVATE);

        String buildBOARD = android.os.Build.BOARD;
        String buildBRAND = android.os.Build.BRAND;
        String buildDEVICE = android.os.Build.DEVICE;
        String buildDISPLAY = android.os.Build.DISPLAY;
        String buildMANUFACTURER = android.os.Build.MANUFACTURER;
        String buildMODEL = android.os.Build.MODEL;
        String buildPRODUCT = android.os.Build.PRODUCT;
        long lngTime = android.os.Build.TIME;
        int iSdkInt = android.os.Build.VERSION.SDK_INT;
        String strSODversion = android.os.Build.VERSION.RELEASE;

        Calendar calendar = Calendar.getInstance();
        // Build.TIME is in milliseconds since the epoch. The Calendar renders it in the device's
        // default time zone.
        calendar.setTimeInMillis(lngTime);
        // Calendar.MONTH counts from 0, so +1 gives the usual 1 to 12, and %02d pads it.
        String strBuildDate = String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d",
          calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
          calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        calendar.setTimeInMillis(System.currentTimeMillis());
        String strNow = String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d",
          calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
          calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        /* ヘッダ情報を書き込む */
		pw.append("# " + fcontext.getResources().getString(R.string.txt_AppSettingsFile_Title) + "\n");
		// On Q the loader and the delete check accept a file only when its first line starts with
		// one of the two first-line string resources. The title written just above therefore has
		// to keep matching them, or files saved here cannot be loaded or deleted on Q.
		pw.append("# " + fcontext.getResources().getString(R.string.txt_AppSettingsFile_Note) + "\n");

        /* アプリ情報を保存 */
        pw.append("#------------------------------" + "\n");
        pw.append("# App Information " + "\n");
        pw.append("#------------------------------" + "\n");
        // Package, version and build details are written as # lines. They are for reading only,
        // since the loader skips every line starting with #.
        pw.append("# PackageName=" + fcontext.getPackageName() + "\n");
        PackageManager pm = fcontext.getPackageManager();
        String strThisVersionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(fcontext.getPackageName(), 0);
            // If the package lookup fails, the version stays empty and the line is still written.
            strThisVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pw.append("# Version=" + strThisVersionName + "\n");
        pw.append("# Date=" + strNow + "\n");

        /* システム情報を保存 */
        pw.append("#------------------------------" + "\n");
        pw.append("# System Information " + "\n");
        pw.append("#------------------------------" + "\n");
        pw.append("# Build.BOARD=" + buildBOARD + "\n");
        pw.append("# Build.BRAND=" + buildBRAND + "\n");
        pw.append("# Build.DEVICE=" + buildDEVICE + "\n");
        pw.append("# Build.DISPLAY=" + buildDISPLAY + "\n");
        pw.append("# Build.MANUFACTURER=" + buildMANUFACTURER + "\n");
        pw.append("# Build.MODEL=" + buildMODEL + "\n");
        pw.append("# Build.PRODUCT=" + buildPRODUCT + "\n");
        pw.append("# Build.TIME=" + strBuildDate + "\n");
        pw.append("# Build.VERSION.SDK_INT=" + Integer.toString(iSdkInt) + "\n");
        pw.append("# Build.VERSION.RELEASE=" + strSODversion + "\n");

		/* 基本設定情報を保存 */
        pw.append("#------------------------------" + "\n");
        pw.append("# General Settings " + "\n");
        pw.append("#------------------------------" + "\n");
		//--- 製品情報 ---
		int iSavePrdVersionCode = pref.getInt("key_product_versioncode", -1);
		if(iSavePrdVersionCode != -1){
			pw.append("key_product_versioncode" + "=" + Integer.toString(iSavePrdVersionCode) + "\n");
		}
		//--- 最後に選択されていたシーン番号 ---
		int iLastSelectedSceneNo = pref.getInt("key_selected_scene", -1);
		// -1 means no scene selected. On load a value outside 0 to mScene_Max-1 is stored as -1.
		if(iLastSelectedSceneNo != -1) {
			pw.append("key_selected_scene" + "=" + Integer.toString(iLastSelectedSceneNo) + "\n");
		}
        //--- OSのバージョンによる制約の有効／無効 ---
        boolean bRestrictByOsVersion = pref.getBoolean("key_RestrictByOsVersion", true);
        // Written unconditionally, unlike its neighbours, so the value comes back even when it
        // equals the default true.
        pw.append("key_RestrictByOsVersion" + "=" + bRestrictByOsVersion + "\n");
		//---- ポップアップメニューの文字サイズ ---
		int iTextSizeCodeValue = pref.getInt("key_popup_textsize_code", 2);
		// This and the following popup codes are stored on load only when they appear in their
		// list resource. They are also mirrored as strings into the default preferences.
		if(iTextSizeCodeValue != 2) {
			pw.append("key_popup_textsize_code" + "=" + Integer.toString(iTextSizeCodeValue) + "\n");
		}
		//---- ポップアップメニューの文字スタイル ---
		int iTextStyle = pref.getInt("key_popup_textstyle_code", 0);
		if(iTextStyle != 0) {
			pw.append("key_popup_textstyle_code" + "=" + Integer.toString(iTextStyle) + "\n");
		}
        //---- ポップアップメニューの背景色／シーン選択時 ---
        int iBgColorSelect = pref.getInt("key_popup_bgcolor_select", 0);
        if(iBgColorSelect != 0 ) {
            pw.append("key_popup_bgcolor_select" + "=" + Integer.toString(iBgColorSelect) + "\n");
        }
        //---- ポップアップメニューの背景色／編集メニュー表示時 ---
        int iBgColorEdit = pref.getInt("key_popup_bgcolor_edit", 6);
        // Each key has its own default: 6 here, 1 for both text colours, 3 for the width and 0 for
        // the others. Each skip test compares against the same number its getInt uses.
        if(iBgColorEdit != 6 ) {
            pw.append("key_popup_bgcolor_edit" + "=" + Integer.toString(iBgColorEdit) + "\n");
        }
        //---- ポップアップメニューの文字色／シーン選択時 ---
        int iTextColorSelect = pref.getInt("key_popup_textcolor_select", 1);
        if(iTextColorSelect != 1 ) {
            pw.append("key_popup_textcolor_select" + "=" + Integer.toString(iTextColorSelect) + "\n");
        }
        //---- ポップアップメニューの文字色／編集メニュー表示時 ---
        int iTextColorEdit = pref.getInt("key_popup_textcolor_edit", 1);
        if(iTextColorEdit != 1 ) {
            pw.append("key_popup_textcolor_edit" + "=" + Integer.toString(iTextColorEdit) + "\n");
        }
        //---- ポップアップメニューの幅 ---
        int iSceneSize = pref.getInt("key_popup_popupwidth_code", 3);
        if(iSceneSize != 3 ) {
            pw.append("key_popup_popupwidth_code" + "=" + Integer.toString(iSceneSize) + "\n");
        }
        //---- ポップアップメニューの文字の影Effect ---
        int iTextEffect = pref.getInt("key_popup_texteffect_code", 0);
        if(iTextEffect != 0 ) {
            pw.append("key_popup_texteffect_code" + "=" + Integer.toString(iTextEffect) + "\n");
        }
		//--- 前回のシーン実行時、スライドロックをスキップするON/OFF ---
		boolean bSlideLockSkip = pref.getBoolean("key_last_skipslidelock", false);
		if(bSlideLockSkip){
			pw.append("key_last_skipslidelock" + "=" + bSlideLockSkip + "\n");
		}
        //--- Flick Switch表示ON/OFF ---
        int iShowFlickSwitch = pref.getInt("key_show_flickswitch", 0);
        // On load any value other than 1 becomes 0.
        if(iShowFlickSwitch != 0) {
            pw.append("key_show_flickswitch" + "=" + Integer.toString(iShowFlickSwitch) + "\n");
        }
        //--- Flick Switch表示極性／透過率 ---
        int iPolarityTrans = pref.getInt("key_flickswitch_trans", 50);
        // On load this is clamped to 0..99 and also mirrored as an int into the default
        // preferences.
        if(iPolarityTrans != 50) {
            pw.append("key_flickswitch_trans" + "=" + Integer.toString(iPolarityTrans) + "\n");
        }
        //--- Flick Switchのｘ座標 ---
        int iKey_X = pref.getInt("key_flickswitch_x", -1);
        // -1 means no stored position. On load x and y are stored as given, without range checks.
        if(iKey_X != -1){
            pw.append("key_flickswitch_x" + "=" + Integer.toString(iKey_X) + "\n");
        }
        //--- Flick Switchのy座標 ---
        int iKey_Y = pref.getInt("key_flickswitch_y", -1);
        if(iKey_Y != -1){
            pw.append("key_flickswitch_y" + "=" + Integer.toString(iKey_Y) + "\n");
        }
        //--- Flick Switch表示時の表示トリガー ---
        int iShowTrigger = pref.getInt("key_flickswitch_trigger", 0);
        // On load this trigger is kept only if it appears in the trigger list resource, and it is
        // then mirrored as a string.
        if(iShowTrigger != 0) {
            pw.append("key_flickswitch_trigger" + "=" + Integer.toString(iShowTrigger) + "\n");
        }
        //--- Flicks Switch非表示までの待機時間 }
        int iTimeOut = pref.getInt("key_flickswitch_timedisappear", 5);
        // Loading clamps this to 1..60 seconds, and the shake level below to 1..10.
        if(iTimeOut != 5) {
            pw.append("key_flickswitch_timedisappear" + "=" + Integer.toString(iTimeOut) + "\n");
        }
        //--- Flicks Switch表示のシェイク・レベル（感度）}
        int iShakeLevel = pref.getInt("key_flickswitch_shakelevel", 5);
        if(iShakeLevel != 5) {
            pw.append("key_flickswitch_shakelevel" + "=" + Integer.toString(iShakeLevel) + "\n");
        }
        //--- Flick Switchのシーン番号（８個分）
        for(int icnt = 0; icnt < 8; icnt++){
            String strKEY = "key_flickswitch_scenes_" + Integer.toString(icnt + 1);
            int iSceneNo = pref.getInt(strKEY, -1);
            if(iSceneNo != -1) {
                pw.append(strKEY + "=" + Integer.toString(iSceneNo) + "\n");
            }
        }
        //--- Direct Action 通知シーン番号 }
        for(int icnt = 0; icnt < 5; icnt++) {
            String strKEY = "key_directaction_notify_sceneno_" + Integer.toString(icnt);
            iLastSelectedSceneNo = pref.getInt(strKEY, icnt);
            pw.append(strKEY + "=" + iLastSelectedSceneNo + "\n");
        }
		//--- ３Gネットワークの制御方法設定 ---
		int i3GNetControlMethod = pref.getInt("key_3GNetControlMethod", 0);
		// Only 0 and 1 are written, which are also the only values the loader accepts for this
		// key.
		if(i3GNetControlMethod == 0 || i3GNetControlMethod == 1) {
			pw.append("key_3GNetControlMethod" + "=" + Integer.toString(i3GNetControlMethod) + "\n");
		}
		//--- 祝日表示カレンダー　言語ロケール国 ---
		String strHolidayLocale = pref.getString("key_schedule_holidaylocale", getDefaultLocaleCode());
		pw.append("key_schedule_holidaylocale" + "=" + strHolidayLocale + "\n");
		//--- タイマースケジュールの有効／無効 ---
		int iScheduleEnable = pref.getInt("key_pause_timerschedule", 0);
		// Written unconditionally. The loader keeps 1 and maps anything else to 0.
		pw.append("key_pause_timerschedule" + "=" + Integer.toString(iScheduleEnable) + "\n");

        /* シーン設定情報を保存 */
		pw.append("#------------------------------" + "\n");
        pw.append("# Scene Settings " + "\n");
        pw.append("#------------------------------" + "\n");
		// One block per scene slot, 10 or 30 of them depending on the build. Every key carries the
		// slot index as a suffix, for example key_state_wifi_4.
		for(int icnt = 0; icnt < mScene_Max; icnt++){
            //--- シーン名称 ---
			String strKEYName = "key_scenename_" + Integer.toString(icnt);
			// The name comes from SceneSwitchLib.GetSceneName rather than straight from the
			// preferences, and a line is written for every slot.
			String strSectionName = SceneSwitchLib.GetSceneName(fcontext, icnt);
			pw.append(strKEYName + "=" + strSectionName + "\n");
            //--- シーンのアイコン番号 ---
			String strKEYIconNo = "key_sceneiconcode_" + Integer.toString(icnt);
			// -3 marks an absent icon code here, not the -1 that most state keys use.
			int iScneneIconNoValue = pref.getInt(strKEYIconNo, -3);
			if(iScneneIconNoValue != -3) {
				pw.append(strKEYIconNo + "=" + Integer.toString(iScneneIconNoValue) + "\n");
			}
            //--- 標準アイコンパックのビルバージョン ---
            String strKeyIconPackVol = "key_iconpack_vol_" + Integer.toString(icnt);
            // Loading keeps a build number only from 1 to 999 and an icon number only from 1 to
            // 100. Other values are dropped and read back as absent.
            int iBuildVol = pref.getInt(strKeyIconPackVol, 0);
            if(iBuildVol != 0) {
                pw.append(strKeyIconPackVol + "=" + Integer.toString(iBuildVol) + "\n");
            }
            //--- 標準アイコンパックのアイコン番号 ---
            String strKeyIconPackIconNo = "key_iconpack_iconno_" + Integer.toString(icnt);
            int iIconNo = pref.getInt(strKeyIconPackIconNo, 0);
            if(iIconNo != 0) {
                pw.append(strKeyIconPackIconNo + "=" + Integer.toString(iIconNo) + "\n");
            }
            //--- 名前表示ON／OFF ---
            String strKEYDispName = "key_displayname_" + Integer.toString(icnt);
            // Default 1. The loader stores whatever number it reads for this key and for the
            // enabled flag below.
            int iDispName = pref.getInt(strKEYDispName, 1);
            if(iDispName != 1) {
                pw.append(strKEYDispName + "=" + Integer.toString(iDispName) + "\n");
            }
            //--- 名前表示カラー ---
            String strKEYNameColor = "key_namecolor_" + Integer.toString(icnt);
            int iNameColor = pref.getInt(strKEYNameColor, 0);
            if(iNameColor != 0) {
                pw.append(strKEYNameColor + "=" + Integer.toString(iNameColor) + "\n");
            }
            //--- シーン有効／無効 ---
            String strKEYEnabled = "key_sceneenabled_" + Integer.toString(icnt);
            int iSceneEnabledValue = pref.getInt(strKEYEnabled, 0);
            if(iSceneEnabledValue != 0) {
                pw.append(strKEYEnabled + "=" + Integer.toString(iSceneEnabledValue) + "\n");
            }
			//--- APN
			String strKEYState00 = "key_state_apn_" + Integer.toString(icnt);
			// For each state key -1 means unset. Unset entries are not written, and the loader
			// stores only the keys present in the file.
			int iStateValue = pref.getInt(strKEYState00, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState00 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- WiFi
			String strKEYState01 = "key_state_wifi_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState01, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState01 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Bluetooth
			String strKEYState02 = "key_state_bluetooth_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState02, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState02 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- GPS
			String strKEYState03 = "key_state_gps_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState03, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState03 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Silent Mode
			String strKEYState04 = "key_state_silentmode_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState04, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState04 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Vibration
			String strKEYState05 = "key_state_vibrate_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState05, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState05 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Airplane mode
			String strKEYState06 = "key_state_airplanemode_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState06, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState06 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Auto Sync
			String strKEYState07 = "key_state_autosync_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState07, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState07 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Brithness
			String strKEYState08 = "key_state_brightness_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState08, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState08 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Backlight Off
			String strKEYState09 = "key_state_backlightoff_" + Integer.toString(icnt);
			// The only long-valued state. The writer reads it with getLong and the loader stores
			// it with putLong; reading it with getInt would throw ClassCastException.
			long lngStateValue = pref.getLong(strKEYState09, -1L);
			if(lngStateValue != -1L) {
				pw.append(strKEYState09 + "=" + Long.toString(lngStateValue) + "\n");
			}
			//--- Auto Rotate
			String strKEYState10 = "key_state_autorotate_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState10, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState10 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Sound Effects
			String strKEYState11 = "key_state_soundeffects_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState11, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState11 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Audible Touch
			String strKEYState12 = "key_state_audibletouch_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState12, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState12 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Screen Lock Sound
			String strKEYState13 = "key_state_screenlocksnd_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState13, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState13 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Haptic Feedback
			String strKEYState14 = "key_state_hapticfeedback_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState14, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState14 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Stay Awake
			String strKEYState15 = "key_state_stayawake_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState15, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState15 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Skip Slide Loc
			String strKEYState16 = "key_state_skipslidelock_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState16, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState16 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Lock Screen
			String strKEYState17 = "key_state_lockscreen_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState17, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState17 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Visible Pattern
			String strKEYState18 = "key_state_visiblepattern_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState18, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState18 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Wi-Fi Tethering
			String strKEYState19 = "key_state_wifitethering_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState19, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState19 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Wi-Fi Connect Code
			String strKEYState20 = "key_state_wificonn_code_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState20, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState20 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Wi-Fi Connect Name
			String strKEYState21 = "key_state_wificonn_name_" + Integer.toString(icnt);
			// Written verbatim after '='. The loader splits each line at its first '=', so an '='
			// inside the value survives.
			String strStateValue = pref.getString(strKEYState21, "");
			if(!strStateValue.equalsIgnoreCase("")) {
				pw.append(strKEYState21 + "=" + strStateValue + "\n");
			}
			//--- Wi-Fi Connect NetworkID
			String strKEYState22 = "key_state_wificonn_netid_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState22, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState22 + "=" + Integer.toString(iStateValue) + "\n");
			}
			//--- Wi-Fi Connect Hidden
			String strKEYState23 = "key_state_wificonn_hidden_" + Integer.toString(icnt);
			// Booleans are written only when true. The loader turns the text true, in any letter
			// case, into true and anything else into false.
			boolean bStateValue = pref.getBoolean(strKEYState23, false);
			if(bStateValue) {
				pw.append(strKEYState23 + "=" + bStateValue + "\n");
			}
			//--- Ringer Control
			String strKEYState24 = "key_state_ctrl_ring_" + Integer.toString(icnt);
			// A stream volume is written only inside its control entry's block, so a stored volume
			// whose control is unset does not reach the file.
			iStateValue = pref.getInt(strKEYState24, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState24 + "=" + Integer.toString(iStateValue) + "\n");
				//--- Ringer Volume
				String strKEYState25 = "key_state_vol_ring_" + Integer.toString(icnt);
				// On load each volume is clamped to 0..getStreamMaxVolume of its stream. With a
				// maximum of 7, a saved 15 becomes 7 and -2 becomes 0.
				iStateValue = pref.getInt(strKEYState25, -1);
				if(iStateValue != -1) {
					pw.append(strKEYState25 + "=" + Integer.toString(iStateValue) + "\n");
				}
			}
			//--- Notification Control
			String strKEYState26 = "key_state_ctrl_notify_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState26, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState26 + "=" + Integer.toString(iStateValue) + "\n");
				//--- Notification Volume
				String strKEYState27 = "key_state_vol_notify_" + Integer.toString(icnt);
				iStateValue = pref.getInt(strKEYState27, -1);
				if(iStateValue != -1) {
					pw.append(strKEYState27 + "=" + Integer.toString(iStateValue) + "\n");
				}
			}
			//--- Alarm Control
			String strKEYState28 = "key_state_ctrl_alarm_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState28, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState28 + "=" + Integer.toString(iStateValue) + "\n");
				//--- Alarm Volume
				String strKEYState29 = "key_state_vol_alarm_" + Integer.toString(icnt);
				iStateValue = pref.getInt(strKEYState29, -1);
				if(iStateValue != -1) {
					pw.append(strKEYState29 + "=" + Integer.toString(iStateValue) + "\n");
				}
			}
			//--- Music Control
			String strKEYState30 = "key_state_ctrl_music_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState30, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState30 + "=" + Integer.toString(iStateValue) + "\n");
				//--- Music Volume
				String strKEYState31 = "key_state_vol_music_" + Integer.toString(icnt);
				iStateValue = pref.getInt(strKEYState31, -1);
				if(iStateValue != -1) {
					pw.append(strKEYState31 + "=" + Integer.toString(iStateValue) + "\n");
				}
			}
			//--- System Control
			String strKEYState32 = "key_state_ctrl_system_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState32, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState32 + "=" + Integer.toString(iStateValue) + "\n");
				//--- System Volume
				String strKEYState33 = "key_state_vol_system_" + Integer.toString(icnt);
				iStateValue = pref.getInt(strKEYState33, -1);
				if(iStateValue != -1) {
					pw.append(strKEYState33 + "=" + Integer.toString(iStateValue) + "\n");
				}
			}
			//--- Voice Call Control
			String strKEYState34 = "key_state_ctrl_voice_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYState34, -1);
			if(iStateValue != -1) {
				pw.append(strKEYState34 + "=" + Integer.toString(iStateValue) + "\n");
				//--- Voice Control
				String strKEYState35 = "key_state_vol_voice_" + Integer.toString(icnt);
				iStateValue = pref.getInt(strKEYState35, -1);
				if(iStateValue != -1) {
					pw.append(strKEYState35 + "=" + Integer.toString(iStateValue) + "\n");
				}
			}
            //--- 壁紙変更情報 ---
            String strWallpaperChangeKey = "key_wallpaper_change_" + Integer.toString(icnt);
            // The path is written only when the change code is non-zero. The wallpaper image
            // itself is saved separately as Base64 near the end of the file.
            iStateValue = pref.getInt(strWallpaperChangeKey, 0);
            if(iStateValue != 0){
                pw.append(strWallpaperChangeKey + "=" + Integer.toString(iStateValue) + "\n");
                String strWallpaperPath = "key_wallpaper_path_" + Integer.toString(icnt);
                strStateValue = pref.getString(strWallpaperPath, "");
                if(!(strStateValue.equalsIgnoreCase(""))) {
                    pw.append(strWallpaperPath + "=" + strStateValue + "\n");
                }
            }
            //--- 保存ビットマップフォーマット ---
            String strKEYBitmapFormatCode = "key_bitmap_formatcode_" + Integer.toString(icnt);
            // The loader keeps 1 and turns any other value into 0.
            iStateValue = pref.getInt(strKEYBitmapFormatCode, 0);
            if(iStateValue != 0) {
                pw.append(strKEYBitmapFormatCode + "=" + Integer.toString(iStateValue) + "\n");
            }
            //--- リレーする ON/OFF ---
            String strKEYRelayOnOff = "key_scenerelay_onoff_" + Integer.toString(icnt);
            bStateValue = pref.getBoolean(strKEYRelayOnOff, false);
            if(bStateValue) {
                pw.append(strKEYRelayOnOff + "=" + bStateValue + "\n");
            }
            //--- リレーシーン番号 ---
            String strKEYRelaySceneNo = "key_scenerelay_sceneno_" + Integer.toString(icnt);
            // On load a relay target outside 0 to mScene_Max-1 is dropped rather than reset.
            iStateValue = pref.getInt(strKEYRelaySceneNo, -1);
            if(iStateValue != -1) {
                pw.append(strKEYRelaySceneNo + "=" + Integer.toString(iStateValue) + "\n");
            }
            //--- リレー秒数 ---
            String strKEYRelayTime = "key_scenerelay_time_" + Integer.toString(icnt);
            // Default 5 seconds. Loading clamps the value to 1..30.
            iStateValue = pref.getInt(strKEYRelayTime, 5);
            if(iStateValue != 5) {
                pw.append(strKEYRelayTime + "=" + Integer.toString(iStateValue) + "\n");
            }
            //--- APP Start/Stop
            String strKEYAPPEnabled = "key_startapp_onoff" + Integer.toString(icnt);
            iStateValue = pref.getInt(strKEYAPPEnabled, 0);
            // Written for every slot, as is the run code below; neither line is skipped at its
            // default.
            pw.append(strKEYAPPEnabled + "=" + Integer.toString(iStateValue) + "\n");
			//--- APP Run or Stop ---
			String strKEYAPPRunCode = "key_startapp_runcode_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYAPPRunCode, 0);
			pw.append(strKEYAPPRunCode + "=" + Integer.toString(iStateValue) + "\n");
			//--- APP Application Label ---
			String strKEYAPPName = "key_startapp_name_" + Integer.toString(icnt);
			strStateValue = pref.getString(strKEYAPPName, "");
			if(!(strStateValue.equalsIgnoreCase(""))) {
				pw.append(strKEYAPPName + "=" + strStateValue + "\n");
			}
            //--- APP Component Name ---
            String strKEYAPPComponent = "key_startapp_component_" + Integer.toString(icnt);
			strStateValue = pref.getString(strKEYAPPComponent, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
				pw.append(strKEYAPPComponent + "=" + strStateValue + "\n");
			}
			//--- Shortcut Label ---
			String strKEYShortcutName = "key_startshortcut_name_" + Integer.toString(icnt);
			strStateValue = pref.getString(strKEYShortcutName, "");
			if(!(strStateValue.equalsIgnoreCase(""))) {
				pw.append(strKEYShortcutName + "=" + strStateValue + "\n");
			}
            //--- Shortcut Action ---
            String strKEYStartShortcutAction = "key_startsc_action_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYStartShortcutAction, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYStartShortcutAction + "=" + strStateValue + "\n");
            }
            //--- Shortcut ComponentName ---
            String strKEYStartShortcutComponent = "key_startsc_component_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYStartShortcutComponent, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYStartShortcutComponent + "=" + strStateValue + "\n");
            }
            //--- Shortcut Type ---
            String strKEYStartShortcutType = "key_startsc_type_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYStartShortcutType, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYStartShortcutType + "=" + strStateValue + "\n");
            }
            //--- Shortcut Flag ---
            String strKEYStartShortcutFlag = "key_startsc_flag_" + Integer.toString(icnt);
            // Zero is not written, and the loader also stores only non-zero flags, so zero and
            // absent read back the same.
            iStateValue = pref.getInt(strKEYStartShortcutFlag, 0);
            if(iStateValue != 0){
                pw.append(strKEYStartShortcutFlag + "=" + Integer.toString(iStateValue) + "\n");
            }
            //--- Shortcut Uri ---
            String strKEYStartShortcutUri = "key_startsc_uri_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYStartShortcutUri, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYStartShortcutUri + "=" + strStateValue + "\n");
            }
            //--- Shortcut Icon Name ---
            String strKEYStartShortcutIconName = "key_startsc_iconname_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYStartShortcutIconName, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYStartShortcutIconName + "=" + strStateValue + "\n");
            }
            //--- Shortcut Icon Package Name ---
            String strKEYStartShortcutIconPkgName = "key_startsc_iconpkg_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYStartShortcutIconPkgName, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYStartShortcutIconPkgName + "=" + strStateValue + "\n");
            }
            //--- Shortcut Uri Icon res ---
            String strKEYStartShortcutUriIconRes = "key_startsc_uliconres_" + Integer.toString(icnt);
            iStateValue = pref.getInt(strKEYStartShortcutUriIconRes, 0);
            if(iStateValue != 0){
                pw.append(strKEYStartShortcutUriIconRes + "=" + Integer.toString(iStateValue) + "\n");
            }
            //--- Shortcut Uri Package Name
            String strKEYStartShortcutUriIconPkgName = "key_startsc_ulpkg_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYStartShortcutUriIconPkgName, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYStartShortcutUriIconPkgName + "=" + strStateValue + "\n");
            }
            //--- Extras Num
            String strKEYStartShortcutExtraNum = "key_startsc_extranum_" + Integer.toString(icnt);
            // The count is always written, followed by exactly that many key, class and value
            // triples, even empty ones. For scene 2 the first triple is key_startsc_extrakey_2_0,
            // key_startsc_extracls_2_0 and key_startsc_extraval_2_0.
            int iExtraNum = pref.getInt(strKEYStartShortcutExtraNum, 0);
            pw.append(strKEYStartShortcutExtraNum + "=" + iExtraNum + "\n");
            //--- Extras Data
            for(int icnt_extras = 0; icnt_extras < iExtraNum; icnt_extras++){
                //--- Extra key
                String strExtraKEY = "key_startsc_extrakey_" + Integer.toString(icnt) + "_" + Integer.toString(icnt_extras);
                strStateValue = pref.getString(strExtraKEY, "");
                pw.append(strExtraKEY + "=" + strStateValue + "\n");
                //--- Extra Class
                String strExtraCls = "key_startsc_extracls_" + Integer.toString(icnt) + "_" + Integer.toString(icnt_extras);
                strStateValue = pref.getString(strExtraCls, "");
                pw.append(strExtraCls + "=" + strStateValue + "\n");
                //--- Extra Value
                String strExtraVAL = "key_startsc_extraval_" + Integer.toString(icnt) + "_" + Integer.toString(icnt_extras);
                strStateValue = pref.getString(strExtraVAL, "");
                pw.append(strExtraVAL + "=" + strStateValue + "\n");
            }
            //--- Action Name ---
            String strKEYAction = "key_startapp_action_" + Integer.toString(icnt);
			strStateValue = pref.getString(strKEYAction, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
				pw.append(strKEYAction + "=" + strStateValue + "\n");
			}
            //--- APP Extra Information ---
            String strKEYParam = "key_startapp_param_" + Integer.toString(icnt);
            strStateValue = pref.getString(strKEYParam, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKEYParam + "=" + strStateValue + "\n");
            }
			//--- 遅延スタート::On/Off ---
			String strKEYDelayedStart = "key_startapp_delayedstart_" + Integer.toString(icnt);
			iStateValue = pref.getInt(strKEYDelayedStart, 0);
			// Delayed start is always written. On load 0 stays 0 and any other value becomes 1.
			pw.append(strKEYDelayedStart + "=" + Integer.toString(iStateValue) + "\n");
			//--- 遅延スタート::時間(秒) ---
			String strKEYDelayedTime = "key_startapp_delayedtime_" + Integer.toString(icnt);
			// Clamped before writing, so 0 becomes 1 and 500 becomes 300. The loader applies the
			// same bounds.
			iStateValue = pref.getInt(strKEYDelayedTime, 5);
			if(iStateValue < 1){
				iStateValue = 1;
			} else if(iStateValue > 300){
				iStateValue = 300;
			}
			pw.append(strKEYDelayedTime + "=" + Integer.toString(iStateValue) + "\n");
        }

        /* タイマースケジュールを保存 */
        pw.append("#------------------------------"+"\n");
        pw.append("# Timer Schedule Settings "+"\n");
        pw.append("#------------------------------"+"\n");
        // Schedule slots 0 to mSchedule_Max-1 are written. Only the values that differ from their
        // defaults appear.
        for(int icnt = 0; icnt < mSchedule_Max; icnt++) {
            //--- Enabled On/Off ---
            String strKeyOnOff = "key_schedule_onoff_" + Integer.toString(icnt);
            boolean bOnOff = pref.getBoolean(strKeyOnOff, false);
            if(bOnOff) {
                pw.append(strKeyOnOff +"="+bOnOff+"\n");
            }
            //--- Target Scene No  ---
            String strKeyScneneNo = "key_schedule_scene_" + Integer.toString(icnt);
            // On load a target outside the scene range becomes -1.
            int iStateValue = pref.getInt(strKeyScneneNo, -1);
            if(iStateValue != -1) {
                pw.append(strKeyScneneNo + "=" + Integer.toString(iStateValue) + "\n");
            }
            //--- Hour ---
            String strKeyHour = "key_schedule_hour_" + Integer.toString(icnt);
            int iHour = pref.getInt(strKeyHour, 0);
            //--- Minute ---
            String strKeyMinute = "key_schedule_minute_" + Integer.toString(icnt);
            int iMinute = pref.getInt(strKeyMinute, 0);
            //--- Time ---
            if((iHour != 0) || (iMinute != 0)) {
                pw.append(strKeyHour + "=" + Integer.toString(iHour) + "\n");
                pw.append(strKeyMinute + "=" + Integer.toString(iMinute) + "\n");
            }
            //--- Monday
            String strKeyMon = "key_schedule_mon_" + Integer.toString(icnt);
            // Each day flag, like the holiday, exclusion, ringer and vibrate flags below, is
            // written only when true.
            boolean bMon = pref.getBoolean(strKeyMon, false);
            if(bMon) {
                pw.append(strKeyMon + "=" + bMon + "\n");
            }
            //--- Tuesday
            String strKeyTue = "key_schedule_tue_" + Integer.toString(icnt);
            boolean bTue = pref.getBoolean(strKeyTue, false);
            if(bTue) {
                pw.append(strKeyTue + "=" + bTue + "\n");
            }
            //--- Wednesday
            String strKeyWed = "key_schedule_wed_" + Integer.toString(icnt);
            boolean bWed = pref.getBoolean(strKeyWed, false);
            if(bWed) {
                pw.append(strKeyWed + "=" + bWed + "\n");
            }
            //--- Thursday
            String strKeyThu = "key_schedule_thu_" + Integer.toString(icnt);
            boolean bThu = pref.getBoolean(strKeyThu, false);
            if(bThu) {
                pw.append(strKeyThu + "=" + bThu + "\n");
            }
            //--- Friday
            String strKeyFri = "key_schedule_fri_" + Integer.toString(icnt);
            boolean bFri = pref.getBoolean(strKeyFri, false);
            if(bFri) {
                pw.append(strKeyFri + "=" + bFri + "\n");
            }
            //--- Saturday
            String strKeySat = "key_schedule_sat_" + Integer.toString(icnt);
            boolean bSat= pref.getBoolean(strKeySat, false);
            if(bSat) {
                pw.append(strKeySat + "=" + bSat + "\n");
            }
            //--- Sunday
            String strKeySun = "key_schedule_sun_" + Integer.toString(icnt);
            boolean bSun = pref.getBoolean(strKeySun, false);
            if(bSun) {
                pw.append(strKeySun + "=" + bSun + "\n");
            }
            //--- Holiday
            String strKeyHoliday = "key_schedule_holiday_" + Integer.toString(icnt);
            boolean bHoliday = pref.getBoolean(strKeyHoliday, false);
            if(bHoliday) {
                pw.append(strKeyHoliday + "=" + bHoliday + "\n");
            }
            //--- Exclusion Holiday
            String strKeyExHoliday = "key_schedule_exholiday_" + Integer.toString(icnt);
            boolean bExHoliday = pref.getBoolean(strKeyExHoliday, false);
            if(bExHoliday) {
                pw.append(strKeyExHoliday + "=" + bExHoliday + "\n");
            }
            //--- Temporary Ringer Control ---
            String strKeyTmpRin = "key_schedule_ringer_" + Integer.toString(icnt);
            boolean bRingerEnable = pref.getBoolean(strKeyTmpRin, false);
            if(bRingerEnable) {
                pw.append(strKeyTmpRin + "=" + bRingerEnable + "\n");
            }
            //--- Temporary Vibrator Control ---
            String strKeyTmpVib = "key_schedule_vibrate_" + Integer.toString(icnt);
            boolean bVibratorEnable = pref.getBoolean(strKeyTmpVib, false);
            if(bVibratorEnable) {
                pw.append(strKeyTmpVib + "=" + bVibratorEnable + "\n");
            }
            //--- Temporary Ringer Time (sec) ---
            String strKeyTmpRingTime = "key_schedule_ringertime_" + Integer.toString(icnt);
            // Default 2 seconds. Loading clamps the value to 1..60.
            int iRingTime = pref.getInt(strKeyTmpRingTime, 2);
            if(iRingTime != 2) {
                pw.append(strKeyTmpRingTime + "=" + Integer.toString(iRingTime) + "\n");
            }
            //--- Temporary Ringer Sound ---
            String strKeyTmpRingSound = "key_schedule_ringersound_" + Integer.toString(icnt);
            String strStateValue = pref.getString(strKeyTmpRingSound, "");
            if(!(strStateValue.equalsIgnoreCase(""))) {
                pw.append(strKeyTmpRingSound+"="+strStateValue+"\n");
            }
        }

        /* 登録されたシーンイメージをセーブする */
		String strSceneImagePath = fcontext.getFilesDir().getPath();
		//--- 入れ物（ディレクトリ）のパスを求める ---
		if(!strSceneImagePath.endsWith("/")){
			// getPath returns no trailing separator, so one is added. Each source file is then
			// <filesDir>/image_N.jpg.
			strSceneImagePath += "/";
		}
        //--- シーンイメージをパスから読み込み BASE64エンコードして出力 ---
        for(int icnt = 0; icnt < mScene_Max; icnt++){
            // For slot 4 the source is image_4.jpg in the app's files directory. Missing files and
            // files BitmapFactory cannot decode are skipped.
            String strSceneImageFileName = strSceneImagePath + "image_" + Integer.toString(icnt) + ".jpg";
            File fileIn = new File(strSceneImageFileName);
            if(fileIn.exists()){
                Bitmap bmp = BitmapFactory.decodeFile(strSceneImageFileName);
                if(bmp != null) {
                    // The whole encoding goes on the start line after '=', followed by a bare
                    // end-marker line, for example key_base64_icon_start_4=... then
                    // key_base64_icon_end_4. The key holds no '=', so the first '=' separates key
                    // and data whatever the data contains.
                    String strBase64 = SceneSwitchLib.EncodeBase64(bmp);
                    if(!(strBase64.isEmpty())){
                        String strbase64_start = "key_base64_icon_start_" + Integer.toString(icnt);
                        pw.append(strbase64_start + "=" + strBase64 + "\n");
                        String strbase64_end = "key_base64_icon_end_" + Integer.toString(icnt);
                        pw.append(strbase64_end + "\n");
                    }
                }
            }
        }

        /* 壁紙をセーブする */
        //--- 壁紙イメージをパスから読み込み BASE64エンコードして出力 ---
        for(int icnt = 0; icnt < mScene_Max; icnt++){
            // Wallpapers use the same start and end layout with the wp prefixes, read from
            // wpimage_N.jpg.
            String strSceneImageFileName = strSceneImagePath + "wpimage_" + Integer.toString(icnt) + ".jpg";
            File fileIn = new File(strSceneImageFileName);
            if(fileIn.exists()){
                Bitmap bmp = BitmapFactory.decodeFile(strSceneImageFileName);
                if(bmp != null) {
                    String strBase64 = SceneSwitchLib.EncodeBase64(bmp);
                    if(!(strBase64.isEmpty())){
                        String strbase64_start = "key_base64_wp_start_" + Integer.toString(icnt);
                        pw.append(strbase64_start + "=" + strBase64 + "\n");
                        String strbase64_end = "key_base64_wp_end_" + Integer.toString(icnt);
                        pw.append(strbase64_end + "\n");
                    }
                }
            }
        }

		// Closing # line. Like the header, it is skipped on load.
		pw.append("# " + fcontext.getResources().getString(R.string.txt_AppSettingsFile_EOF) + "\n");

		/* PrintWriter閉じる */
		try {
			// Closing the PrintWriter flushes it and closes the writer and stream beneath it, so
			// the later closes on osw and fos find them already closed.
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read after close, so a failure during the final flush is counted too.
		boolean fbWriteError = pw.checkError();
		try {
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // On Q the descriptor opened through the content resolver is released here.
                pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// A write error turns the result into -1 with a toast. The file has already been created
		// at this point and may hold partial data.
		if(fbWriteError){
			String strError = fcontext.getString(R.string.msg_Option_Dialog_Save_OutputStreamWriter_OpenError);
			MainShowMessage(strError, Toast.LENGTH_LONG);
			return(-1);
		}

		return(0);
	}

    /**
     * Builds the name of a per-scene image file next to a settings file, choosing the Q or pre-Q
     * layout.
     */
    private String MakeSceneBitmapImageFileName(Context fcontext, String fstrSDroot, String fstrFileName, String fstrPrefix, int fiIndex){
        String strSceneImageFileName;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            strSceneImageFileName = MakeSceneBitmapImageFileName_OverQ(fcontext, fstrSDroot, fstrFileName, fstrPrefix, fiIndex);
        } else {
            strSceneImageFileName = MakeSceneBitmapImageFileName_UnderQ(fcontext, fstrSDroot, fstrFileName, fstrPrefix, fiIndex);
        }

        return(strSceneImageFileName);
    }

    /**
     * Example: root /r, file name set.sss, prefix image_ and index 3 give /r/set.image_3.ssi. Only
     * the last extension is removed, and a name whose only dot comes first stays whole, because
     * iPos must exceed 0.
     */
    private String MakeSceneBitmapImageFileName_OverQ(Context fcontext, String fstrSDroot, String fstrFileName, String fstrPrefix, int fiIndex){
		/* シーンイメージのファイル名を求める：設定ファイルのPathを基に、拡張子を変えたもの */
        if(!fstrSDroot.endsWith("/")){
            fstrSDroot += "/";
        }
        //--- 設定ファイル名の拡張子を除く--
        int  iPos = fstrFileName.lastIndexOf(".");
        if(iPos > 0){
            fstrFileName = fstrFileName.substring(0, iPos);
        }
        fstrFileName = fstrSDroot + fstrFileName + "." + fstrPrefix + Integer.toString(fiIndex) + ".ssi";

        return(fstrFileName);
    }

    private String MakeSceneBitmapImageFileName_UnderQ(Context fcontext, String fstrSDroot, String fstrFileName, String fstrPrefix, int fiIndex) {
        // Gives <root>/SceneSwitch/<name>.<prefix><index>.ssi. The pre-Q reader copies from this
        // layout and the pre-Q delete removes it.
        String strSceneImageFileName = fstrSDroot + "/SceneSwitch/" + fstrFileName + "." + fstrPrefix + Integer.toString(fiIndex) + ".ssi";
        return(strSceneImageFileName);
    }

	/***************************************************************************
	 *
	 *                 Load or Delete settings processs
	 *
	 ***************************************************************************/
	private void LoadOrDeleteSettings(Context fcontext, int fiMode){
        // Same split as saving: from Q on, the user picks a document; before Q, a list of the .sss
        // files in SceneSwitch/ is offered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LoadOrDeleteSettings_OverQ(fcontext, fiMode);
        } else {
            LoadOrDeleteSettings_UnderQ(fcontext, fiMode);
        }
    }

    private void LoadOrDeleteSettings_OverQ(Context fcontext, int fiMode){
        String strTitle;
        String strMsg;

        // fiMode is the menu item id. It selects the texts here and, on OK, which picker launcher
        // runs.
        if(fiMode == R.id.menu_setting_delete){
            strTitle = fcontext.getString(R.string.txt_Option_Dialog_Delete_Title_OverQ);
            strMsg = fcontext.getString(R.string.txt_Option_Dialog_Delete_Message_OverQ);
        } else {
            strTitle = fcontext.getString(R.string.txt_Option_Dialog_Load_Title_OverQ);
            strMsg = fcontext.getString(R.string.txt_Option_Dialog_Load_Message_OverQ);
        }
        String strPositiveButton = fcontext.getString(R.string.txt_Ok);
        String strNegativeButton = fcontext.getString(R.string.txt_Cancel);

        AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

        ad.setTitle(strTitle);
        ad.setMessage(strMsg);
        ad.setPositiveButton(strPositiveButton, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Both choices open the same ACTION_OPEN_DOCUMENT picker. Only the launcher, and
                // so the result callback, differs.
                if(fiMode == R.id.menu_setting_delete){
                    SendRequestToDeleteFile_OverQ(fcontext);
                } else {
                    SendRequestToLoadFile_OverQ(fcontext);
                }
            }
        });
        ad.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });

        ad.setCancelable(true);
        ad.create().show();
    }

    private void LoadOrDeleteSettings_UnderQ(Context fcontext, final int fiMode){
        /* sdcard が使用できるかチェック */
        if(!Environment.getExternalStorageDirectory().exists()){
            MainShowMessage(fcontext.getString(R.string.txt_Option_Dialog_Load_SdCard_NotExist), Toast.LENGTH_LONG);
            return;
        }
        if(!(Environment.getExternalStorageDirectory().canRead())){
            MainShowMessage(fcontext.getString(R.string.txt_Option_Dialog_Load_SdCard_CannotRead), Toast.LENGTH_LONG);
            return;
        }
        if(fiMode == R.id.menu_setting_delete) {
            if (!(Environment.getExternalStorageDirectory().canWrite())) {
                MainShowMessage(fcontext.getString(R.string.msg_Option_Dialog_Save_SdCard_CannotWrite), Toast.LENGTH_LONG);
                return;
            }
        }
        /* sceneswitch/ のディレクトリの有無をチェック */
        final String strSDroot = Environment.getExternalStorageDirectory().getPath();
        String strSettingsFolder = strSDroot + "/SceneSwitch/";
        File fileSettingsFolder = new File(strSettingsFolder);
        // Without the SceneSwitch folder there is nothing to offer, so a toast explains and the
        // flow ends.
        if(!fileSettingsFolder.exists()){
            MainShowMessage(fcontext.getString(R.string.txt_Option_Dialog_Load_Folder_NotExist), Toast.LENGTH_LONG);
            return;
        }
        /* 設定ファイル（拡張子 .sss）の有無をチェック */
        final File[] files = fileSettingsFolder.listFiles(getFileExtensionFilter(".sss"));
        if(files.length < 1){
            MainShowMessage(fcontext.getString(R.string.txt_Option_Dialog_Load_SettingFile_NotExist), Toast.LENGTH_LONG);
            return;
        }

        /* ファイルリストのStringArrayを作成 */
        final String[] strFiles = new String[files.length + 1];
        for (int icnt = 0; icnt < files.length; icnt++) {
            String strFileNameTemp = files[icnt].getName();
            int  iPos = strFileNameTemp.lastIndexOf(".");
            if(iPos > 0){
                // The extension is cut at the last dot, so a.b.sss is listed as a.b and later
                // rebuilt as a.b.sss.
                strFileNameTemp = strFileNameTemp.substring(0, iPos);
            }
            strFiles[icnt] = strFileNameTemp;    //W .sssの拡張子を除く
        }
        String strCancel = "【　" + fcontext.getString(R.string.txt_Cancel) + "　】";
        strFiles[files.length] = strCancel;

        String strTitle;
        if (fiMode == R.id.menu_setting_delete) {
            strTitle = fcontext.getString(R.string.txt_Option_Dialog_Delete_Title);
        } else {
            strTitle = fcontext.getString(R.string.txt_Option_Dialog_Load_Title);
        }
        /* ダイアログ表示 */
        AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);
        ad.setTitle(strTitle);
        ad.setItems(strFiles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Tapping the cancel entry, whose index is files.length, does nothing beyond the
                // automatic dismissal of the list.
                if (item < files.length) {
                    String fstrFileName = strFiles[item];
                    // The path is rebuilt from the displayed name. The same name also locates the
                    // .image_N.ssi and .wpimage_N.ssi companions.
                    String fstrFilePath = strSDroot + "/SceneSwitch/" + fstrFileName + ".sss";

                    if (fiMode == R.id.menu_setting_delete) {
                        ConfirmDeleteSettings(fcontext, fstrFilePath, strSDroot, fstrFileName, null);
                    } else if (fiMode == R.id.menu_setting_load) {
                        ConfirmLoadSettings(fcontext, fstrFilePath, strSDroot, fstrFileName, null);
                    }
                }
            }
        });

        ad.show();
    }

	/**
	 * Returns a filter that accepts a name ending with the given text. With .sss, settings.sss
	 * passes and settings.sss.bak does not.
	 */
	private FilenameFilter getFileExtensionFilter(String fstrExtension) {
		final String fstrExtensionFilter = fstrExtension;
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name){
				return name.endsWith(fstrExtensionFilter);
			}
		};

		return(filter);
	}

	/***************************************************************************
	 *
	 *     Load settings processs
	 *
	 ***************************************************************************/
    private void SendRequestToLoadFile_OverQ(Context fcontext){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type can be picked. Whether the document is really a settings file is checked
        // only after it has been opened.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "*.sss");
        LauncherLoadAppSettingsOverQActivity.launch(intent);
    }

    /**
     * Registered as a field for the same reason as the save launcher: it has to exist before the
     * activity is started.
     */
    ActivityResultLauncher<Intent> LauncherLoadAppSettingsOverQActivity = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
          @Override
          public void onActivityResult(ActivityResult result) {
              if(result.getResultCode() != Activity.RESULT_OK) return;

              Intent intent = result.getData();
              if(intent == null) return;

              Uri uri = intent.getData();

              String strFilePath = uri.toString();
              String strSDroot = "";
              // The display name is used only in the confirmation message. Reading goes through
              // the Uri.
              String strFileName = GetFileName(uri);

              ConfirmLoadSettings(mContext, strFilePath, strSDroot, strFileName, uri);
          }
      });

	/**
	 * Asks before loading, because a successful load replaces the current settings and scene
	 * images. The pre-Q list and the Q picker both end here.
	 */
	private void ConfirmLoadSettings(Context fcontext, String fstrFilePath, String fstrSDroot, String fstrFileName, Uri furi){
		String strTitle = fcontext.getString(R.string.txt_Option_Dialog_LoadFile_Title);
		String strMsg = fcontext.getString(R.string.txt_Option_Dialog_LoadFile_Message) + fstrFileName;
		String strPositiveButton = fcontext.getString(R.string.txt_Ok);
		String strNegativeButton = fcontext.getString(R.string.txt_Cancel);

		AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

		ad.setTitle(strTitle);
		ad.setMessage(strMsg);
		ad.setPositiveButton(strPositiveButton, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				ReadSettingsFromFileMain(fcontext, fstrFilePath, fstrSDroot, fstrFileName, furi);
			}
		});
		ad.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});

		ad.setCancelable(true);
		ad.create().show();
	}

	/**
	 * Same spinner-and-worker pattern as saving, followed by a request to the service.
	 */
	private void ReadSettingsFromFileMain(final Context fcontext, final String fstrFilePath, final String fstrSDroot, final String fstrFileName, final Uri furi){
		final ProgressFragment progressFragmentLoad = SceneSwitchLib.MakeSpinnerDialog(fcontext, fcontext.getString(R.string.msg_Option_Dialog_Progress_Title_Load), fcontext.getString(R.string.msg_PleaseWait));
		SceneSwitchLib.ShowSpinnerDialog(this, progressFragmentLoad);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				// The readers clear every entry in SceneSwitch_Pref and every file directly in the
				// internal files directory once the file is open (on Q and later, once its first
				// line passes the check). Keys that the save step skipped because they held their
				// default therefore come back absent. A file that fails to open or is refused leaves
				// the settings and scene images as they were.
                int iResult;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    iResult = ReadSettingsFromFileThread_OverQ(fcontext, fstrFilePath, fstrSDroot, fstrFileName, furi);
                } else {
                    iResult = ReadSettingsFromFileThread_UnderQ(fcontext, fstrFilePath, fstrSDroot, fstrFileName);
                }

				// Dismissed before any result toast, whatever the result.
				SceneSwitchLib.DismissSpinnerDialog(progressFragmentLoad);

                if(iResult == 0){
					String strMsg = fcontext.getString(R.string.msg_Option_Dialog_Load_Finished);
                    MainShowMessage(strMsg, Toast.LENGTH_SHORT);
				}

                // ServiceTrigger 10 is sent after every load attempt, whatever iResult was, unless
                // both builds are installed.
                if(!(mbVersionConflicts)) {
                    Intent mainintent = new Intent(fcontext, SceneSwitchService.class);
                    mainintent.putExtra("ServiceTrigger", 10);
                    if (Build.VERSION.SDK_INT < 26) {
                        fcontext.startService(mainintent);
                    } else {
                        fcontext.startForegroundService(mainintent);
                    }
                }
			}
		}).start();
	}

	/**
	 * Empties SceneSwitch_Pref with a synchronous commit and deletes each entry directly inside
	 * the files directory. A subdirectory is removed only if it is empty, since File.delete does
	 * not recurse. The default preferences that SetPreference*Value mirrors into are left
	 * untouched.
	 */
	private void ClearSettinsData(Context fcontext){
		/* 設定データのクリア処理／設定情報のクリア */
		Context context = fcontext;
		String strPreName = "SceneSwitch_Pref";
		int iMode = Context.MODE_PRIVATE;
		SharedPreferences pref;
		pref = context.getSharedPreferences(strPreName, iMode);
		// commit writes synchronously, so the store is empty on disk before the first record is
		// parsed on this same thread.
		pref.edit().clear().commit();
		/* 設定データのクリア処理／シーンイメージファイルの削除 */
		String strSceneImagePath = fcontext.getFilesDir().getPath();
		//--- 入れ物（ディレクトリ）のパスを求める ---
		if(!strSceneImagePath.endsWith("/")){
			strSceneImagePath += "/";
		}
		File fileSceneImage = new File(strSceneImagePath);
		if(fileSceneImage.exists()){
			File[] files = fileSceneImage.listFiles();
			// The delete results are not checked, so a file that cannot be deleted stays in place.
			if(files.length > 0){
				for(int icnt = 0, imax = files.length; icnt < imax; icnt++){
					File file = files[icnt];
					file.delete();
				}
			}
		}
	}

    /**
     * Q reader. Records are parsed only if the first line passes CheckAppSettingFileFisrtLine;
     * otherwise a format toast is shown and nothing is stored. Returns -1 when the stream or
     * reader cannot be opened, the file is empty or not a settings file, or a read fails.
     */
    private int ReadSettingsFromFileThread_OverQ(Context fcontext, String fstrFilePath, String fstrSDroot, String fstrFileName, Uri furi) {
        InputStream fis = null;
        String strException = "";
        try {
            fis = fcontext.getContentResolver().openInputStream(furi);
        }catch (Exception e) {
            strException = e.getMessage();
            e.printStackTrace();
        }
        if(fis == null){
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Load_FileInputStream_OpenError) + "\n" + strException;
            MainShowMessage(strError, Toast.LENGTH_LONG);
            return(-1);
        }

        InputStreamReader isr = null;
        try {
            // No charset is given, so the platform default is used. On Android that is UTF-8, the
            // charset the writer uses.
            isr = new InputStreamReader(Objects.requireNonNull(fis));
        } catch (Exception e) {
            strException = e.getMessage();
            e.printStackTrace();
        }
        if (isr == null) {
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Load_InputStreamReader_OpenError);
            MainShowMessage(strError, Toast.LENGTH_LONG);
            return (-1);
        }

        BufferedReader br = new BufferedReader(isr);
        String strSettingFileLine;
        int iResult = 0;
        try {
            // ---先頭行を読み込み、SceneSwitchの設定ファイルかをチェックする ---
            strSettingFileLine = br.readLine();
            // An empty file has no first line and is refused like any other file.
            if((strSettingFileLine != null) && CheckAppSettingFileFisrtLine(strSettingFileLine)){
                /* SceneSwitchの設定ファイルだった場合のみ、読み込み */
                ClearSettinsData(fcontext);
                // Every following line goes to AnalyzeSettingRecord with the same reader, because
                // a Base64 record pulls its continuation lines from it.
                while ((strSettingFileLine = br.readLine()) != null) {
                    try {
                        AnalyzeSettingRecord(fcontext, strSettingFileLine, br);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String strError = fcontext.getString(R.string.msg_Option_Dialog_Load_WrongFileFormat);
                MainShowMessage(strError, Toast.LENGTH_LONG);
                iResult = -1;
            }
        } catch (IOException e) {
            iResult = -1;
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Load_FileReadError) + "\n" + strException;
            MainShowMessage(strError, Toast.LENGTH_LONG);
            e.printStackTrace();
        }

        try {
            // Closing the BufferedReader also closes the reader and stream it wraps.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /* シーンイメージファイルをコピーする */
        String strSceneImageFFileName;
        String strFileNameTemp;
        String strSceneImagePath = fcontext.getFilesDir().getPath();
        //--- 入れ物（ディレクトリ）のパスを求める ---
        if(!strSceneImagePath.endsWith("/")){
            strSceneImagePath += "/";
        }
        // When the SDK is below Q, this copies <root>/SceneSwitch/<name>.image_N.ssi to
        // image_N.jpg in the files directory for each slot that has one.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File fileSceneImage = new File(strSceneImagePath);
            if (!fileSceneImage.exists()) {
                fileSceneImage.mkdirs();
            }
            //--- シーンイメージのコピー ---
            for (int icnt = 0; icnt < mScene_Max; icnt++) {
                strSceneImageFFileName = strSceneImagePath + "image_" + Integer.toString(icnt) + ".jpg";
                strFileNameTemp = fstrSDroot + "/SceneSwitch/" + fstrFileName + ".image_" + Integer.toString(icnt) + ".ssi";
                File fileExist = new File(strFileNameTemp);
                if (fileExist.exists()) {
                    FileChannel srcChannel = null;
                    try {
                        srcChannel = new FileInputStream(strFileNameTemp).getChannel();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (srcChannel != null) {
                        boolean fbSDcard = false;
                        FileChannel dstChannel = null;
                        try {
                            // FileOutputStream creates or truncates the destination. fbSDcard
                            // records that the destination opened, so the transfer runs only then.
                            dstChannel = new FileOutputStream(strSceneImageFFileName).getChannel();
                            fbSDcard = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (fbSDcard == true) {
                            try {
                                // transferTo copies from position 0 for the source's full size in
                                // one call.
                                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (srcChannel != null) {
                            try {
                                srcChannel.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (dstChannel != null) {
                            try {
                                dstChannel.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /* 壁紙をコピーする */
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            for (int icnt = 0; icnt < mScene_Max; icnt++) {
                // The same copy for wallpapers: <name>.wpimage_N.ssi becomes wpimage_N.jpg.
                strSceneImageFFileName = strSceneImagePath + "wpimage_" + Integer.toString(icnt) + ".jpg";
                strFileNameTemp = fstrSDroot + "/SceneSwitch/" + fstrFileName + ".wpimage_" + Integer.toString(icnt) + ".ssi";
                File fileExist = new File(strFileNameTemp);
                if (fileExist.exists()) {
                    FileChannel srcChannel = null;
                    try {
                        srcChannel = new FileInputStream(strFileNameTemp).getChannel();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (srcChannel != null) {
                        boolean fbSDcard = false;
                        FileChannel dstChannel = null;
                        try {
                            dstChannel = new FileOutputStream(strSceneImageFFileName).getChannel();
                            fbSDcard = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (fbSDcard == true) {
                            try {
                                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (srcChannel != null) {
                            try {
                                srcChannel.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (dstChannel != null) {
                            try {
                                dstChannel.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // iResult stays 0 when the header passed and reading finished, even if some records were
        // skipped for bad numbers.
        return(iResult);
    }

    /**
     * Pre-Q reader. Unlike the Q path there is no first-line check: once the file is open, the
     * settings are cleared and every line is parsed. Returns
     * -1 on an open failure or an IOException while reading. Afterwards it copies
     * "<root>/SceneSwitch/<name>.image_N.ssi" and ".wpimage_N.ssi", where present, into the
     * internal "image_N.jpg" and "wpimage_N.jpg".
     */
    private int ReadSettingsFromFileThread_UnderQ(Context fcontext, String fstrFilePath, String fstrSDroot, String fstrFileName) {
		// fstrFilePath is <root>/SceneSwitch/<name>.sss, as built by the chooser list.
		File fl = new File(fstrFilePath);
		FileInputStream fis = null;
		String strException = "";
		try {
			fis = new FileInputStream(fl);
		} catch (FileNotFoundException e) {
            strException = e.getMessage();
			e.printStackTrace();
		}
		if(fis == null){
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Load_FileInputStream_OpenError) + "\n" + strException;
			MainShowMessage(strError, Toast.LENGTH_LONG);
			return(-1);
		}

		InputStreamReader isr = null;
		try{
			isr = new InputStreamReader(fis, "UTF-8");
		}catch(UnsupportedEncodingException e){
            strException = e.getMessage();
			e.printStackTrace();
		}
		if(isr == null){
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Load_InputStreamReader_OpenError) + "\n" + strException;
			MainShowMessage(strError, Toast.LENGTH_LONG);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return(-1);
		}

		BufferedReader br = new BufferedReader(isr);
		String strSettingFileLine = "";
		boolean fbReadError = false;
		// Clearing happens before the first line is read, so even an empty file or one from
		// another app leaves the settings and images erased.
		ClearSettinsData(fcontext);
		try {
			while((strSettingFileLine = br.readLine()) != null){
				try {
					AnalyzeSettingRecord(fcontext, strSettingFileLine, br);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		} catch (IOException e) {
			fbReadError = true;
            String strError = fcontext.getString(R.string.msg_Option_Dialog_Load_FileReadError) + "\n" + strException;
			MainShowMessage(strError, Toast.LENGTH_LONG);
			e.printStackTrace();
		}

		try {
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		/* シーンイメージファイルをコピーする */
		String strSrcChannelFileName;
		String strDstChannelFileName;
		String strSceneImagePath = fcontext.getFilesDir().getPath();
		//--- 入れ物（ディレクトリ）のパスを求める ---
		if(!strSceneImagePath.endsWith("/")){
			strSceneImagePath += "/";
		}
		// The files directory is created if missing, so the copies below have a destination.
		File fileSceneImage = new File(strSceneImagePath);
		if(!fileSceneImage.exists()){
			fileSceneImage.mkdirs();
		}
		//--- シーンイメージのコピー ---
		for(int icnt = 0; icnt < mScene_Max; icnt++){
			// Despite the names, strSrcChannelFileName holds the internal destination and
			// strDstChannelFileName the .ssi source. The channels below use them the other way
			// round from their names.
			strSrcChannelFileName = strSceneImagePath + "image_" + Integer.toString(icnt) + ".jpg";
            strDstChannelFileName = fstrSDroot + "/SceneSwitch/" + fstrFileName + ".image_" + Integer.toString(icnt) + ".ssi";
			File fileExist = new File(strDstChannelFileName);
			// Only slots whose .ssi file exists are copied. Other slots keep whatever the Base64
			// records wrote.
			if(fileExist.exists()){
				FileChannel srcChannel = null;
				try {
					srcChannel = new FileInputStream(strDstChannelFileName).getChannel();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(srcChannel != null){
					boolean fbSDcard = false;
					FileChannel dstChannel = null;
					try {
						dstChannel = new FileOutputStream(strSrcChannelFileName).getChannel();
						fbSDcard = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if(fbSDcard == true){
						try {
							srcChannel.transferTo(0, srcChannel.size(), dstChannel);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(srcChannel != null){
						try {
							srcChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(dstChannel != null){
						try {
							dstChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/* 壁紙をコピーする */
		for(int icnt = 0; icnt < mScene_Max; icnt++){
			// Wallpapers follow the same copy: <name>.wpimage_N.ssi goes to wpimage_N.jpg.
			strSrcChannelFileName = strSceneImagePath + "wpimage_" + Integer.toString(icnt) + ".jpg";
            strDstChannelFileName = fstrSDroot + "/SceneSwitch/" + fstrFileName + ".wpimage_" + Integer.toString(icnt) + ".ssi";
			File fileExist = new File(strDstChannelFileName);
			if(fileExist.exists()){
				FileChannel srcChannel = null;
				try {
					srcChannel = new FileInputStream(strDstChannelFileName).getChannel();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(srcChannel != null){
					boolean fbSDcard = false;
					FileChannel dstChannel = null;
					try {
						dstChannel = new FileOutputStream(strSrcChannelFileName).getChannel();
						fbSDcard = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if(fbSDcard == true){
						try {
							srcChannel.transferTo(0, srcChannel.size(), dstChannel);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(srcChannel != null){
						try {
							srcChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(dstChannel != null){
						try {
							dstChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// A read error still returns -1 after the images were copied. The records parsed before
		// the error stay stored.
		if(fbReadError){
			return(-1);
		}

		return(0);
	}

    /**
     * Accepts either language's first line whatever the current locale, so a file saved on a
     * Japanese device loads on an English one and the reverse. The test is startsWith, so any text
     * after the expected prefix is allowed.
     */
    private boolean CheckAppSettingFileFisrtLine(String fstrAppSettingFileLine){
	    String strEnglishFirstLine = this.getString(R.string.txt_Appsettingsfile_FistLine_Us);

        /* 設定ファイルの先頭行を読み込んでSceneSwitchのアプリ設定ファイルかをチェック */
        if (fstrAppSettingFileLine.startsWith(this.getString(R.string.txt_Appsettingsfile_FistLine_Jp)) || fstrAppSettingFileLine.startsWith(strEnglishFirstLine)) {
            /* SceneSwitchの設定ファイルだった場合のみ、以降のレコードを読み込む */
            return(true);
        }

        return(false);
    }

	/**
	 * Parses one record into SceneSwitch_Pref, range-checking many values and mirroring some into
	 * the default preferences. A NumberFormatException from a non-numeric value reaches the
	 * caller, which skips the record. Base64 records read further lines from br, so the caller's
	 * loop resumes after their end marker.
	 */
	private void AnalyzeSettingRecord(Context fcontext, String fstrLine, BufferedReader br){
		//--- "#" で始まる文字列はコメント ---
		String strTemp = fstrLine.trim();
		if(strTemp.startsWith("#")){
			return;
		}
		//--- "KEY=" で始まる文字列以外は無視する ---
		String strKEY = "";
		String strValue = "";
		int iPos = strTemp.indexOf("=");
		// Splits at the first '=', so key_scenename_0=A=B stores A=B. iPos > 0 requires a
		// non-empty key, so =x and lines without '=' are ignored.
		if(iPos > 0){
			strKEY = strTemp.substring(0, iPos);
			strValue = strTemp.substring(iPos + 1);
		}
		if(strKEY.equalsIgnoreCase("")){
			return;
		}

		//--- SharedPreferences ---
		Context context = fcontext;
		String strPreName = "SceneSwitch_Pref";
		int iMode = Context.MODE_PRIVATE;
		// Fetched for each record. Every put below commits synchronously, so each record costs one
		// write.
		SharedPreferences pref = context.getSharedPreferences(strPreName, iMode);

		// Used only to read stream maxima when clamping volumes. If it is null, volumes are stored
		// unclamped.
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		// Every prefix here ends in '_', so key_state_wifi_ does not match
		// key_state_wificonn_code_3, where a 'c' follows wifi. The order of these branches
		// therefore decides nothing.
		if(strKEY.startsWith("key_state_")){
			//--- APN
			if(strKEY.startsWith("key_state_apn_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- WiFi
			else if(strKEY.startsWith("key_state_wifi_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Bluetooth
			else if(strKEY.startsWith("key_state_bluetooth_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- GPS
			else if(strKEY.startsWith("key_state_gps_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Silent Mode
			else if(strKEY.startsWith("key_state_silentmode_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Vibration
			else if(strKEY.startsWith("key_state_vibrate_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Airplane Mode
			else if(strKEY.startsWith("key_state_airplanemode_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Auto Sync
			else if(strKEY.startsWith("key_state_autosync_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Brigthness
			else if(strKEY.startsWith("key_state_brightness_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Backlight Off
			else if(strKEY.startsWith("key_state_backlightoff_")){
				// Stored with putLong, the type the writer reads back with getLong.
				pref.edit().putLong(strKEY, Long.parseLong(strValue)).commit();
			}
			//--- Auto Rotate
			else if(strKEY.startsWith("key_state_autorotate_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Sound Effects
			else if(strKEY.startsWith("key_state_soundeffects_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Audible Touch
			else if(strKEY.startsWith("key_state_audibletouch_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Screen Lock Sound
			else if(strKEY.startsWith("key_state_screenlocksnd_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Haptic Feedback
			else if(strKEY.startsWith("key_state_hapticfeedback_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Stay Awake
			else if(strKEY.startsWith("key_state_stayawake_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Skip Slide Lock
			else if(strKEY.startsWith("key_state_skipslidelock_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Lock Screen
			else if(strKEY.startsWith("key_state_lockscreen_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Visible pattern
			else if(strKEY.startsWith("key_state_visiblepattern_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Wi-Fi Tethering
			else if(strKEY.startsWith("key_state_wifitethering_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Wi-Fi Connect Code ---
			else if(strKEY.startsWith("key_state_wificonn_code_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Wi-Fi Connect Name ---
			else if(strKEY.startsWith("key_state_wificonn_name_")){
				pref.edit().putString(strKEY, strValue).commit();
			}
			//--- Wi-Fi Connect Network ID ---
			else if(strKEY.startsWith("key_state_wificonn_netid_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Wi-Fi Connect Hidden ---
			else if(strKEY.startsWith("key_state_wificonn_hidden_")){
				if(strValue.equalsIgnoreCase("true")) {
					pref.edit().putBoolean(strKEY, true).commit();
				} else {
					pref.edit().putBoolean(strKEY, false).commit();
				}
			}
			//--- Ringer Control
			else if(strKEY.startsWith("key_state_ctrl_ring_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Ringer Volume
			else if(strKEY.startsWith("key_state_vol_ring_")){
				// Parsed before clamping, so a non-numeric volume throws and the record is
				// skipped. The same clamp repeats for each stream below.
				int iVol = Integer.parseInt(strValue);
				if(audioManager != null) {
					int iMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
					if (iVol >= 0) {
						if (iVol > iMaxVol) {
							iVol = iMaxVol;
						}
					} else {
						iVol = 0;
					}
				}
				pref.edit().putInt(strKEY, iVol).commit();
			}
			//--- Notification Control
			else if(strKEY.startsWith("key_state_ctrl_notify_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Notification Volume
			else if(strKEY.startsWith("key_state_vol_notify_")){
				int iVol = Integer.parseInt(strValue);
				if(audioManager != null) {
					int iMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
					if (iVol >= 0) {
						if (iVol > iMaxVol) {
							iVol = iMaxVol;
						}
					} else {
						iVol = 0;
					}
				}
				pref.edit().putInt(strKEY, iVol).commit();
			}
			//--- Alarm Control
			else if(strKEY.startsWith("key_state_ctrl_alarm_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Alarm Volume
			else if(strKEY.startsWith("key_state_vol_alarm_")){
				int iVol = Integer.parseInt(strValue);
				if(audioManager != null) {
					int iMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
					if (iVol >= 0) {
						if (iVol > iMaxVol) {
							iVol = iMaxVol;
						}
					} else {
						iVol = 0;
					}
				}
				pref.edit().putInt(strKEY, iVol).commit();
			}
			//--- Music Control
			else if(strKEY.startsWith("key_state_ctrl_music_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Music Volume
			else if(strKEY.startsWith("key_state_vol_music_")){
				int iVol = Integer.parseInt(strValue);
				if(audioManager != null) {
					int iMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					if (iVol >= 0) {
						if (iVol > iMaxVol) {
							iVol = iMaxVol;
						}
					} else {
						iVol = 0;
					}
				}
				pref.edit().putInt(strKEY, iVol).commit();
			}
			//--- System Control
			else if(strKEY.startsWith("key_state_ctrl_system_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- System Volume
			else if(strKEY.startsWith("key_state_vol_system_")){
				int iVol = Integer.parseInt(strValue);
				if(audioManager != null) {
					int iMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
					if (iVol >= 0) {
						if (iVol > iMaxVol) {
							iVol = iMaxVol;
						}
					} else {
						iVol = 0;
					}
				}
				pref.edit().putInt(strKEY, iVol).commit();
			}
			//--- voice Call Control
			else if(strKEY.startsWith("key_state_ctrl_voice_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- Voice Control
			else if(strKEY.startsWith("key_state_vol_voice_")){
				int iVol = Integer.parseInt(strValue);
				if(audioManager != null) {
					int iMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					if (iVol >= 0) {
						if (iVol > iMaxVol) {
							iVol = iMaxVol;
						}
					} else {
						iVol = 0;
					}
				}
				pref.edit().putInt(strKEY, iVol).commit();
			}
		} else {
            // Inside this branch keys are matched exactly with equalsIgnoreCase, except the
            // numbered scene slots, which match by prefix.
            if(strKEY.startsWith("key_flickswitch_")){
                //--- Flick Switch表示極性／透過率 }
                if(strKEY.equalsIgnoreCase("key_flickswitch_trans")){
                    // Clamped to 0..99, so 120 becomes 99 and -5 becomes 0. The result is also
                    // stored as an int in the default preferences.
                    int iWkTransParency = Integer.parseInt(strValue);
                    if(iWkTransParency < 0){
                        iWkTransParency = 0;
                    } else if(iWkTransParency > 99){
                        iWkTransParency = 99;
                    }
                    pref.edit().putInt(strKEY, iWkTransParency).commit();
                    SetPreferenceIntValue(fcontext, "preference_flickswitchtransparency", iWkTransParency);
                }
                //--- Flicks Switch表示のx座標 }
                else if(strKEY.equalsIgnoreCase("key_flickswitch_x")){
                    pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                }
                //--- Flicks Switch表示のy座標 }
                else if(strKEY.equalsIgnoreCase("key_flickswitch_y")){
                    pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                }
                //--- Flicks Switch表示時のトリガー }
                else if(strKEY.equalsIgnoreCase("key_flickswitch_trigger")){
                    // Kept only if the number is one of the values in the trigger list resource.
                    // Its string form then goes to the default preferences.
                    if(IsValueInList(fcontext, R.array.preference_list_flickswitch_triggerofshowing_values, strValue) == true) {
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_showflickswitch_triggerofshowing", strValue);
                    }
                }
                //--- Flicks Switch非表示までの待機時間 }
                else if(strKEY.equalsIgnoreCase("key_flickswitch_timedisappear")){
                    // Clamped to 1..60, so 0 becomes 1 and 90 becomes 60, then mirrored as a
                    // string rather than an int.
                    int iWkTimeOut = Integer.parseInt(strValue);
                    if(iWkTimeOut < 1){
                        iWkTimeOut = 1;
                    } else if(iWkTimeOut > 60){
                        iWkTimeOut = 60;
                    }
                    pref.edit().putInt(strKEY, iWkTimeOut).commit();
                    SetPreferenceStringValue(fcontext, "preference_showflickswitch_timetodisappear", Integer.toString(iWkTimeOut));
                }
                //--- Flicks Switch表示のシェイク・レベル（感度）}
                else if(strKEY.equalsIgnoreCase("key_flickswitch_shakelevel")){
                    // Clamped to 1..10 and mirrored as an int.
                    int iWkShakeLevel = Integer.parseInt(strValue);
                    if(iWkShakeLevel < 1){
                        iWkShakeLevel = 1;
                    } else if(iWkShakeLevel > 10){
                        iWkShakeLevel = 10;
                    }
                    pref.edit().putInt(strKEY, iWkShakeLevel).commit();
                    SetPreferenceIntValue(fcontext, "preference_flickswitch_shakelevel", iWkShakeLevel);
                }
                //--- Flick Switchのシーン番号（８個分）
                else if(strKEY.startsWith("key_flickswitch_scenes_")){
                    int iScneeNo = Integer.parseInt(strValue);
                    // A slot value outside 0..mScene_Max-1 becomes -1. Loading a pro file that
                    // points at scene 25 into the free build stores -1.
                    if((iScneeNo < 0) || iScneeNo >= mScene_Max){
                        iScneeNo = -1;
                    }
                    pref.edit().putInt(strKEY, iScneeNo).commit();
                }
            }
			//--- Direct Action 通知シーン番号 }
			else if(strKEY.startsWith("key_directaction_notify_sceneno_")){
				int iWkSceneNo = Integer.parseInt(strValue);
				// Here the fallback is 0, not -1, so an out-of-range notification slot points at
				// scene 0.
				if((iWkSceneNo < 0) || iWkSceneNo >= mScene_Max){
					iWkSceneNo = 0;
				}
				pref.edit().putInt(strKEY, iWkSceneNo).commit();
			}
			//--- リレーする ON/OFF ---
			else if(strKEY.startsWith("key_scenerelay_")){
                if(strKEY.startsWith("key_scenerelay_onoff_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
                }
                //--- リレーシーン番号 ---
                else if(strKEY.startsWith("key_scenerelay_sceneno_")){
                    int iSceneNo = Integer.parseInt(strValue);
                    // Out-of-range relay targets are not stored at all and read back as absent.
                    if((iSceneNo >= 0) && (iSceneNo < mScene_Max)) {
                        pref.edit().putInt(strKEY, iSceneNo).commit();
                    }
                }
                //--- リレー秒数 ---
                else if(strKEY.startsWith("key_scenerelay_time_")){
                    // Clamped to 1..30, so 0 becomes 1 and 45 becomes 30.
                    int iRelayTime = Integer.parseInt(strValue);
                    if(iRelayTime < 1){
                        iRelayTime = 1;
                    } else if(iRelayTime > 30){
                        iRelayTime = 30;
                    }
                    pref.edit().putInt(strKEY, iRelayTime).commit();
                }
            }
			//--- APP Start/Stop
			else if(strKEY.startsWith("key_startapp_")){
				//--- APP Start/Stop::APP Start/Stop ON/OFF ---
				if(strKEY.startsWith("key_startapp_onoff")){
					// Stored as given. The key is key_startapp_onoff followed directly by the slot
					// number.
					pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
				}
				//--- APP Start/Stop::APP Run or Stop ---
				else if(strKEY.startsWith("key_startapp_runcode_")){
					pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
				}
				//--- APP Start/Stop::APP Application Label ---
				else if(strKEY.startsWith("key_startapp_name_")){
					pref.edit().putString(strKEY, strValue).commit();
				}
				//--- APP Start/Stop::Component Name ---
				else if(strKEY.startsWith("key_startapp_component_")){
					pref.edit().putString(strKEY, strValue).commit();
				}
				//--- APP Start/Stop::Action Name ---
				else if(strKEY.startsWith("key_startapp_action_")){
					pref.edit().putString(strKEY, strValue).commit();
				}
                //--- APP Start/Stop::APP Extra Information ---
                else if(strKEY.startsWith("key_startapp_param_")){
                    pref.edit().putString(strKEY, strValue).commit();
                }
				//--- APP Start/Stop::遅延スタート:: ---
				else if(strKEY.startsWith("key_startapp_delayedstart_")){
					// Any non-zero value, including a negative one, becomes 1.
					int iWork = Integer.parseInt(strValue);
					if(iWork == 0){
						iWork = 0;
					} else {
						iWork = 1;
					}
					pref.edit().putInt(strKEY, iWork).commit();
				}
				//--- APP Start/Stop::遅延スタート::時間(秒) ---
				else if(strKEY.startsWith("key_startapp_delayedtime_")){
					// The same 1..300 bounds the writer applies, so a hand-edited 0 becomes 1.
					int iWork = Integer.parseInt(strValue);
					if(iWork < 1){
						iWork = 1;
					} else if(iWork > 300){
						iWork = 300;
					}
					pref.edit().putInt(strKEY, iWork).commit();
				}
			}
            else if(strKEY.startsWith("key_startsc_")){
            /* Shortcut Start/Stop */
                //--- Shortcut Action ---
                if (strKEY.startsWith("key_startsc_action_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Shortcut Component ---
                else if(strKEY.startsWith("key_startsc_component_")){
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Shortcut Type ---
                else if(strKEY.startsWith("key_startsc_type_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Shortcut Flag ---
                else if(strKEY.startsWith("key_startsc_flag_")) {
                    // A zero flag is not stored, matching the writer, which skips zero.
                    int iFlag = Integer.parseInt(strValue);
                    if(iFlag != 0){
                        pref.edit().putInt(strKEY, iFlag).commit();
                    }
                }
                //--- Shortcut Uri ---
                else if(strKEY.startsWith("key_startsc_uri_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Shortcut Icon Name ---
                else if(strKEY.startsWith("key_startsc_iconname_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Shortcut Icon Package Name
                else if(strKEY.startsWith("key_startsc_iconpkg_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Shorrtcut UL Icon Res ---
                else if(strKEY.startsWith("key_startsc_uliconres_")) {
                    int iVal = Integer.parseInt(strValue);
                    if(iVal != 0){
                        pref.edit().putInt(strKEY, iVal).commit();
                    }
                }
                //--- Shortcut UL Package Name ---
                else if(strKEY.startsWith("key_startsc_ulpkg_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Extras Num ---
                else if(strKEY.startsWith("key_startsc_extranum_")){
                    // The count is stored as given. Extras records are stored under their own keys
                    // whatever this count says.
                    int iVal = Integer.parseInt(strValue);
                    pref.edit().putInt(strKEY, iVal).commit();
                }
                //--- Extras Key
                else if(strKEY.startsWith("key_startsc_extrakey_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Extras Class
                else if(strKEY.startsWith("key_startsc_extracls_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
                //--- Extras Value
                else if(strKEY.startsWith("key_startsc_extraval_")) {
                    pref.edit().putString(strKEY, strValue).commit();
                }
            }
			//--- Timer schedule
			else if(strKEY.startsWith("key_schedule_")) {
				//--- Enabled On/Off ---
				if (strKEY.startsWith("key_schedule_onoff_")) {
					// Schedule booleans, like the others in this file, are true only for the text
					// true in any letter case.
					if(strValue.equalsIgnoreCase("true")) {
						pref.edit().putBoolean(strKEY, true).commit();
					} else {
						pref.edit().putBoolean(strKEY, false).commit();
					}
				}
				//--- Target Scene No  ---
				else if (strKEY.startsWith("key_schedule_scene_")) {
					int iWk = Integer.parseInt(strValue);
					// A target outside the scene range becomes -1.
					if (iWk < 0 || iWk >= mScene_Max) {
						iWk = -1;
					}
					pref.edit().putInt(strKEY, iWk).commit();
				}
				//--- Hour  ---
				else if (strKEY.startsWith("key_schedule_hour_")) {
					// The hour is clamped to 0..23 and the minute below to 0..59, so 25 becomes
					// 23.
					int iWk = Integer.parseInt(strValue);
					if(iWk < 0){
						iWk = 0;
					} else if(iWk > 23){
						iWk = 23;
					}
					pref.edit().putInt(strKEY, iWk).commit();
				}
				//--- Minute ---
				else if (strKEY.startsWith("key_schedule_minute_")) {
					int iWk = Integer.parseInt(strValue);
					if(iWk < 0){
						iWk = 0;
					} else if(iWk > 59){
						iWk = 59;
					}
					pref.edit().putInt(strKEY, iWk).commit();
				}
				//--- Monday
				else if (strKEY.startsWith("key_schedule_mon_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Tuesday
				else if (strKEY.startsWith("key_schedule_tue_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Wednesday
				else if (strKEY.startsWith("key_schedule_wed_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Thursday
				else if (strKEY.startsWith("key_schedule_thu_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Friday
				else if (strKEY.startsWith("key_schedule_fri_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Saturday
				else if (strKEY.startsWith("key_schedule_sat_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Sunday
				else if (strKEY.startsWith("key_schedule_sun_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Holiday
				else if (strKEY.startsWith("key_schedule_holiday_")) {
                    // Each prefix ends in '_', so key_schedule_holiday_ does not catch
                    // key_schedule_holidaylocale, and key_schedule_ringer_ does not catch
                    // key_schedule_ringertime_0.
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Exclusion Holiday
				else if (strKEY.startsWith("key_schedule_exholiday_")) {
					if(strValue.equalsIgnoreCase("true")) {
						pref.edit().putBoolean(strKEY, true).commit();
					} else {
						pref.edit().putBoolean(strKEY, false).commit();
					}
				}
				//--- Temporary Ringer Control ---
				else if (strKEY.startsWith("key_schedule_ringer_")) {
					if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Temporary Vibrator Control ---
				else if (strKEY.startsWith("key_schedule_vibrate_")) {
                    if(strValue.equalsIgnoreCase("true")) {
                        pref.edit().putBoolean(strKEY, true).commit();
                    } else {
                        pref.edit().putBoolean(strKEY, false).commit();
                    }
				}
				//--- Temporary Ringer Time (sec) ---
				else if (strKEY.startsWith("key_schedule_ringertime_")) {
					// Clamped to 1..60 seconds.
					int iWk = Integer.parseInt(strValue);
					if(iWk < 1){
						iWk = 1;
					} else if(iWk > 60){
						iWk = 60;
					}
					pref.edit().putInt(strKEY, iWk).commit();
				}
				//--- Temporary Ringer Sound ---
				else if (strKEY.startsWith("key_schedule_ringersound_")) {
					pref.edit().putString(strKEY, strValue).commit();
				}
				//--- Holiday Locale ---
				else if (strKEY.startsWith("key_schedule_holidaylocale")) {
					// Only JP, in any letter case and with spaces trimmed, gives JP. Every other
					// value, even an empty one, gives US.
					if(strValue.trim().equalsIgnoreCase("JP")){
						pref.edit().putString(strKEY, "JP").commit();
					} else {
						pref.edit().putString(strKEY, "US").commit();
					}
				}
			}
            //--- ポップアップ表示 ---
            else if(strKEY.startsWith("key_popup_")) {
                // Each popup code is stored only if it is one of the values in its list resource,
                // then mirrored as a string into the default preferences. A code not in the list
                // leaves the key absent.
                if (strKEY.equalsIgnoreCase("key_popup_textsize_code")) {
                    if (IsValueInList(fcontext, R.array.preference_list_textsize_values, strValue) == true) {
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_textsize", strValue);
                    }
                } else if(strKEY.equalsIgnoreCase("key_popup_textstyle_code")){
                    if(IsValueInList(fcontext, R.array.preference_list_textstyle_values, strValue) == true){
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_textstyle", strValue);
                    }
                } else if(strKEY.equalsIgnoreCase("key_popup_bgcolor_select")){
                    if(IsValueInList(fcontext, R.array.preference_list_bgcolorselect_values, strValue) == true){
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_bgcolorselect", strValue);
                    }
                } else if(strKEY.equalsIgnoreCase("key_popup_bgcolor_edit")){
                    if(IsValueInList(fcontext, R.array.preference_list_bgcoloredit_values, strValue) == true){
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_bgcoloredit", strValue);
                    }
                } else if(strKEY.equalsIgnoreCase("key_popup_textcolor_select")){
                    if(IsValueInList(fcontext, R.array.preference_list_textcolorselect_values, strValue) == true){
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_textcolorselect", strValue);
                    }
                } else if(strKEY.equalsIgnoreCase("key_popup_textcolor_edit")){
                    if(IsValueInList(fcontext, R.array.preference_list_textcoloredit_values, strValue) == true){
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_textcoloredit", strValue);
                    }
                } else if(strKEY.equalsIgnoreCase("key_popup_popupwidth_code")){
                    if(IsValueInList(fcontext, R.array.preference_list_popupwidth_values, strValue) == true){
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_popupwidth", strValue);
                    }
                } else if(strKEY.equalsIgnoreCase("key_popup_texteffect_code")){
                    if(IsValueInList(fcontext, R.array.preference_list_texteffect_values, strValue) == true){
                        pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
                        SetPreferenceStringValue(fcontext, "preference_popupmenu_texteffect", strValue);
                    }
                }
            }
			//--- 製品情報（読み込まない） ---
			else if(strKEY.equalsIgnoreCase("key_product_versioncode")){
			}
			//--- 最後に選択されたシーン番号 ---
			else if(strKEY.equalsIgnoreCase("key_selected_scene")){
				int iWkSceneNo = Integer.parseInt(strValue);
				// Out-of-range scene numbers become -1, the same marker the writer skips.
				if((iWkSceneNo < 0) || (iWkSceneNo >= mScene_Max)){
					iWkSceneNo = -1;
				}
				pref.edit().putInt(strKEY, iWkSceneNo).commit();
			}
            //--- OSのバージョンによる制約の有効／無効 ---
            else if(strKEY.equalsIgnoreCase("key_RestrictByOsVersion")){
                if(strValue.equalsIgnoreCase("true")) {
                    pref.edit().putBoolean(strKEY, true).commit();
                } else {
                    pref.edit().putBoolean(strKEY, false).commit();
                }
            }
			//--- 前回のシーン実行時のスライドロックスキップの有無 ---
			else if(strKEY.equalsIgnoreCase("key_last_skipslidelock")){
                if(strValue.equalsIgnoreCase("true")) {
                    pref.edit().putBoolean(strKEY, true).commit();
                } else {
                    pref.edit().putBoolean(strKEY, false).commit();
                }
			}
			//--- Flick Switch表示ON/OFF ---
			else if(strKEY.equalsIgnoreCase("key_show_flickswitch")){
                // Only 1 survives; every other number becomes 0.
                int iWkVal = Integer.parseInt(strValue);
                if(iWkVal != 1){
                    iWkVal = 0;
                }
                pref.edit().putInt(strKEY, iWkVal).commit();
			}
			//--- ３Gネットワークの制御方法設定 ---
			else if(strKEY.startsWith("key_3GNetControlMethod")){
				int iWkVal = Integer.parseInt(strValue);
				// Values other than 0 and 1 are dropped, and the default preferences are updated
				// only for accepted values.
				if(iWkVal == 0 || iWkVal == 1) {
					pref.edit().putInt(strKEY, iWkVal).commit();
					SetPreferenceStringValue(fcontext, "preference_3gnetworkcontrolmethod", Integer.toString(iWkVal));
				}
			}
			//--- シーン名称 ---
			else if(strKEY.startsWith("key_scenename_")){
				// Scene names are stored for any slot index in the file, without a check against
				// mScene_Max.
				pref.edit().putString(strKEY, strValue).commit();
			}
            //--- シーンのアイコン番号 ---
            else if(strKEY.startsWith("key_sceneiconcode_")){
                // Stored as given, including -3 or any other number.
                pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
            }
            //--- 標準アイコンパックのビルバージョン ---
            else if(strKEY.startsWith("key_iconpack_vol_")){
                int iBuild = Integer.parseInt(strValue);
                // Build numbers outside 1..999 are not stored, so 0 and 1000 both read back as
                // absent.
                if(iBuild > 0 && iBuild <= 999){
                    pref.edit().putInt(strKEY, iBuild).commit();
                }
            }
            //--- 標準アイコンパックのアイコン番号 ---
            else if(strKEY.startsWith("key_iconpack_iconno_")){
                int iIconNo = Integer.parseInt(strValue);
                // Icon numbers outside 1..100 are not stored.
                if(iIconNo > 0 && iIconNo <= 100){
                    pref.edit().putInt(strKEY, iIconNo).commit();
                }
            }
			//--- 名前表示ON／OFF ---
			else if(strKEY.startsWith("key_displayname_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
			//--- 名前表示カラー ---
			else if(strKEY.startsWith("key_namecolor_")){
				// Colour codes outside 0..8 fall back to 0.
				int iCode = Integer.parseInt(strValue);
				if(iCode < 0 || iCode > 8){
					iCode = 0;
				}
				pref.edit().putInt(strKEY, iCode).commit();
			}
			//--- シーン有効／無効 ---
			else if(strKEY.startsWith("key_sceneenabled_")){
				pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
			}
            //--- 壁紙変更有無 ---
            else if(strKEY.startsWith("key_wallpaper_change_")){
                pref.edit().putInt(strKEY, Integer.parseInt(strValue)).commit();
            }
            //--- 壁紙パス ---
            else if(strKEY.startsWith("key_wallpaper_path_")){
                pref.edit().putString(strKEY, strValue).commit();
            }
            //--- 保存ビットマップフォーマット ---
            else if(strKEY.startsWith("key_bitmap_formatcode_")){
                // Only format code 1 is kept; every other number becomes 0.
                int iWkVal = Integer.parseInt(strValue);
                if(iWkVal != 1){
                    iWkVal = 0;
                }
                pref.edit().putInt(strKEY, iWkVal).commit();
            }
			//--- Shortcut Label ---
			else if(strKEY.startsWith("key_startshortcut_name_")){
				pref.edit().putString(strKEY, strValue).commit();
			}
            //--- Timer schedule Enable / Disable ---
            else if(strKEY.startsWith("key_pause_timerschedule")){
                // Only 1 survives; every other number becomes 0.
                int iWkVal = Integer.parseInt(strValue);
                if(iWkVal != 1){
                    iWkVal = 0;
                }
                pref.edit().putInt(strKEY, iWkVal).commit();
            }
            //--- Base64 Icon Treatment ---
            else if(strKEY.startsWith("key_base64_icon_start_")){
                // The text after the prefix is the slot number, so key_base64_icon_start_7 gives
                // 7. A non-numeric suffix throws before any continuation line is read.
                int iLength = "key_base64_icon_start_".length();
                String strTargetNo = strKEY.substring(iLength);
                if( !(strTargetNo.isEmpty()) ){
                    int iTargetNo = Integer.parseInt(strTargetNo);
                    if((iTargetNo >= 0) && (iTargetNo < mScene_Max)) {
                        String strWork = strValue;
                        String strLine;
                        try {
                            //--- 終了行までの行を連結する ---
                            while ((strLine = br.readLine()) != null) {
                                if (strLine.startsWith("key_base64_icon_end_")){
                                    break;
                                }
                                strWork = strWork + strLine;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The joined text is decoded and handed to SceneSwitchLib.SaveLocalBitmap
                        // for slot iTargetNo.
                        if(!(strWork.isEmpty())){
                            /* BASE64デコード */
                            Bitmap bmp = SceneSwitchLib.DecodeBase64(strWork);
                            /* ローカルに保存 */
                            SceneSwitchLib.SaveLocalBitmap(this, iTargetNo, bmp, 0);
                        }
                    }
                }
            }
            //--- Base64 Wallpaper Treatment ---
            else if(strKEY.startsWith("key_base64_wp_start_")){
                int iLength = "key_base64_wp_start_".length();
                String strTargetNo = strKEY.substring(iLength);
                if( !(strTargetNo.isEmpty()) ){
                    int iTargetNo = Integer.parseInt(strTargetNo);
                    // Out-of-range slots, for example 25 in the free build, are skipped without
                    // reading any further lines here.
                    if((iTargetNo >= 0) && (iTargetNo < mScene_Max)) {
                        String strWork = strValue;
                        String strLine;
                        try {
                            //--- 終了行までの行を連結する ---
                            while ((strLine = br.readLine()) != null) {
                                if (strLine.startsWith("key_base64_wp_end_")){
                                    break;
                                }
                                strWork = strWork + strLine;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Decoded and handed to SceneSwitchLib.SaveLocalWallpaperBitmap for slot
                        // iTargetNo.
                        if(!(strWork.isEmpty())){
                            /* BASE64デコード */
                            Bitmap bmp = SceneSwitchLib.DecodeBase64(strWork);
                            /* ローカルに保存 */
                            SceneSwitchLib.SaveLocalWallpaperBitmap(this, iTargetNo, bmp);
                        }
                    }
                }
            }
		}
	}

	/***************************************************************************
	 *
	 *     Delete settings processs
	 *
	 ***************************************************************************/
    private void SendRequestToDeleteFile_OverQ(Context fcontext){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Same picker as loading. The chosen document is checked before anything is deleted.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "*.sss");
        LauncherDeleteAppSettingsOverQActivity.launch(intent);
    }

    ActivityResultLauncher<Intent> LauncherDeleteAppSettingsOverQActivity = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
          @Override
          public void onActivityResult(ActivityResult result) {
              if(result.getResultCode() != Activity.RESULT_OK) return;

              Intent intent = result.getData();
              if(intent == null) return;

              Uri uri = intent.getData();

              String strFilePath = uri.toString();
              String strSDroot = "";
              // The display name serves only the confirmation message. Deletion on Q works through
              // the Uri.
              String strFileName = GetFileName(uri);

              ConfirmDeleteSettings(mContext, strFilePath, strSDroot, strFileName, uri);
          }
      });

	/**
	 * Confirms before deleting. Both routes pass the name for the message, and the pre-Q route
	 * also needs the root and name to find the .ssi companions.
	 */
	private void ConfirmDeleteSettings(final Context fcontext, final String fstrFilePath, final String fstrSDroot, final String fstrFileName, final Uri furi){
		String strTitle = fcontext.getString(R.string.txt_Option_Dialog_DeleteFile_Title);
		String strMsg = fcontext.getString(R.string.txt_Option_Dialog_DeleteFile_Message) + fstrFileName;
		String strPositiveButton = fcontext.getString(R.string.txt_Ok);
		String strNegativeButton = fcontext.getString(R.string.txt_Cancel);

		AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

		ad.setTitle(strTitle);
		ad.setMessage(strMsg);
		ad.setPositiveButton(strPositiveButton, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				DeleteSettingsInMediaMain(fcontext, fstrFilePath, fstrSDroot, fstrFileName, furi);
			}
		});
		ad.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});

		ad.setCancelable(true);
		ad.create().show();
	}

	/**
	 * Runs the delete on a worker thread behind a spinner, then shows the success toast when the
	 * route reports success.
	 */
	private void DeleteSettingsInMediaMain(final Context fcontext, final String fstrFilePath, final String fstrSDroot, final String fstrFileName, final Uri furi){
		final ProgressFragment progressFragmentDelete = SceneSwitchLib.MakeSpinnerDialog(fcontext, fcontext.getString(R.string.msg_Option_Dialog_Progresse_Title_Delete), fcontext.getString(R.string.msg_PleaseWait));
		SceneSwitchLib.ShowSpinnerDialog(this, progressFragmentDelete);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

                boolean bDeleted = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    bDeleted = DeleteSettingsInMediaThread_OverQ(fcontext, furi);
                } else {
                    DeleteSettingsInMediaThread_UnderQ(fstrFilePath, fstrSDroot, fstrFileName);
                }

				SceneSwitchLib.DismissSpinnerDialog(progressFragmentDelete);
				// On Q a refused or failed delete returns here without the success toast, because
				// its own error toast has already been shown. The pre-Q route always counts as
				// success.
				if(!bDeleted) return;

				String strMsg = fcontext.getString(R.string.msg_Option_Dialog_Delete_Finished);
				MainShowMessage(strMsg, Toast.LENGTH_SHORT);
			}
		}).start();
	}

    /**
     * The document is deleted only when its first line passes the settings-file check. A delete
     * failure shows its own toast. Returns true when the document was deleted.
     */
    private boolean DeleteSettingsInMediaThread_OverQ(Context fcontext, Uri furi){
        if(!(CheckAppSettingFileForDelete_OverQ(fcontext, furi))) {
            String strWork = getString(R.string.msg_Option_Dialog_Delete_WrongFileFormat);
            MainShowMessage(strWork, Toast.LENGTH_LONG);
            return false;
        }
        try{
            // deleteDocument asks the document's provider to remove it. Any exception, for example
            // from a provider that does not support deletion, shows the failure toast.
            DocumentsContract.deleteDocument(getContentResolver(), furi);
        } catch (Exception e){
            e.printStackTrace();
            String strWork = getString(R.string.msg_Option_Dialog_Deletefile_Failed);
            MainShowMessage(strWork, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /* 対象ファイルのアプリーケーション設定ファイルのチェック */
    private boolean CheckAppSettingFileForDelete_OverQ(Context fcontext, Uri furi){
        //-- 設定ファイルのオープン
        InputStream fis = null;
        // Returns true only when the document opens and its first line passes
        // CheckAppSettingFileFisrtLine. An open failure, an empty document or a read error all
        // count as not a settings file.
        try {
            fis = fcontext.getContentResolver().openInputStream(furi);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(fis == null) return(false);

        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(Objects.requireNonNull(fis));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isr == null) return(false);

        // ---先頭行を読み込み、SceneSwitchの設定ファイルかをチェックする ---
        BufferedReader br = new BufferedReader(isr);
        String strSettingFileLine;
        boolean fbAppSettingFile = false;
        try {
            strSettingFileLine = br.readLine();
            if(strSettingFileLine != null){
                if(CheckAppSettingFileFisrtLine(strSettingFileLine)){
                    fbAppSettingFile = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try{
            // Closing the BufferedReader closes what it wraps before the further closes run.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try{
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try{
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return(fbAppSettingFile);
    }

	/**
	 * Deletes the .sss file and the .image_N.ssi and .wpimage_N.ssi companions for N from 0 to
	 * mScene_Max-1. File.delete returns false for names that do not exist, and the results are not
	 * checked.
	 */
	private void DeleteSettingsInMediaThread_UnderQ(String fstrFilePath, String fstrSDroot, String fstrFileName){
		File fl = new File(fstrFilePath);
		fl.delete();
		/* シーンイメージファイルを削除する */
		String strSceneImageFileName;
		//--- シーンイメージの削除 ---
		for(int icnt = 0; icnt < mScene_Max; icnt++){
            strSceneImageFileName = fstrSDroot + "/SceneSwitch/" + fstrFileName + ".image_" + Integer.toString(icnt) + ".ssi";
			fl = new File(strSceneImageFileName);
			fl.delete();
		}
		/* 壁紙イメージファイルを削除する */
		//--- 壁紙イメージの削除 ---
		for(int icnt = 0; icnt < mScene_Max; icnt++){
            strSceneImageFileName = fstrSDroot + "/SceneSwitch/" + fstrFileName + ".wpimage_" + Integer.toString(icnt) + ".ssi";
			fl = new File(strSceneImageFileName);
			fl.delete();
		}
	}

    /**
     * Returns the provider's display name for content Uris, otherwise the last segment of the Uri
     * path, so /x/y/set.sss gives set.sss. A null Uri gives null.
     */
    private String GetFileName(Uri uri) {
        String strFileName = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme.equals("content")) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
							strFileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            if (strFileName == null) {
                strFileName = uri.getPath();
                int cut = strFileName.lastIndexOf('/');
                // Only the part after the last '/' is kept. A path whose only slash is first, such
                // as /set.sss, keeps it, because cut must exceed 0.
                if (cut > 0 && cut <= strFileName.length()) {
                    strFileName = strFileName.substring(cut + 1);
                }
            }
        }
        return(strFileName);
    }

	/**
	 * Parses the value and each list entry as int and compares them as numbers, so 02 matches an
	 * entry 2. A non-numeric value throws NumberFormatException to the caller, which drops the
	 * record.
	 */
	private boolean IsValueInList(Context fcontext, int fiResurceArrayID, String fstrPreferenceValue){
		boolean fbAnswer = false;

		/* 与えられた設定値が、設定リスト値に該当するかをチェックする／一致すればtrue, なければfalse */
		int iThisPreferenceValue = Integer.parseInt(fstrPreferenceValue);
		String[] strCodeList = fcontext.getResources().getStringArray(fiResurceArrayID);
		for(int icntList = 0; icntList < strCodeList.length; icntList++){
			int iValue;
			iValue = Integer.parseInt(strCodeList[icntList]);
			if(iValue == iThisPreferenceValue){
				fbAnswer = true;
				break;
			}
		}

		return(fbAnswer);
	}

    private void SetPreferenceStringValue(Context fcontext, String fstrKEY, String fstValue){
        // Writes into the default preferences, where the preference_ keys live, with a synchronous
        // commit.
        PreferenceManager.getDefaultSharedPreferences(fcontext).edit().putString(fstrKEY, fstValue).commit();
    }

    private void SetPreferenceIntValue(Context fcontext, String fstrKEY, int fiValue){
        // Int counterpart of SetPreferenceStringValue, used for transparency and shake level.
        PreferenceManager.getDefaultSharedPreferences(fcontext).edit().putInt(fstrKEY, fiValue).commit();
    }

    /***************************************************************************
     *
     *     Utilities
     *
     ***************************************************************************/
    private void MainShowMessage(String fstrMsg, int fiToastLength){
        // Can be called from any thread. The text travels in the message Bundle, and the Handler
        // below shows it on the main thread.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("errormsg", fstrMsg);
        msg.setData(data);
        mMainToastLength = fiToastLength;
        MainToastMsghandler.sendMessage(msg);
    }

    /**
     * Bound to the main Looper, so toasts are created on the UI thread whichever thread posted the
     * message.
     */
    private final Handler MainToastMsghandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
			// A message that arrives while SceneSwitchLib.IsScreenOn reports false is dropped
			// without a toast.
			if(!(SceneSwitchLib.IsScreenOn(mContext)))return(true);

            // The previous toast is cancelled first, so a new message replaces it at once.
            if(mMainToast != null){
                mMainToast.cancel();
            }
            if(msg != null){
                String strError = msg.getData().getString("errormsg");
                mMainToast = Toast.makeText(mContext, strError, mMainToastLength);
                mMainToast.show();
            }
			return(true);
        }});

	/**
	 * Maps the default locale to a holiday calendar code. ja and ja_JP give JP, while every other
	 * locale, including Japanese with another country such as ja_US, gives US.
	 */
	private String getDefaultLocaleCode(){
		Locale locale = Locale.getDefault();
		String strDefaultLocaleCode;
		if(locale.toString().equalsIgnoreCase("ja_JP") || locale.toString().equalsIgnoreCase("ja")){
			strDefaultLocaleCode = "JP";
		} else {
			strDefaultLocaleCode = "US";
		}
		return(strDefaultLocaleCode);
	}

    /***************************************************************************
     *
     *     Versions control
     *
     ***************************************************************************/
    private void CannotStartFreeVersion(Context fcontext){
        String strMsg1 = fcontext.getString(R.string.msg_Versions_Conflict);
        String strMsg2 = fcontext.getString(R.string.msg_Versions_ProInstalled);
        String strMsg3 = fcontext.getString(R.string.txt_Ok);

        AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

        ad.setTitle(strMsg1);
        ad.setMessage(strMsg2);
        ad.setPositiveButton(strMsg3, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });

        // Not cancelable, so the user has to press OK; pressing it only closes the notice.
        ad.setCancelable(false);
        ad.create().show();
    }

    private void ShowMessageFreeVersionInstalled(Context fcontext){
        String strMsg1 = fcontext.getString(R.string.msg_Versions_Conflict);
        String strMsg2 = fcontext.getString(R.string.msg_Versions_FreeInstalled);
        String strMsg3 = fcontext.getString(R.string.txt_Ok);

        AlertDialog.Builder ad = new AlertDialog.Builder(fcontext);

        ad.setTitle(strMsg1);
        ad.setMessage(strMsg2);
        ad.setPositiveButton(strMsg3, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });

        // The same notice for the pro build, with the message about the free package.
        ad.setCancelable(false);
        ad.create().show();
    }
}
