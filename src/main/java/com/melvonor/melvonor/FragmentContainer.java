package com.melvonor.melvonor;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * The fragments of the section pager, by index, as the fragment manager restored them.
 */
public class FragmentContainer {
    private final List<Fragment> fragments;

    public FragmentContainer(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public Fragment getFragment(int index) {
        return fragments.get(index);
    }
}
