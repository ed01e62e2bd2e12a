/*
 * Applies a requested screen brightness in a near-empty activity and closes it at once. onCreate
 * sets the window brightness from the BrightnessValue extra, onResume posts finish on the root
 * view, and onDestroy broadcasts a package-scoped done event for listeners of that action.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

//    _DummyのActivity
public class Activity_Dummy extends AppCompatActivity // AppCompatActivity
{
    // オンクリエイト
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ルートコンテナーを設定する
        mRootContainer = View.inflate(this, R.layout.layout_dummyactivity,  null);
        setContentView(mRootContainer);
        // ^ルートコンテナーを設定する

        // 画面輝度をセット
        int iBright = getIntent().getIntExtra("BrightnessValue", -1);
        // Only 0 to 255 is used, scaled to the window's 0.0 to 1.0 range: 128 gives 128/255, about
        // 0.502; a missing extra (-1) leaves brightness unchanged.
        if((iBright >= 0) && (iBright<=255)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            float fBright = (float)iBright / 255.f;
            lp.screenBrightness = fBright;
            getWindow().setAttributes(lp);
        }
        // ^画面輝度をセット
    }
    // ^オンクリエイト

    // オンセーブインスタンスステー
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // オンデストロイ
    @Override
    protected void onDestroy()
    {
        final Intent Intent_DummyForBrightnessDone = new Intent();
        Intent_DummyForBrightnessDone.setPackage(getPackageName());
        Intent_DummyForBrightnessDone.setAction("jp.gr.java_conf.matchama.SceneSwitch.SceneSwitchService.EVENT_DUMMYACT_FORBRIGHTNESS_DONE");
        // Sent on every destroy, whether or not a brightness value was applied.
        sendBroadcast(Intent_DummyForBrightnessDone);
        super.onDestroy();
    }
    // ^オンデストロイ

    @Override
    protected void onResume() {
        // Posting to the root view makes finish run after onResume has returned instead of during
        // it.
        mRootContainer.post(new Runnable(){
            public void run() {
                ExitProc();
            }
        });
        super.onResume();
    }

    // 終了処理
    private void	ExitProc(){
        finish();
    }

    private View mRootContainer;
}
