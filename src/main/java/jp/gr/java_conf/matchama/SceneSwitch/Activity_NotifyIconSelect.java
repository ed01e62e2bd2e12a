/*
 * Lets the user pick a small notification icon for one scene from a grid of 115 drawables and
 * hands the choice back to the caller. onCreate reads the scene number, name and current icon code
 * from the starting intent. It shows them with a preview and fills ilist, which ImageAdapter
 * serves to the GridView. A tap on a tile turns its position into an icon code, updates the
 * preview and stores the code in mSceneEdit_SmallIconCode. OK returns that field with the scene
 * number as RESULT_OK, while Cancel returns RESULT_CANCELED.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Activity_NotifyIconSelect extends AppCompatActivity 
{
	/**
	 * Icon code currently chosen. It starts as the code passed in, is replaced on each grid tap,
	 * and is what OK returns. It is not written to the saved-state bundle, so a recreated activity
	 * starts again from the intent's code.
	 */
	private int mSceneEdit_SmallIconCode;
	/**
	 * Drawable ids in grid order, where index plus one is the icon code a tap yields. The preview
	 * matches the tapped tile only while this order agrees with how SceneSwitchLib maps codes to
	 * drawables.
	 */
	private List<Integer> ilist = new ArrayList<Integer>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notifyiconselect);
        
        // 値を受け取る
        final Intent intent = getIntent();

		// 値を取得する
		final String sceneName = intent.getStringExtra("selected_scenename");
		// -1 is used when the extra is absent and is checked just below.
		final int sceneNo = intent.getIntExtra("selected_sceneno", -1);
		// -3 is used when the extra is absent; it is passed unchanged to the icon lookup and kept
		// as the current selection.
		final int iconCode = intent.getIntExtra("selected_sceneiconcode", -3);
		
		// パラメータチェック
		if(sceneNo == -1)
		{
			Toast.makeText(this, getString(R.string.msg_Wrong_SceneNo), Toast.LENGTH_SHORT).show();
			// A bad scene number is reported as cancelled, so the caller gets no icon code back.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) 
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        TextView view1 = (TextView)findViewById(R.id.sceneedit_sceneno);
        if(view1 != null)
        {
            // Scene numbers are zero-based here but shown one-based, so sceneNo 0 shows "1";
            // Locale.US keeps the digits ASCII whatever the device locale.
            view1.setText(String.format(Locale.US, "%d", sceneNo + 1));
        }

        TextView view2 = (TextView)findViewById(R.id.sceneedit_scenename);
        if(view2 != null)
        {
        	view2.setText(sceneName);
        }

		// layoutに場面アイコンを表示する
		ImageView	iv = (ImageView)findViewById(R.id.imageView_notify_icon);

		// The incoming code goes through the same lookup the tap handler uses, so the preview is
		// drawn the same way before and after a tap.
		int	iconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(iconCode);
		if(iv != null)
		{
			iv.setImageResource(iconId);
		}
		mSceneEdit_SmallIconCode = iconCode;

		Button bb;
        bb = (Button)findViewById(R.id.btn_ok);
        if(bb != null)
        {
        	bb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					// The scene number goes back so the caller knows which scene the icon is for.
					// The code is read from the field at click time: the last tapped icon, or the
					// original code if nothing was tapped.
					intent.putExtra("selected_sceneno", sceneNo);
					intent.putExtra("selected_sceneiconcode", mSceneEdit_SmallIconCode);
					setResult(Activity.RESULT_OK, intent);

					finish();
					}
			});	
        }

        bb = (Button)findViewById(R.id.btn_cancel);
        if(bb != null)
        {
        	bb.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View v) 
        		{
        			// Cancel returns no data intent, only the cancelled result.
        			setResult(Activity.RESULT_CANCELED);
        			finish();
        			}
        		});	
        }

        // Order matters: entry n (from zero) becomes icon code n+1, e.g. ic_notif_small_001 at
        // index 0 is code 1 and ic_notif_small_115 at index 114 is code 115. The list must be
        // filled before the adapter is set below, since getCount reads its size.
        ilist.add(R.drawable.ic_notif_small_001);
        ilist.add(R.drawable.ic_notif_small_002);
        ilist.add(R.drawable.ic_notif_small_003);
        ilist.add(R.drawable.ic_notif_small_004);
        ilist.add(R.drawable.ic_notif_small_005);
        ilist.add(R.drawable.ic_notif_small_006);
        ilist.add(R.drawable.ic_notif_small_007);
        ilist.add(R.drawable.ic_notif_small_008);
        ilist.add(R.drawable.ic_notif_small_009);
        ilist.add(R.drawable.ic_notif_small_010);
        ilist.add(R.drawable.ic_notif_small_011);
        ilist.add(R.drawable.ic_notif_small_012);
        ilist.add(R.drawable.ic_notif_small_013);
        ilist.add(R.drawable.ic_notif_small_014);
        ilist.add(R.drawable.ic_notif_small_015);
        ilist.add(R.drawable.ic_notif_small_016);
        ilist.add(R.drawable.ic_notif_small_017);
        ilist.add(R.drawable.ic_notif_small_018);
        ilist.add(R.drawable.ic_notif_small_019);
        ilist.add(R.drawable.ic_notif_small_020);
        ilist.add(R.drawable.ic_notif_small_021);
        ilist.add(R.drawable.ic_notif_small_022);
        ilist.add(R.drawable.ic_notif_small_023);
        ilist.add(R.drawable.ic_notif_small_024);
        ilist.add(R.drawable.ic_notif_small_025);
        ilist.add(R.drawable.ic_notif_small_026);
        ilist.add(R.drawable.ic_notif_small_027);
        ilist.add(R.drawable.ic_notif_small_028);
        ilist.add(R.drawable.ic_notif_small_029);
        ilist.add(R.drawable.ic_notif_small_030);
        ilist.add(R.drawable.ic_notif_small_031);
        ilist.add(R.drawable.ic_notif_small_032);
        ilist.add(R.drawable.ic_notif_small_033);
        ilist.add(R.drawable.ic_notif_small_034);
        ilist.add(R.drawable.ic_notif_small_035);
        ilist.add(R.drawable.ic_notif_small_036);
        ilist.add(R.drawable.ic_notif_small_037);
        ilist.add(R.drawable.ic_notif_small_038);
        ilist.add(R.drawable.ic_notif_small_039);
        ilist.add(R.drawable.ic_notif_small_040);
        ilist.add(R.drawable.ic_notif_small_041);
        ilist.add(R.drawable.ic_notif_small_042);
        ilist.add(R.drawable.ic_notif_small_043);
        ilist.add(R.drawable.ic_notif_small_044);
        ilist.add(R.drawable.ic_notif_small_045);
        ilist.add(R.drawable.ic_notif_small_046);
        ilist.add(R.drawable.ic_notif_small_047);
        ilist.add(R.drawable.ic_notif_small_048);
        ilist.add(R.drawable.ic_notif_small_049);
        ilist.add(R.drawable.ic_notif_small_050);
        ilist.add(R.drawable.ic_notif_small_051);
        ilist.add(R.drawable.ic_notif_small_052);
        ilist.add(R.drawable.ic_notif_small_053);
        ilist.add(R.drawable.ic_notif_small_054);
        ilist.add(R.drawable.ic_notif_small_055);
        ilist.add(R.drawable.ic_notif_small_056);
        ilist.add(R.drawable.ic_notif_small_057);
        ilist.add(R.drawable.ic_notif_small_058);
        ilist.add(R.drawable.ic_notif_small_059);
        ilist.add(R.drawable.ic_notif_small_060);
        ilist.add(R.drawable.ic_notif_small_061);
        ilist.add(R.drawable.ic_notif_small_062);
        ilist.add(R.drawable.ic_notif_small_063);
        ilist.add(R.drawable.ic_notif_small_064);
        ilist.add(R.drawable.ic_notif_small_065);
        ilist.add(R.drawable.ic_notif_small_066);
        ilist.add(R.drawable.ic_notif_small_067);
        ilist.add(R.drawable.ic_notif_small_068);
        ilist.add(R.drawable.ic_notif_small_069);
        ilist.add(R.drawable.ic_notif_small_070);
        ilist.add(R.drawable.ic_notif_small_071);
        ilist.add(R.drawable.ic_notif_small_072);
        ilist.add(R.drawable.ic_notif_small_073);
        ilist.add(R.drawable.ic_notif_small_074);
        ilist.add(R.drawable.ic_notif_small_075);
        ilist.add(R.drawable.ic_notif_small_076);
        ilist.add(R.drawable.ic_notif_small_077);
        ilist.add(R.drawable.ic_notif_small_078);
        ilist.add(R.drawable.ic_notif_small_079);
        ilist.add(R.drawable.ic_notif_small_080);
        ilist.add(R.drawable.ic_notif_small_081);
        ilist.add(R.drawable.ic_notif_small_082);
        ilist.add(R.drawable.ic_notif_small_083);
        ilist.add(R.drawable.ic_notif_small_084);
        ilist.add(R.drawable.ic_notif_small_085);
        ilist.add(R.drawable.ic_notif_small_086);
        ilist.add(R.drawable.ic_notif_small_087);
        ilist.add(R.drawable.ic_notif_small_088);
        ilist.add(R.drawable.ic_notif_small_089);
        ilist.add(R.drawable.ic_notif_small_090);
        ilist.add(R.drawable.ic_notif_small_091);
        ilist.add(R.drawable.ic_notif_small_092);
        ilist.add(R.drawable.ic_notif_small_093);
        ilist.add(R.drawable.ic_notif_small_094);
        ilist.add(R.drawable.ic_notif_small_095);
        ilist.add(R.drawable.ic_notif_small_096);
        ilist.add(R.drawable.ic_notif_small_097);
        ilist.add(R.drawable.ic_notif_small_098);
        ilist.add(R.drawable.ic_notif_small_099);
        ilist.add(R.drawable.ic_notif_small_100);
        ilist.add(R.drawable.ic_notif_small_101);
        ilist.add(R.drawable.ic_notif_small_102);
        ilist.add(R.drawable.ic_notif_small_103);
        ilist.add(R.drawable.ic_notif_small_104);
        ilist.add(R.drawable.ic_notif_small_105);
        ilist.add(R.drawable.ic_notif_small_106);
        ilist.add(R.drawable.ic_notif_small_107);
        ilist.add(R.drawable.ic_notif_small_108);
        ilist.add(R.drawable.ic_notif_small_109);
        ilist.add(R.drawable.ic_notif_small_110);
        ilist.add(R.drawable.ic_notif_small_111);
        ilist.add(R.drawable.ic_notif_small_112);
        ilist.add(R.drawable.ic_notif_small_113);
        ilist.add(R.drawable.ic_notif_small_114);
        ilist.add(R.drawable.ic_notif_small_115);

		GridView gv = (GridView) findViewById(R.id.GridView01);
		if(gv != null)
		{
			// The adapter is created after setContentView, and its field initializer reads the
			// tile size from resources at this point.
			gv.setAdapter(new ImageAdapter(this));
			gv.setOnItemClickListener(IconGridViewItemClickListner);
		}
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The up arrow closes the screen without calling setResult, so the caller receives the
		// default RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) 
		{
            finish();
            return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// アイコン選択時のイベント処理
	AdapterView.OnItemClickListener IconGridViewItemClickListner = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			int	smallIconCode;

			// Grid positions are zero-based and icon codes one-based: the first tile gives code 1,
			// the tenth gives code 10.
			smallIconCode = position + 1;
			
			ImageView	iv = (ImageView)findViewById(R.id.imageView_notify_icon);

			// layoutに場面アイコンを表示する
			int	iconId = SceneSwitchLib.getSmallIconIdFromSmallIconCode(smallIconCode);
			if(iv != null)
			{
				iv.setImageResource(iconId);
			}
			
	        // Only the field changes here; nothing reaches the caller until OK is pressed.
	        mSceneEdit_SmallIconCode = smallIconCode;
		}
	};  

	
	/**
	 * Serves ilist to the GridView as one square ImageView per tile, each iImageSize pixels wide
	 * and high.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context mContext;

		public ImageAdapter(Context c) 
		{ mContext = c; }

		public int getCount()  
		{ return ilist.size(); }
	                                                
		/**
		 * The item is just the position; the tap handler works from the position and never reads
		 * it.
		 */
		public Object getItem(int position)
		{ return position; }

		public long getItemId(int position)
		{ return position; }

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView;
			// A new view is built only when the grid has none to recycle, and a recycled one keeps
			// its size and scaling. The image is set below in both cases because a recycled view
			// still shows its previous icon.
			if(convertView == null)
			{
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(iImageSize, iImageSize));
				// scaled
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else 
			{
				imageView = (ImageView)convertView;
			}
			imageView.setImageResource(ilist.get(position));

			return imageView;
		}

		/**
		 * Set when the adapter is constructed, because instance field initializers run before the
		 * constructor body; getDimension returns pixels for the device density, truncated to int.
		 */
		int iImageSize = (int)getResources().getDimension(R.dimen.columnWidth_NotifyIconSelect_GridView);
	}	
}
