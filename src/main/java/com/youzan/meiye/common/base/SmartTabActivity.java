/*
 * Lays out a tab strip over a ViewPager of fragments, using activity_smart_tab as the content
 * layout. After RxActivity's setup, onCreate finds the pager, inflates the subclass tab layout or
 * a default one into the smart_tab container, and looks up the ExSmartTabLayout. It then calls
 * initTabs, where subclasses call setupTabs to build one page per fragment class and title.
 * initViews and initData run inside super.onCreate, before tabLayout and viewPager are assigned,
 * so setupTabs and selectTab belong in initTabs or later.
 */
package com.youzan.meiye.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.widget.ExSmartTabLayout;

import java.util.List;

public abstract class SmartTabActivity extends RxActivity {

    private ExSmartTabLayout tabLayout;
    private ViewPager viewPager;
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pagerAdapter;
    private FrameLayout tabContainer;

    protected abstract void initTabs();

    /**
     * 设置Tab Fragment的setting,选项卡
     *
     * @param classes   Fragment 类对
     * @param tabTitles 对应的选项卡
     * @param arguments Fragment的Arguments
     */
    public void setupTabs(List<Class<? extends Fragment>> classes, String[] tabTitles, List<Bundle> arguments) {

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        // Tabs are built only when both lists are non-null and the same size. Otherwise the call
        // does nothing and the pager keeps any earlier adapter.
        if (classes != null && tabTitles != null && classes.size() == tabTitles.length) {
            for (int i = 0; i < classes.size(); i++) {
                Bundle bundle = null;
                if (arguments != null) {
                    // The arguments list may be shorter than the class list. An out-of-range index
                    // is caught, and that page is created without arguments, like a page with a
                    // null entry. Example: 3 classes with 2 bundles give arguments to pages 0 and
                    // 1 only.
                    try {
                        bundle = arguments.get(i);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bundle != null) {
                    creator.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(tabTitles[i], classes.get(i), bundle));
                }
                else {
                    creator.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(tabTitles[i], classes.get(i)));
                }
            }

            FragmentPagerItems pages = creator.create();
            pagerAdapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
            // Keeps up to 3 pages on each side of the current one alive, so with 4 tabs or fewer
            // every page fragment stays created.
            viewPager.setAdapter(pagerAdapter);
            // 设置预加载
            viewPager.setOffscreenPageLimit(3);
            // 把ViewPager同TAB绑定
            tabLayout.setViewPager(viewPager);
        }
    }

    public void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * @return 重新设置ContainerLayout布局
     */
    @Override
    public int getContainerLayoutId() {
        // Goes into the shell's content frame and must provide the smart_tab and
        // smart_tab_viewpager ids.
        return R.layout.activity_smart_tab;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabContainer = (FrameLayout) findViewById(R.id.smart_tab);
        viewPager = (ViewPager) findViewById(R.id.smart_tab_viewpager);
        // getTabLayoutId返回0时使用layout_default_smart_tab
        if (getTabLayoutId() != 0) {
            // Inflated with attachToRoot false so addView attaches it exactly once. Either tab
            // layout must contain the viewpagertab id, or tabLayout ends up null.
            tabContainer.addView(LayoutInflater.from(this).inflate(getTabLayoutId(), tabContainer, false));
        }
        else {
            tabContainer.addView(LayoutInflater.from(this).inflate(R.layout.layout_default_smart_tab, tabContainer,
                    false));
        }
        tabLayout = (ExSmartTabLayout) findViewById(R.id.viewpagertab);
        initTabs();
    }

    /**
     * 提供一个默认的tab的布局，各个不同的Activity提供自己不同的布局tab
     *
     * @return tabLayoutId
     */
    protected abstract int getTabLayoutId();
}
