/*
 * Shows the introduction screen: two HTML-formatted texts and an image pager that advances on a
 * timer. A Runnable posted on a Handler moves to the next page every five seconds and reposts
 * itself, wrapping to the first page after the last. The page-change listener writes manual swipes
 * into the same index, so the timer continues from the page the user chose. Posting starts in
 * onResume and is removed in onPause, so the timer runs only while the fragment is resumed.
 */
package com.milelor.keyon.ui.main.introduction;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.util.TextUtils;
import com.milelor.keyon.util.listner.SimplePagerChangeListener;

public class IntroductionFragment extends BaseFragment {
  private static final String TAG = IntroductionFragment.class.getSimpleName();
  private static final int TIME_VIEWPAGER_INTERVAL = 5000;

  private TextView tvWillHelpYou;
  private TextView tvWillProviding;
  private ViewPager vpgImageHeader;

  private IntroductAdapter mPagerAdapter;
  private Handler mPagerHandler;
  private int pagerCurrentIndex = 0;

  private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      // With two images, index 0 goes to 1; then 1 is the last index, so it resets to 0.
      if (pagerCurrentIndex == mPagerAdapter.getCount() - 1) {
        pagerCurrentIndex = 0;
      } else {
        pagerCurrentIndex += 1;
      }
      vpgImageHeader.setCurrentItem(pagerCurrentIndex);
      // Reposting keeps the loop going until onPause removes the callback.
      mPagerHandler.postDelayed(mRunnable, TIME_VIEWPAGER_INTERVAL);
    }
  };

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    Log.e(TAG, "onCreateView: ");
    View view = inflater.inflate(R.layout.fragment_introduction, container, false);
    initView(view);
    return view;
  }

  private void initView(View view) {
    tvWillHelpYou = view.findViewById(R.id.tv_will_help_you);
    tvWillProviding = view.findViewById(R.id.tv_will_providing);
    vpgImageHeader = view.findViewById(R.id.vpg_image_header);

    TextUtils.setHtml(tvWillHelpYou, getString(R.string.msg_introduction_help_you));
    TextUtils.setHtml(tvWillProviding, getString(R.string.msg_introduction_providing));

    mPagerAdapter = new IntroductAdapter(getContext());
    vpgImageHeader.setAdapter(mPagerAdapter);
    // onResume posts to this Handler, which works because onCreateView runs before onResume.
    mPagerHandler = new Handler();

    vpgImageHeader.addOnPageChangeListener(new SimplePagerChangeListener() {
      @Override
      public void onPageSelected(int position) {
        pagerCurrentIndex = position;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    mPagerHandler.postDelayed(mRunnable, TIME_VIEWPAGER_INTERVAL);
    Log.e(TAG, "onResume:");
  }

  @Override
  public void onPause() {
    super.onPause();
    mPagerHandler.removeCallbacks(mRunnable);
    Log.e(TAG, "onPause: ");
  }

  @Override
  public int getTitle() {
    return R.string.title_introduction;
  }
}
