/*
 * Shows one ad as soon as the activity is created and closes itself when the ad loader reports a
 * result. The ad form comes from the int extra "type", the ad code from "code", and the click
 * event name from "eventClickNo".
 */
package com.tortaren.sdk.tool.activity.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.util.AdEngine;
import lib.core.core.ad.AdCallback;
import lib.event.EventBuilder;
import vip.qqf.component.ad.QfqAdLoaderUtil;

/**
 * 弹窗广告页：展示 extra "type" 形式、"code" 广告代码的广告，点击广告时发出事件 "eventClickNo"，广告结束即关闭
 */
public class QfqCsjAdDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "type" extra, the feed form is used.
        int type = getIntent().getIntExtra("type", AdEngine.TYPE_FEED);
        String code = getIntent().getStringExtra("code");
        final String eventClickNo = getIntent().getStringExtra("eventClickNo");
        QfqAdLoaderUtil.showAd(this, type, code, new AdCallback() {
            @Override
            public void onResult(boolean success, String message) {
                // Success and failure both finish the activity, so a failed ad does not leave an
                // empty page on screen.
                finish();
            }

            @Override
            public void onClick() {
                // A missing or empty extra means a click sends no event.
                if (!TextUtils.isEmpty(eventClickNo)) {
                    EventBuilder.create(eventClickNo).send();
                }
            }
        });
    }
}
