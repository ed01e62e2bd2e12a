package jp.gr.java_conf.matchama.SceneSwitch;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * フリックスイッチ設定アクティビティクラス(PrefFragment_FlickSwitchSettingsを表示する)
 */
public class Activity_FlickSwitchSettings extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 再生成時はFragmentManagerが復元するので追加しない
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new PrefFragment_FlickSwitchSettings())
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
