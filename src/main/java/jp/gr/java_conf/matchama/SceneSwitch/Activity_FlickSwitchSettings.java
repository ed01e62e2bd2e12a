/*
 * Hosts the flick switch settings screen by handing its preference fragment to the shared
 * single-fragment base.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import androidx.fragment.app.Fragment;

/**
 * フリックスイッチ設定アクティビティクラス(PrefFragment_FlickSwitchSettingsを表示する)
 */
public class Activity_FlickSwitchSettings extends Activity_FragmentHost
{
	@Override
	protected Fragment CreateFragment()
	{
		return new PrefFragment_FlickSwitchSettings();
	}
}
