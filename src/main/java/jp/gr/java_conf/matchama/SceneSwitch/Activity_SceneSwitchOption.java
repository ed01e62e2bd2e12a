/*
 * Hosts the options screen, from which the flick switch settings are opened, by handing its
 * preference fragment to the shared base.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import androidx.fragment.app.Fragment;

/**
 * オプション設定アクティビティクラス(PrefFragment_SceneSwitchOptionを表示する)
 */
public class Activity_SceneSwitchOption extends Activity_FragmentHost
{
	@Override
	protected Fragment CreateFragment()
	{
		return new PrefFragment_SceneSwitchOption();
	}
}
