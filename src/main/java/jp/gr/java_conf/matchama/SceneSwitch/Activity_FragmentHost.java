/*
 * Base for activities that show one fragment over the whole content area. onCreate asks the
 * subclass for the fragment, places it only on a fresh start, and turns on the action bar's up
 * arrow. A tap on that arrow finishes the activity instead of navigating to a parent screen.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * フラグメント1つを画面全体に表示するアクティビティの共通部分(アクションバーの戻るで終了する)
 */
public abstract class Activity_FragmentHost extends AppCompatActivity
{
	// 表示するフラグメントを生成する
	protected abstract Fragment CreateFragment();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 再生成時はFragmentManagerが復元するので追加しない
		if (savedInstanceState == null)
		{
			// replace() leaves exactly this fragment in android.R.id.content, which is the
			// activity's whole content view.
			getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, CreateFragment())
				.commit();
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// With no action bar, as under a theme without one, no up arrow is shown and the home
			// item never reaches onOptionsItemSelected.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	// Actionbarが押された時のイベント処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Ends only this activity, so the user returns to whichever screen started it.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
