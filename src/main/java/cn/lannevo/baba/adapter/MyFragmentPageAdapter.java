/*
 * Pager adapter over two parallel lists: fragments supplies the pages and the count, and titles
 * supplies the tab label at the same index, so titles needs at least as many entries as fragments.
 */
package cn.lannevo.baba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.lannevo.baba.core.BaseFragment;

import java.util.List;

public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;
    private List<String> titles;

    public MyFragmentPageAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getItemPosition(Object object) {//刷新fragment
        // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, so fragments
        // replaced in the list are shown.
        return POSITION_NONE;
    }

    //重写这个方法，将设置每个Tab的标题
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
