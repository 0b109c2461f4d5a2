package com.obvivik.deskdock.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvivik.deskdock.free.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Main screen - contains 2 tabs, Instructions and Status
 */
public class MainFragment extends Fragment {

  // current pager
  private ViewPager pager;
  private MainPagerAdapter pagerAdapter;
  private int currentPage = 0;

  // remember tab layout
  private TabLayout tabLayout;

  // instructions or status pages
  public void showInstructionsPage () {
    if (pager != null) {
      pager.setCurrentItem(0);
    }
    // currentPage is stored even when pager is null, so onCreateView can restore it later.
    currentPage = 0;
  }
  public void showStatusPage () {
    if (pager != null) {
      pager.setCurrentItem(1);
    }
    // Same as above: kept for onCreateView when the pager doesn't exist yet.
    currentPage = 1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup layout, Bundle savedInstanceState) {
    // Inflated without a parent, so layout attributes on the XML root are not applied by the
    // container.
    View view = inflater.inflate(R.layout.fragment_main, null);

    // create the swipe view
    pager = view.findViewById(R.id.pager);
    pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
    pager.setAdapter(pagerAdapter);

    // add tab layout
    tabLayout = view.findViewById(R.id.sliding_tabs);
    tabLayout.setupWithViewPager(pager);

    // restore current page
    pager.postDelayed(new Runnable() {
      @Override
      public void run() {
        pager.setCurrentItem(currentPage);
      }
    }, 100);

    return view;
  }

  /**
   * Pager adapter that returns a fragment corresponding to one of the two tabs
   */
  public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
      super(fm);}

    @Override
    public int getCount() {
      // Must agree with getPageTitle and getItem: position 0 is instructions, every other position
      // is status.
      return 2;    // number of tabs
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // title from string resources
      if (position == 0) {
        return getString(R.string.fragment_title_instructions);
      } else {
        return getString(R.string.fragment_title_status);
      }

    }

    @Override
    public Fragment getItem(int position) {

      // create fragment based on position
      if (position == 0) {
        return new InstructionsFragment();
      } else {
        return new StatusFragment();
      }
    }
  }
}
