/*
 * Hosts MyWalletFragment on a fresh start, under an up-navigation toolbar with the wallet title,
 * reusing the login layout's container.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.appetize.MyWalletFragment;

/**
 * The wallet screen of the mywallet link: hosts MyWalletFragment.
 */
public class MyWalletActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_login);
        setTitle(R.string.mywallet_title);
        // Skipped on recreation, where the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MyWalletFragment()).commit();
        }
    }
}
