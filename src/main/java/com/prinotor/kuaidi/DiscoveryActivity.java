/*
 * Shows two tappable rows; a tap on either opens H5Activity with a fixed title and a URL read from
 * the H5UrlInfo singleton.
 */
package com.prinotor.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prinotor.model.H5UrlInfo;

public class DiscoveryActivity extends BaseActivity {
    /**
     * Row view ids, index-aligned with items; OnActCreate looks up each id and registers this
     * activity as its click listener, so OnViewClick can dispatch on the id.
     */
    int[] itemsResId = {
            R.id.discovery_llSendLove,
            R.id.discovery_UAV
    };

    LinearLayout[] items = new LinearLayout[2];
    LinearLayout currentItem;

    @Override
    public int getLayout() {
        return R.layout.activity_discovery;
    }

    @Override
    public void OnActCreate(Bundle savedInstanceState) {
        TitleName("发现");

        hideLeft();

        for (int i = 0; i < 2; i++) {
            items[i] = (LinearLayout) findViewById(itemsResId[i]);
            items[i].setOnClickListener(this);
        }
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.discovery_llSendLove: {
                showH5Page("送爱心", H5UrlInfo.getInstance().getZmlovepackageURL());
            } break;

            case R.id.discovery_UAV: {
                showH5Page("无人机计划", H5UrlInfo.getInstance().getZmuavURL());
            } break;

        }
    }

    /**
     * Title and url travel as Intent extras under the keys "title" and "url", the same keys
     * LoginActivity uses to open its agreement page.
     */
    void showH5Page(String title, String url) {

        Intent intent = new Intent(this,H5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url",url);
        startActivity(intent);

    }
}
