/*
 * The only constructor needs a view but uses it solely for its context; size and content come
 * later.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.view.View;
import android.widget.PopupWindow;

/**
 * ScenePopupの基底クラス。親ビューのコンテキスト(Activity)で空のポップアップを作る。
 * 親ビューは表示時のアンカーで、内容はsetContentViewで別に設定する。
 */
public class PopupWindow2 extends PopupWindow
{
	public PopupWindow2(View parent)
	{
		super(parent.getContext());
	}
}
