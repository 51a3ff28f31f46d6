/*
 * Inflates activity_ling_qian and sets its title; OnViewClick is empty, so clicks do nothing.
 */
package com.prinotor.kuaidi;

import android.os.Bundle;
import android.view.View;

public class LingQianActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_ling_qian;
    }

    @Override
    public void OnActCreate(Bundle savedInstanceState) {
        TitleName("零钱");
    }

    @Override
    public void OnViewClick(View v) {

    }
}
