package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * オプション設定アクティビティクラス(PrefFragment_SceneSwitchOptionを表示する)
 */
public class Activity_SceneSwitchOption extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 呼び出し元は RESULT_OK の時だけポップアップ設定を読み直す。
		// フラグメントの setResult は onDestroy で、finish後では遅いのでここで設定する。
		setResult(RESULT_OK, new Intent());

		// 再生成時はFragmentManagerが復元するので追加しない
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new PrefFragment_SceneSwitchOption())
				.commit();
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	// Actionbarが押された時のイベント処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
