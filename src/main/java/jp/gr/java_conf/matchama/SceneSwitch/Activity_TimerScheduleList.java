/*
 * Hosts the timer schedule list by handing Fragment_ScheduleList_Main to the shared
 * single-fragment base.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import androidx.fragment.app.Fragment;

/**
 * タイマスケジュール一覧アクティビティクラス(Fragment_ScheduleList_Mainを表示する)
 */
public class Activity_TimerScheduleList extends Activity_FragmentHost
{
	@Override
	protected Fragment CreateFragment()
	{
		return new Fragment_ScheduleList_Main();
	}
}
