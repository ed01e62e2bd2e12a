/*
 * Shows the schedule list as a single page in a ViewPager2 under one tab. onCreateView gives one
 * Fragment_ScheduleList and a Bundle with PARAM_TABLIST_PAGE set to 1 to a SlidePageAdapter. It
 * then creates the tab and attaches a TabLayoutMediator that titles each page from
 * mTitleTextArray, using a custom tab view.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class Fragment_ScheduleList_Main extends Fragment
{
    private Context mContext = null;
    private View mMainView = null;
    private ViewPager2 mViewPager = null;
    private SlidePageAdapter mPagerAdapter = null;
    private TabLayout mTabLayout = null;

    //
    // タブ作成
    //
    private TabLayout.Tab mTabNo1 = null;
    /**
     * Titles by page position; one entry for the one page.
     */
    private ArrayList<String> mTitleTextArray = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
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
        mMainView = inflater.inflate(R.layout.layout_schedulelist_fragment_main, container, false);

        mViewPager = (ViewPager2)mMainView.findViewById(R.id.pager);

        //
        // 各fragmentの用意
        //
        ArrayList<Fragment> fragments = new ArrayList<>();
        // A new page fragment is made on every onCreateView call.
        fragments.add(new Fragment_ScheduleList());

        //
        // bundleの配列の作成
        //
        ArrayList<Bundle> bundles = new ArrayList<>();
        Bundle args = new Bundle();
        args.clear();
        // The one Bundle for the one page, holding only PARAM_TABLIST_PAGE.
        args.putInt("PARAM_TABLIST_PAGE", 1);
        bundles.add(args);

        mPagerAdapter = new SlidePageAdapter(this);
        mPagerAdapter.SetFragmentsArray(fragments, bundles);

        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout = (TabLayout) mMainView.findViewById(R.id.tab_layout);

        // カスタムViewでTabを作成
        CreateScheduleListTabs(mContext, mTabLayout);

        // Cleared before adding so repeated onCreateView calls keep exactly one title, matching
        // the single page.
        mTitleTextArray.clear();
        String tabTitle01 = mContext.getString(R.string.txt_Schedule_01to10);
        mTitleTextArray.add(tabTitle01);

        // mTitleTextArray is read by page position, so it needs an entry for every page the
        // adapter reports.
        TabLayoutMediator tabss
                = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {

            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position)
            {
                tab.setText(mTitleTextArray.get(position));
                tab.setCustomView(CreatTabView(mContext, mTitleTextArray.get(position)));
            }

        });
        // Called after the title is added, since attach configures the tabs right away.
        tabss.attach();

        return mMainView;
    }

    //
    // タイトルtabを作成
    //
    private void CreateScheduleListTabs(Context context, TabLayout tabLayout)
    {
        //
        // №１タブ作成
        //
        String tabTitle01 = context.getString(R.string.txt_Schedule_01to10); // 01to10
        mTabNo1 = tabLayout.newTab();
        mTabNo1.setText(tabTitle01);
        View mainList01_tv = CreatTabView(context, tabTitle01);
        mTabNo1.setCustomView(mainList01_tv);
        // The tab carries both plain text and a custom view with the same title.
        tabLayout.addTab(mTabNo1);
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
            // Uses the schedule tab layout, which must contain a TextView with id tab_item_text.
            convertView = View.inflate(application, R.layout.layout_tab_item_schedule, null);
            if (convertView != null)
            {
                TextView tab_item_tv = (TextView) convertView.findViewById(R.id.tab_item_text);
                tab_item_tv.setText(titleText);
            }
        }

        return convertView;
    }
}
