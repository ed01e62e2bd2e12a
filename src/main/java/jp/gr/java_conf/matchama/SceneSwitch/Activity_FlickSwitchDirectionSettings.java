/*
 * Supplies the per-direction flick switch fragment to the shared host, so callers must put
 * PARAM_DIRECTION_NO on the starting intent.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import androidx.fragment.app.Fragment;

/**
 * フリック方向別設定アクティビティクラス(PrefFragment_FlickSwitchDirectionSettingsを表示する)。
 * フラグメントは起動インテントの PARAM_DIRECTION_NO を getActivity().getIntent() で読む。
 */
public class Activity_FlickSwitchDirectionSettings extends Activity_FragmentHost
{
	@Override
	protected Fragment CreateFragment()
	{
		return new PrefFragment_FlickSwitchDirectionSettings();
	}
}
