/*
 * Hosts the scene editor as four swipeable pages under a tab strip. onCreate reads the selected
 * scene number and name from the host activity's Intent. onCreateView packs them into a Bundle,
 * passes the four page fragments and their Bundles to a SlidePageAdapter on a ViewPager2, and
 * links the TabLayout to the pager with a TabLayoutMediator whose tabs use a custom title view.
 * FindPage lets the activity reach a page fragment once the pager has created it.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class Fragment_SceneEdit_Main extends Fragment
{
    private Context mContext = null;
    private View mMainView = null;
    private ViewPager2 mViewPager = null;
    private SlidePageAdapter mPagerAdapter = null;
    private TabLayout mTabLayout = null;

    /**
     * Stays -1 when the Intent carries no selected_sceneno extra.
     */
    private int mSceneNo = -1;
    private String mSceneName = "";

    /**
     * Fresh instances are made on each onCreateView call; these fields point at the latest ones.
     */
    Fragment_SceneEdit_View mViewFragment = null;
    Fragment_SceneEdit_Settings mSettingsFragment = null;
    Fragment_SceneEdit_Volume mVolumeFragment = null;
    Fragment_SceneEdit_App mAppFragment = null;

    //
    // タブ作成
    //
    private TabLayout.Tab mTabNo1 = null;
    private TabLayout.Tab mTabNo2 = null;
    private TabLayout.Tab mTabNo3 = null;
    private TabLayout.Tab mTabNo4 = null;
    /**
     * Tab titles by page position; the mediator reads this list, so it needs one entry per page
     * before attach.
     */
    private ArrayList<String> mTitleTextArray = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken once here and used later by onCreateView and the tab views.
        mContext = getActivity();

        Intent intent = getActivity().getIntent();
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        mSceneName = intent.getStringExtra("selected_scenename");
        mSceneNo = intent.getIntExtra("selected_sceneno", -1);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.layout_fragment_pager, container, false);

        mViewPager = (ViewPager2)mMainView.findViewById(R.id.pager);

        //
        // シーン情報を詰め込んでおく
        //
        Bundle args = new Bundle();
        args.clear();
        // Keys match the ones read from the Intent in onCreate.
        args.putInt("selected_sceneno", mSceneNo);
        args.putString("selected_scenename", mSceneName);

        //
        // 各fragmentの用意
        //
        mViewFragment = new Fragment_SceneEdit_View();
        mSettingsFragment = new Fragment_SceneEdit_Settings();
        mVolumeFragment = new Fragment_SceneEdit_Volume();
        mAppFragment = new Fragment_SceneEdit_App();

        //
        // fragmentの配列の作成
        //
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The list order sets the page order and must line up with the title order in
        // mTitleTextArray.
        fragments.add(mViewFragment);
        fragments.add(mSettingsFragment);
        fragments.add(mVolumeFragment);
        fragments.add(mAppFragment);

        //
        // bundleの配列の作成
        //
        ArrayList<Bundle> bundles = new ArrayList<>();
        // The same Bundle object is added four times, so a change to it reaches every entry.
        bundles.add(args);
        bundles.add(args);
        bundles.add(args);
        bundles.add(args);

        mPagerAdapter = new SlidePageAdapter(this);
        // Fragments and Bundles are given as parallel lists, four of each.
        mPagerAdapter.SetFragmentsArray(fragments, bundles);

        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout = (TabLayout) mMainView.findViewById(R.id.tab_layout);

        // カスタムViewでTabを作成
        CreateMainListTabs(mContext, mTabLayout);

        // Cleared first so a repeated onCreateView does not append a second set of titles beyond
        // the page count.
        mTitleTextArray.clear();
        String tabTitle01 = mContext.getString(R.string.txt_Activity_SceneEdit_Title_View);
        String tabTitle02 = mContext.getString(R.string.txt_Activity_SceneEdit_Title_Settings);
        String tabTitle03 = mContext.getString(R.string.txt_Activity_SceneEdit_Title_Volume);
        String tabTitle04 = mContext.getString(R.string.txt_Activity_SceneEdit_Title_Application);
        mTitleTextArray.add(tabTitle01);
        mTitleTextArray.add(tabTitle02);
        mTitleTextArray.add(tabTitle03);
        mTitleTextArray.add(tabTitle04);
        // attach creates a tab for each adapter page and calls onConfigureTab with its position,
        // so mTitleTextArray must already be filled.
        TabLayoutMediator tabss
            = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {

            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position)
            {
                tab.setText(mTitleTextArray.get(position));
                tab.setCustomView(CreatTabView(mContext, mTitleTextArray.get(position)));
            }

        });
        tabss.attach();

        return mMainView;
    }

    // ViewPager2 adds page n to this fragment's child manager under the tag "f" + n. A page not
    // made yet is null.
    static Fragment FindPage(FragmentActivity activity, int position)
    {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sceneedit_main);
        // Position 2 looks up tag "f2"; null also comes back when the host fragment is not found
        // by its id.
        return (main == null) ? null : main.getChildFragmentManager().findFragmentByTag("f" + position);
    }

    //
    // タイトルtabを作成
    //
    private void CreateMainListTabs(Context context, TabLayout tabLayout)
    {
        //
        // №１タブ作成
        //
        String tabTitle01 = context.getString(R.string.txt_Activity_SceneEdit_Title_View);
        mTabNo1 = tabLayout.newTab();
        mTabNo1.setText(tabTitle01);
        View mainList01_tv = CreatTabView(context, tabTitle01);
        mTabNo1.setCustomView(mainList01_tv);
        // Each tab gets both plain text and a custom view built from the same title.
        tabLayout.addTab(mTabNo1);

        //
        // №２タブ作成
        //
        String tabTitle02 = context.getString(R.string.txt_Activity_SceneEdit_Title_Settings);
        mTabNo2 = tabLayout.newTab();
        mTabNo2.setText(tabTitle02);
        View mainList02_tv = CreatTabView(context, tabTitle02);
        mTabNo2.setCustomView(mainList02_tv);
        tabLayout.addTab(mTabNo2);

        //
        // №３タブ作成
        //
        String tabTitle03 = context.getString(R.string.txt_Activity_SceneEdit_Title_Volume);
        mTabNo3 = tabLayout.newTab();
        mTabNo3.setText(tabTitle03);
        View mainList03_tv = CreatTabView(context, tabTitle03);
        mTabNo3.setCustomView(mainList03_tv);
        tabLayout.addTab(mTabNo3);

        //
        // №４タブ作成
        //
        String tabTitle04 = context.getString(R.string.txt_Activity_SceneEdit_Title_Application);
        mTabNo4 = tabLayout.newTab();
        mTabNo4.setText(tabTitle04);
        View mainList04_tv = CreatTabView(context, tabTitle04);
        mTabNo4.setCustomView(mainList04_tv);
        tabLayout.addTab(mTabNo4);
    }

    /**
     * Returns null when the activity has no Application; getActivity() is dereferenced, so call
     * this only while attached.
     */
    private View CreatTabView(Context context, String titleText)
    {
        View convertView = null;

        Application application = getActivity().getApplication();
        if (application != null)
        {
            // Inflated from the Application with no parent view; the layout must contain a
            // TextView with id tab_item_text.
            convertView = View.inflate(application, R.layout.layout_tab_item, null);
            if (convertView != null)
            {
                TextView tab_item_tv = (TextView) convertView.findViewById(R.id.tab_item_text);
                tab_item_tv.setText(titleText);
            }
        }

        return convertView;
    }

}
