package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * オプション設定アクティビティクラス(PrefFragment_SceneSwitchOptionを表示する)
 */
public class Activity_SceneSwitchOption extends Activity_FragmentHost
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 呼び出し元は RESULT_OK の時だけポップアップ設定を読み直す。
		// フラグメントの setResult は onDestroy で、finish後では遅いのでここで設定する。
		setResult(RESULT_OK, new Intent());
	}

	@Override
	protected Fragment CreateFragment()
	{
		return new PrefFragment_SceneSwitchOption();
	}
}
