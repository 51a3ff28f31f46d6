/*
 * Shows a red-packet screen with a placeholder history list and a tap-to-open animation. A tap on
 * the transparent cover shows a waiting box and starts an AccessNetworkTask. Every 100 ms on the
 * timer thread, that task posts a message to mHandler, which swaps waitingImage between two
 * drawables on the main thread. On the sixth tick the task swaps the closed layout for the open
 * one through runOnUiThread. The task and the activity share tickCount, which is reset only in
 * onDestroy.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HongBaoActivity extends BaseActivity {
    private HistoryAdapter adapter;
    private ListView historyList;
    /**
     * Message codes for mHandler; the only requirement is that they differ from each other.
     */
    private static final int UPDATE_LEFT = 240;
    private static final int UPDATE_RIGHT = 241;
    private AccessNetworkTask accessNetworkTask;
    private Timer timer;
    private RelativeLayout waitingBox;
    private ImageView waitingImage;

    @Override
    public int getLayout() {
        return R.layout.activity_hong_bao;
    }

    @Override
    public void OnActCreate(Bundle savedInstanceState) {
        historyList = (ListView)findViewById(R.id.hongbao_listHistory);

        TitleName("红包");
        TitleBgColor(getResources().getColor(R.color.prinotor_yellow));
        hideButtomLine();

        adapter = new HistoryAdapter(this);
        historyList.setAdapter(adapter);

        RelativeLayout tranparentCover = (RelativeLayout) findViewById(R.id.transparent_cover);
        // Each tap cancels the previous Timer and builds a new task and Timer that tick every 100 ms,
        // starting at once; onDestroy cancels the ones held in the fields.
        tranparentCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingBox.setVisibility(View.VISIBLE);
                accessNetworkTask = new AccessNetworkTask();
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(accessNetworkTask, 0, 100);
            }
        });

        // Looked up after the cover's listener is registered. This works because the listener
        // reads waitingBox only on a tap, after OnActCreate has returned.
        waitingBox = (RelativeLayout) findViewById(R.id.waiting_box);
        waitingBox.setVisibility(View.INVISIBLE);

        waitingImage = (ImageView) findViewById(R.id.waiting_image);
        updateHongBaoCount();
    }

    void updateHongBaoCount() {
        int count = 0;

        ZMApplication.getInstance().getUserInfo().isLogin();

        TextView tv = (TextView)findViewById(R.id.hong_bao_count);
        // A positive count shows the label with the number embedded in the text; zero hides it
        // with GONE so it takes no space.
        if (count > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText("还"+count+"个红包哟");
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnViewClick(View v) {
    }

    /**
     * Backed by four placeholder maps, each with id 1L, so the list always has four rows. getView
     * ignores position and inflates a new row on every call, and getItem and getItemId return null
     * and 0.
     */
    class HistoryAdapter extends BaseAdapter {
        List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        private LayoutInflater mInflater;

        public HistoryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            for (int i = 0; i < 4; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("id", 1l);
                items.add(item);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mInflater.inflate(R.layout.hong_bao_history_item, null);
        }
    }

    /**
     * Cancels the task and the timer so no more ticks post to mHandler after destruction.
     * tickCount returns to 0.
     */
    @Override
    protected void onDestroy() {
        if (accessNetworkTask != null) {
            accessNetworkTask.cancel();
            accessNetworkTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        tickCount = 0;
        waitingBox.setVisibility(View.INVISIBLE);
        super.onDestroy();
    }

    int tickCount = 0;

    /**
     * Built during construction on the main thread, so handleMessage runs where setImageResource
     * may be called; the timer thread only sends message codes.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case UPDATE_LEFT:
                    waitingImage.setImageResource(R.drawable.a4a);
                    break;
                case UPDATE_RIGHT:
                    waitingImage.setImageResource(R.drawable.a4b);
                    break;
            }
        }
    };

    class AccessNetworkTask extends TimerTask {
        @Override
        public void run() {
            // Even ticks show the left frame and odd ticks the right: tick 0 is left, 1 is right,
            // 2 is left, alternating every 100 ms.
            if (tickCount % 2 == 0) {
                mHandler.sendEmptyMessage(UPDATE_LEFT);
            } else {
                mHandler.sendEmptyMessage(UPDATE_RIGHT);
            }

            // True once, on the sixth run, about 500 ms after the tap; the task keeps ticking
            // after that. tickCount is not reset when a new task starts, so only the first run
            // since creation reaches 5.
            if (tickCount == 5) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       findViewById(R.id.hongbao_rlClose).setVisibility(View.GONE);
                       findViewById(R.id.hongbao_rlOpen).setVisibility(View.VISIBLE);

                       ZMApplication.getInstance().getUserInfo().isLogin();
                   }
               });
            }

            // Incremented after the checks, so the first run sees 0.
            tickCount++;
        }
    }
}
