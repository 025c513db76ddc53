/*
 * Supplies a ViewPager with one page per drawable in a fixed array. Each page is inflated from a
 * layout whose root must be an ImageView and is added to or removed from the pager's container
 * when the pager asks. The page view itself is the key object the pager tracks.
 */
package com.milelor.keyon.ui.main.introduction;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milelor.keyon.R;

public class IntroductAdapter extends PagerAdapter {
  /**
   * Page order and count come from this array, so adding an entry adds a page.
   */
  private final int images[] = new int[]{
      R.drawable.img_introduction_1,
      R.drawable.img_introduction_2,
  };

  private Context context;
  private LayoutInflater layoutInflater;

  public IntroductAdapter(Context context) {
    this.context = context;
    this.layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return images.length;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View itemView = layoutInflater.inflate(R.layout.item_pager_introduction, container, false);

    ((ImageView) itemView).setImageResource(images[position]);

    container.addView(itemView);

    return itemView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
