package com.tortaren.sdk.tool.activity.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.util.AdEngine;
import vip.qqf.component.ad.QfqAdLoaderUtil;

/**
 * 弹窗广告页：展示 extra "type" 形式、"code" 广告代码的广告，广告结束即关闭
 */
public class QfqCsjAdDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", AdEngine.TYPE_FEED);
        String code = getIntent().getStringExtra("code");
        QfqAdLoaderUtil.showAd(this, type, code, (success, message) -> finish());
    }
}
