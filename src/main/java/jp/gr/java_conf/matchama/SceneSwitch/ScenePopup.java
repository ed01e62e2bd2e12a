/*
 * Shows a list of menu entries in a popup built on PopupWindow2, each row with an icon, a styled
 * title and an optional scene-number line. The constructor and each update method store their
 * inputs and call setupView, which inflates a new content view, sets its width from a dp value and
 * attaches a MenuAdapter that reads the stored items and text codes whenever rows are drawn. A tap
 * reports position and item id to the OnPopupSelectionListener, if one is set, and then dismisses
 * the popup; a long press reports without dismissing. Back or Home dismisses, and Menu opens the
 * host Activity's options menu.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

//選択肢ポップアップ用クラス
public class ScenePopup extends PopupWindow2 {
	/** 選択された時のイベントリスナー */
	public interface OnPopupSelectionListener {
		/**
		 * position is the row index and id is that row's MenuItem id, as returned by
		 * MenuAdapter.getItemId.
		 */
		void onSelection(int position, long id);
		void onLongSelection(int position, long id);
	}
	/** メニュー項目 */
	public static class MenuItem {
		public int id;						//メニューID
		public String title;				//メニュータイトル
		/**
		 * Resource id set as the row icon's background. The values -2 and -4 select bitmap
		 * instead, and 0 clears the background so the row shows no icon.
		 */
		public int icon;					//メニューアイコン(リソースID)
		/**
		 * Read only when icon is -2 or -4; a null bitmap in that case shows the no-image drawable.
		 */
		public Bitmap bitmap;				//メニューアイコン(Bitmap画像)
		/**
		 * Must not be null, because getView calls length() on it; an empty string leaves the
		 * second text line blank.
		 */
		public String sceneno;				//シーン番号
	}
	
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final View mParent;
	/**
	 * Read by MenuAdapter on every row request and replaced only through updatePopupMenuItems.
	 */
	private List<MenuItem> mMenuItems;
	/**
	 * Width in dp, which setupView converts to pixels.
	 */
	private int mdipWidth;
	private OnPopupSelectionListener mOnPopupSelectionListener;
	/**
	 * 1 gives small text, 3 large, and any other value medium.
	 */
	private int mSizeCode;
	/**
	 * 1 gives bold, 2 italic, 3 bold italic, and any other value normal.
	 */
	private int mStyleCode;
	/**
	 * Values 0 to 8 select a SceneSwitch color constant; any other value gives white.
	 */
	private int mColorCode;
	/**
	 * 0 means no filter, 5 emboss, and 1 to 4 blur variants; any other value uses the normal blur
	 * of case 1.
	 */
	private int mTextEffectCode;
	
	public ScenePopup(View parent,int width,List<MenuItem> menuItems, int SizeCode,int StyleCode,int ColorCode,int TextEffectCode) {
		super(parent);
		mParent = parent;
		mContext = parent.getContext();
		mInflater = LayoutInflater.from(mContext);		//レイアウトインフレータ
		mMenuItems = menuItems;							//メニュー項目
		mSizeCode = SizeCode;
		mStyleCode = StyleCode;
		mdipWidth = width;
		mColorCode = ColorCode;
		mTextEffectCode = TextEffectCode;
		setupView();
	}

	/**
	 * メニュー項目を更新する
	 * @param menuItems メニュー項目のリスト
	 */
	public void updatePopupMenuItems(List<MenuItem> menuItems) {
		mMenuItems = menuItems;
		setupView();
	}

	/**
	 * ポップアップメニューのwidth(dp)を更新する
	 * @param width
	 */
	public void updatePopupMenuWidth(int width) {
		mdipWidth = width;
		setupView();
	}

	/**
	 * メニューのテキストに関する情報を更新する
	 * @param SizeCode
	 * @param StyleCode
	 * @param ColorCode
	 * @param TextEffectCode
	 */
	public void updatePopupMenuParams(int SizeCode,int StyleCode,int ColorCode,int TextEffectCode) {
		mSizeCode = SizeCode;
		mStyleCode = StyleCode;
		mColorCode = ColorCode;
		mTextEffectCode = TextEffectCode;
		setupView();
	}


	public void showAtLocation(int gravity, int x, int y) {
		super.showAtLocation(mParent, gravity, x, y);
	}

	private void setupView() {
		// Every call inflates a new content view with a new adapter and listeners, so an update
		// takes effect by replacing the whole list rather than refreshing it.
		View view = mInflater.inflate(R.layout.layout_scene_popup_list, null);
		setContentView(view);

		// The height wraps the list content, so the popup grows with the number of items.
		setWidth(AndroidDisplayUtil.dipToPixel(mContext, mdipWidth));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// メニューを配置
		ListView listView = (ListView) view.findViewById(R.id.list_menu);
		listView.setAdapter(new MenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnPopupSelectionListener != null) {
					mOnPopupSelectionListener.onSelection(position, id);
				}
				// The listener runs before dismiss, while the popup is still showing.
				dismiss();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnPopupSelectionListener != null) {
					mOnPopupSelectionListener.onLongSelection(position, id);
				}
				// Returning true consumes the long press, so no item click follows and the popup
				// stays open.
				return true;
			}
		});
		listView.setOnKeyListener(mKeyListener);
		
		// Focusable so that the list can receive the key events handled by mKeyListener.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(false);
	}
	
	// キー押下(Backボタン)時のイベントリスナー
	protected View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		// The key action is not checked, so this runs for both key-down and key-up events, and
		// Back or Home dismisses on the first of them.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Backボタンandホームボタン時はポップアップウィンドゥを閉じる
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
				dismiss();
				return true;
			}
			//メニューイベント検知(onPrepareOptionsMenuが期待通りに実行されないので、メニュー表示中に呼ばれるメニューボタン押下イベントでも強制的に設定メニュー画面を開く)
			else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				((Activity)mContext).openOptionsMenu();		//メニュー表示
				// The cast above requires the parent view's context to be an Activity; returning
				// false leaves the Menu key event unconsumed.
				return false;
			}
			else {
				return false;
			}
		}
	};

	// メニュー項目のリストのアダプタ
	private class MenuAdapter extends BaseAdapter {
		
		public MenuAdapter() {
			super();
		}
		
		@Override
		public int getCount() {
			return mMenuItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mMenuItems.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return mMenuItems.get(position).id;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and caches its three views in a
			// ViewHolder tag, and a reused row reads them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_popup_list_item_withimg, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.popup_icon);
				holder.sceneno = (TextView) convertView.findViewById(R.id.popup_sceneno);
				holder.title = (TextView) convertView.findViewById(R.id.popup_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//イメージの描画（リソースID→bitmap→ローカル画像ファイルの優先順位で描画をする）
			MenuItem item = mMenuItems.get(position);
			// The image and the background are both reset first, because a recycled row may still
			// show the previous item's icon in either slot.
			holder.icon.setImageResource(R.drawable.alltranslucent);		//前の空の状態のキャッシュを残さないために強制的に透過にする
			holder.icon.setBackgroundResource(R.drawable.alltranslucent);	//前の空の状態のキャッシュを残さないために強制的に透過にする
			// Any icon value other than -2 or -4 wins as a background resource; only those two
			// markers fall through to bitmap and then to the no-image drawable.
			if(item.icon != -2 && item.icon != -4 ){			//リソースID書き方で画像表示を指定された場合(-2,-4はBitmap指定)
				holder.icon.setBackgroundResource(item.icon);
			}
			else if(item.bitmap != null){										//リソースID以外の書き方で画像表示を指定された場合
				holder.icon.setImageBitmap(item.bitmap);
			}
			else{
				holder.icon.setBackgroundResource(R.drawable.ic_noimage);		//画像表示のための情報が何もない場合は「画像なし」アイコン表示
			}
			
			//タイトルメッセージのスタイル設定(スタイル→サイズ→色→文字効果)
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(item.title);
			int end = ssb.length();
			// Size code 2 and unknown values share the medium appearance.
			switch(mSizeCode){
			case 1:
				ssb.setSpan(new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Small), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 2:
			default:
				ssb.setSpan(new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Medium), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 3:
				ssb.setSpan(new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Large), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			}
			switch(mStyleCode){
			case 1:
				ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 2:
				ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 3:
				ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			default:
				ssb.setSpan(new StyleSpan(Typeface.NORMAL), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			}
			//"0:黒 1:白 2:赤 3:オレンジ 4:黄 5:緑 6:青 7:紫 8:灰"
			int col = SceneSwitch.DEF_COLOR_BLACK;
			// Unknown codes fall to white through the default grouped with case 1; the initial
			// black is always overwritten by the switch.
			switch(mColorCode){
			case 0:
				col = SceneSwitch.DEF_COLOR_BLACK;
				break;
			case 1:
			default:
				col = SceneSwitch.DEF_COLOR_WHITE;
				break;
			case 2:
				col = SceneSwitch.DEF_COLOR_RED;
				break;
			case 3:
				col = SceneSwitch.DEF_COLOR_ORANGE;
				break;
			case 4:
				col = SceneSwitch.DEF_COLOR_YELLOW;
				break;
			case 5:
				col = SceneSwitch.DEF_COLOR_GREEN;
				break;
			case 6:
				col = SceneSwitch.DEF_COLOR_BLUE;
				break;
			case 7:
				col = SceneSwitch.DEF_COLOR_PURPLE;
				break;
			case 8:
				col = SceneSwitch.DEF_COLOR_GRAY;
				break;
			}
			ssb.setSpan(new ForegroundColorSpan(col), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			//文字エッジ
			EmbossMaskFilter efilter = null;
			BlurMaskFilter bfilter = null;
			// Filters are built once per row, and the same instances are reused for the
			// scene-number line below.
			if(mTextEffectCode != 0){	//「なし」以外の場合最初にMaskFilterを設定(5:埋め込み)
				float[] direction = new float[] { 0, 2, 2 };
				if(mTextEffectCode == 5){
					efilter = new EmbossMaskFilter(direction, 0.5f, 0.5f, 2f);
					ssb.setSpan(new MaskFilterSpan(efilter), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else{
					switch(mTextEffectCode){
					default:
					case 1:	//影
						bfilter = new BlurMaskFilter(1.6f, BlurMaskFilter.Blur.NORMAL);
						break;
					case 2:	//窪み
						bfilter = new BlurMaskFilter(1f, BlurMaskFilter.Blur.INNER);
						break;
					case 3:	//引立て
						bfilter = new BlurMaskFilter(3f, BlurMaskFilter.Blur.OUTER);
						break;
					case 4:	//Solid
						bfilter = new BlurMaskFilter(2f, BlurMaskFilter.Blur.SOLID);
						break;
					}
					ssb.setSpan(new MaskFilterSpan(bfilter), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					efilter = null;
				}
			}
			holder.title.setText(ssb);

			//説明メッセージのスタイル設定を行う(スタイル→サイズ→色→文字効果)
			if(item.sceneno.length() > 0){
				SpannableStringBuilder ssb2 = new SpannableStringBuilder();
				ssb2.append(item.sceneno);
				end = ssb2.length();
				switch(mSizeCode){
				case 1:
					ssb2.setSpan(new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Small), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case 2:
				default:
					ssb2.setSpan(new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Medium), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case 3:
					ssb2.setSpan(new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Large), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
				switch(mStyleCode){
				case 1:
					ssb2.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case 2:
					ssb2.setSpan(new StyleSpan(Typeface.ITALIC), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case 3:
					ssb2.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				default:
					ssb2.setSpan(new StyleSpan(Typeface.NORMAL), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
				ssb2.setSpan(new ForegroundColorSpan(col), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				if(mTextEffectCode != 0){	//「なし」以外の場合最初にMaskFilterを設定(5:埋め込み)
					if(mTextEffectCode == 5){
						// Code 5 reuses the emboss filter built for the title; any other non-zero
						// code reuses the title's blur filter.
						ssb2.setSpan(new MaskFilterSpan(efilter), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					else{
						ssb2.setSpan(new MaskFilterSpan(bfilter), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				holder.sceneno.setText(ssb2);
			}
			else{
				// Clearing is needed because a recycled row would otherwise keep the previous
				// item's scene number.
				holder.sceneno.setText("");		//再利用したViewに前の項目のシーン番号を残さない
			}
			return convertView;
		}
			
		private class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView sceneno;
		}
		
	}
	
	/**
	 * The listener may be null; each click handler checks it when the event arrives, so it can be
	 * set or replaced after the popup is shown.
	 */
	public void setOnPopupSelectionListener(OnPopupSelectionListener listener) {
		mOnPopupSelectionListener = listener;
	}
	
}
