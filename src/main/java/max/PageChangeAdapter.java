/*
 * Do-nothing ViewPager page change listener; each of the three callbacks is empty, so a subclass
 * overrides only the ones it needs.
 */
package max;

import androidx.viewpager.widget.ViewPager;

public class PageChangeAdapter implements ViewPager.OnPageChangeListener
{
    public PageChangeAdapter()
    {
        super();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
