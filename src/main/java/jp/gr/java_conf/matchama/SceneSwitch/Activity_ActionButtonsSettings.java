/*
 * Hosts the notification action button settings screen by handing its fragment to the shared
 * single-fragment base.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import androidx.fragment.app.Fragment;

/**
 * 通知バーのアクションボタン設定アクティビティクラス(PrefFragment_ActionButtonsSettingsを表示する)
 */
public class Activity_ActionButtonsSettings extends Activity_FragmentHost
{
	@Override
	protected Fragment CreateFragment()
	{
		return new PrefFragment_ActionButtonsSettings();
	}
}
