package com.renvifen.core.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.modules.shared.BaseFragment;

/**
 * Empty left pane of the tablet home until a screen is chosen.
 */
public class PlaceHolderFragment extends BaseFragment {

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}
