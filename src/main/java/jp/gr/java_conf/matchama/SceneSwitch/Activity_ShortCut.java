/*
 * Launches a scene switch from a shortcut and then closes itself. onCreate reads a scene number
 * from the launching intent and, if one is present, broadcasts it within this app and starts
 * SceneSwitchService. onResume then posts finish() through the root view, so the activity closes
 * as soon as it has been shown. The inflated layout matters only because mRootContainer must exist
 * for that post.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_ShortCut extends AppCompatActivity {

    //
    // 画面の各要素のインスタンス
    //
    private View mRootContainer;        // 画面のルートContainerインスタンス


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //
        // カスタムレイアウトをContentViewに設定する
        //
        mRootContainer = View.inflate(this, R.layout.layout_dummyactivity, null);
        setContentView(mRootContainer);

        // ショートカットイベントを発行する処理を呼び出す
        try{
            //
            // ショートカットを実行するnoをIntentのExtraから取得（無ければ何もしない）
            //
            Intent IntentInfo = getIntent();
            // A result of -1 means the extra is absent, and nothing is sent. Any other value,
            // including 0, counts as a scene number.
            int scNo = IntentInfo.getIntExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", -1);
            if (scNo != -1) {
                //
                // シーン選択のイベントを発行する
                //
                Intent mSendIntent = new Intent();
                // Setting the package limits delivery of the broadcast to receivers inside this
                // app.
                mSendIntent.setPackage(getPackageName());
                mSendIntent.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_TO_SERVICE_SELECTED");
                mSendIntent.putExtra("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_SELECTED_SCENENO", scNo);
                // The trigger value 8 here and 9 on the service intent are passed through
                // unchanged; this class never reads them back.
                mSendIntent.putExtra("PARAM_SCENESELECT_TRIGGER", 8);
                sendBroadcast(mSendIntent);
                //
                // Serviceの起動時トリガーとして当処理を行った事を設定してServiceを起動する
                //
                Intent startIntent = new Intent(this, SceneSwitchService.class);
                startIntent.putExtra("ServiceTrigger", 9);
                // API26以上の場合、フォアグラウンドサービスとして起動させる
                if (Build.VERSION.SDK_INT < 26) {
                    startService(startIntent);
                } else {
                    // On API 26 and later a foreground start is required for a service started
                    // this way. The service then has to promote itself with startForeground, which
                    // is outside this class.
                    startForegroundService(startIntent);
                }
            }
        }
        catch (Exception ex) {
            // A failure is only logged; the activity is still finished from onResume.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The runnable is queued on the main thread and runs after onResume has returned, so finish()
     * is not called while the activity is still starting.
     */
    @Override
    protected void onResume() {
        //
        // Viewのpost()メソッドを呼び出して擬似的にUIスレッドでメソッドを呼び出す
        //
        mRootContainer.post(new Runnable() {
            public void run() {
                ExitProc();
            }
        });

        super.onResume();
    }

    private void ExitProc() {
        this.finish();
    }

}
