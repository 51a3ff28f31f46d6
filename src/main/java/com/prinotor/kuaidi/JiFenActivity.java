/*
 * Empty screen that only inflates activity_ji_fen; creation and clicks do nothing, and no title is
 * set.
 */
package com.prinotor.kuaidi;

import android.os.Bundle;
import android.view.View;

public class JiFenActivity extends BaseActivity {
    @Override
    public int getLayout() {
        return R.layout.activity_ji_fen;
    }

    @Override
    public void OnActCreate(Bundle savedInstanceState) {

    }

    @Override
    public void OnViewClick(View v) {

    }
}
