/*
 * Feeds a ViewPager2 with a fixed list of fragments built by the caller, each optionally given its
 * own argument bundle. SetFragmentsArray must run before the pager asks for the item count, since
 * getItemCount reads the list directly.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

//==============================================================================
// ViewPagerに貼り付けるAdapterクラス
//==============================================================================
public class SlidePageAdapter extends FragmentStateAdapter {

    ArrayList<Fragment> mFragmentArray;
    ArrayList<Bundle> mBundleArray;

    public SlidePageAdapter( Fragment fragment ) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        try{
            // Returns the existing instance at this position, not a new one. If the bundle list is
            // too short or setArguments throws, the exception is printed and the fragment is
            // returned without arguments. A failure reading the fragment list returns null.
            fragment = mFragmentArray.get(position);
            if( mBundleArray != null ){
                Bundle BundleToPass = mBundleArray.get( position );
                if(BundleToPass != null )
                    fragment.setArguments(BundleToPass);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        return fragment;
    }

    // Pages once shown stay cached. A recycled page would be destroyed with its unsaved edits, and
    // createFragment would hand back the spent instance, whose result launchers no longer work.
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setItemViewCacheSize(getItemCount());
    }

    @Override
    public int getItemCount() {
        return mFragmentArray.size();
    }

    public void SetFragmentsArray( ArrayList<Fragment> sFragmentArray, ArrayList<Bundle> sBundleArray ) {
        mFragmentArray = sFragmentArray;
        mBundleArray = sBundleArray;
    }

}
