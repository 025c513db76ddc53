/*
 * Builds a tabbed Q&A screen. A ViewPager holds four web-view fragments, one for each bundled HTML
 * asset, and a TabLayout is bound to that pager. gotoKCP jumps straight to the page for the third
 * asset.
 */
package com.milelor.keyon.ui.main.qa;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;

public class QaFragment extends BaseFragment {

  private TabLayout tabQA;
  private ViewPager vpgQA;

  private QAViewpagerAdapter mPagerAdapter;
  private static final String TAG = QaFragment.class.getSimpleName();

  /**
   * Order matters: index 2 is the page that gotoKCP selects, so reordering these entries also
   * means changing that index.
   */
  private final String[] tabHtmls = {
      "file:///android_asset/QA_SERVICE.html",
      "file:///android_asset/QA_PAYMENT.html",
      "file:///android_asset/QA_KCP.html",
      "file:///android_asset/QA_OTHERS.html"
  };

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.fragment_qa, container, false);
    initView(view);
    // Must run after initView, because it uses the pager and tab views found there.
    setUpViewpager();
    return view;
  }

  private void setUpViewpager() {
    mPagerAdapter = new QAViewpagerAdapter(getChildFragmentManager(), getContext());

    mPagerAdapter.addFragment(QAWebviewFragment.getInstance(tabHtmls[0]));
    mPagerAdapter.addFragment(QAWebviewFragment.getInstance(tabHtmls[1]));
    mPagerAdapter.addFragment(QAWebviewFragment.getInstance(tabHtmls[2]));
    mPagerAdapter.addFragment(QAWebviewFragment.getInstance(tabHtmls[3]));

    vpgQA.setAdapter(mPagerAdapter);
    tabQA.setupWithViewPager(vpgQA);
  }

  private void initView(View view) {
    tabQA = view.findViewById(R.id.tab_q_a);
    vpgQA = view.findViewById(R.id.vpg_q_a);
  }

  @Override
  public int getTitle() {
    return R.string.title_q_a;
  }

  /**
   * Works only after onCreateView, since vpgQA is assigned there.
   */
  public void gotoKCP() {
    vpgQA.setCurrentItem(2);
  }
}
