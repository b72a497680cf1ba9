package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replacement for com.shizhefei's LazyFragment: a page fragment whose content is made by
 * onCreateViewLazy when the page is first shown, not when the pager creates it.
 */
public class LazyFragment extends Fragment {
    private FrameLayout content;
    private Bundle savedState;
    private boolean created;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new FrameLayout(getActivity());
        savedState = savedInstanceState;
        created = false;
        if (getUserVisibleHint()) {
            createLazy();
        }
        return content;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && content != null) {
            createLazy();
        }
    }

    private void createLazy() {
        if (!created) {
            created = true;
            onCreateViewLazy(savedState);
        }
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResID) {
        LayoutInflater.from(getActivity()).inflate(layoutResID, content);
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }
}
