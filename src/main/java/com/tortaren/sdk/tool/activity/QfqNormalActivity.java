/*
 * Each creation adds one to NORMAL_COUNT in MMKV and moves NORMAL_INTERVAL_TIMEOUT thirty minutes
 * ahead. It then shows the time and a lock_screen feed ad in qfq_normal_ad. The close button only
 * finishes, while the never button also stores NORMAL_CLOSE as true.
 */
package com.tortaren.sdk.tool.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ad.provider.FeedAd;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.idiomgo.R;

/**
 * 锁屏页：解锁后显示时间与信息流广告。记下展示次数（NORMAL_COUNT）、下次可展示的时间
 * （NORMAL_INTERVAL_TIMEOUT）和用户是否关闭了锁屏页（NORMAL_CLOSE）
 */
public class QfqNormalActivity extends AppCompatActivity {
    public static final long INTERVAL_MILLIS = 30 * 60 * 1000L;
    public FeedAd feedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the page show above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.qfq_activity_normal);
        MMKV mmkv = MMKV.defaultMMKV();
        // decodeInt gives 0 for a missing key, so the first show stores 1.
        mmkv.encode("NORMAL_COUNT", mmkv.decodeInt("NORMAL_COUNT") + 1);
        // A page created at 12:00 sets the timeout to 12:30 in epoch milliseconds.
        mmkv.encode("NORMAL_INTERVAL_TIMEOUT", System.currentTimeMillis() + INTERVAL_MILLIS);

        ((TextView) findViewById(R.id.qfq_normal_time)).setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        findViewById(R.id.qfq_normal_close).setOnClickListener(v -> finish());
        findViewById(R.id.qfq_normal_never).setOnClickListener(v -> {
            MMKV.defaultMMKV().encode("NORMAL_CLOSE", true);
            finish();
        });
        // The load callback is empty; the ad only fills the qfq_normal_ad container.
        feedAd = QfqAdLoaderUtil.loadFeed(this, "lock_screen", findViewById(R.id.qfq_normal_ad), (code, message) -> {
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the feed ad when the page goes away.
        feedAd.destroy();
    }
}
