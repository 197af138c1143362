/*
 * Runs a three-page setup pager for a Wi-Fi direct camera, with time, event and YouTube pages.
 * onCreate looks up the banner area and the pager, then attaches an adapter that builds each
 * page's fragment by position. Last, it registers a listener that swaps the banner's background
 * drawable to match the selected page. The adapter's switch and the drawable array share the page
 * indexes 0 to 2, so reordering one means reordering the other.
 */
package com.priveria.shc.main.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

public class WifiDirectFragmentActivity extends BaseActivity {
    /**
     * Page positions; each must equal the index of the same page's banner drawable in
     * MOVE_AREA_RESOURCE.
     */
    private static final int TIME    = 0;
    private static final int EVENT   = 1;
    private static final int YOUTUBE = 2;
    
    /**
     * Page count returned by the adapter; it matches the three position constants and the length
     * of MOVE_AREA_RESOURCE.
     */
    private final int FRAGMENT_COUNT = 3;
    private ViewPager mPager;
    
    private RelativeLayout rlMoveArea;
    private final int[] MOVE_AREA_RESOURCE = {
                                              R.drawable.setup_time_wifi_direct,
                                              R.drawable.setup_event_wifi_direct,
                                              R.drawable.setup_youtube_wifi_direct,
                                              };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lan_camera_setup);

        init();
        initData();
        initFragment();
        
        // ViewPager does not fire onPageSelected for the first page shown, so the banner keeps the
        // layout's own background until the first page change.
        mPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    private void init() {
        // The cast needs the lnMoveArea view in this layout to be a RelativeLayout.
        rlMoveArea = (RelativeLayout)findViewById(R.id.lnMoveArea);
        mPager = (ViewPager)findViewById(R.id.pager);
    }
    
    private void initFragment() {
        PagerAdapter adapter = new CameraSetupFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);
    }
    
    private void initData() {
        
    }
    
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            if(MOVE_AREA_RESOURCE.length < position) return;
            // Example: selecting position 1 sets setup_event_wifi_direct as the banner background.
            rlMoveArea.setBackgroundResource(MOVE_AREA_RESOURCE[position]);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
         
        }
    };
    
    
    /**
     * <pre>
     * 설명   : 동작 하기 위한 어댑터 클래스
     * </pre>
     */
    class CameraSetupFragmentAdapter extends FragmentPagerAdapter {
        
        private final int NUMBER_OF_PAGES = FRAGMENT_COUNT;
        
        public CameraSetupFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            
            Fragment fragment = null;
            
            // FragmentPagerAdapter calls getItem only when it holds no fragment for a position
            // yet, so each page is created here once and then kept by the fragment manager. Any
            // position other than 0, 1 or 2 yields null.
            switch (position) {
                case TIME:
                    fragment = new TimeFragment();
                    break;
                case EVENT:
                    fragment = new EventFragment();
                    break;
                case YOUTUBE:
                    fragment = new YoutubeFragment();
                    break;
                default:
                    break;
            }
            
            return fragment;
        }
        
        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }
        
    }
}
