/*
 * Collects the fields of an "adEvent" analytics event and sends them through EventBuilder.
 * create(slot, type, adInfo) fills the per-request part: ad code, ad type, platform and code id.
 * clone gives a shallow copy, so a filled reporter can be copied once per event. Each copy then
 * gets its own class name, method name and values through the chaining setters before report.
 */
package com.tortaren.sdk.tool.model;

import lib.event.EventBuilder;

/**
 * 广告事件上报：一次广告请求的公共信息加上每次事件的类名、方法名与参数
 */
public class QfqEventReporter implements Cloneable {
    private String adCode;
    private int adType;
    private String className;
    private String methodName;
    private String platform;
    private String paramValue;
    private String codeId;
    private String extValue;

    public static QfqEventReporter create() {
        return new QfqEventReporter();
    }

    public static QfqEventReporter create(QfqAdSlot slot, int type, QfqAdInfo adInfo) {
        QfqEventReporter reporter = new QfqEventReporter();
        // A null slot leaves the ad code null instead of failing.
        reporter.adCode = slot == null ? null : slot.getAdCode();
        reporter.adType = type;
        // Without placement info, platform and code id stay null until they are set through
        // platform() or codeId().
        if (adInfo != null) {
            reporter.platform = adInfo.getChannel();
            reporter.codeId = adInfo.getAdId();
        }
        return reporter;
    }

    @Override
    public QfqEventReporter clone() {
        try {
            return (QfqEventReporter) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here. The
            // AssertionError only marks that case as impossible.
            throw new AssertionError(e);
        }
    }

    public QfqEventReporter className(String className) {
        this.className = className;
        return this;
    }

    public QfqEventReporter methodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public QfqEventReporter platform(String platform) {
        this.platform = platform;
        return this;
    }

    public QfqEventReporter paramValue(String paramValue) {
        this.paramValue = paramValue;
        return this;
    }

    public QfqEventReporter codeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public QfqEventReporter extValue(String extValue) {
        this.extValue = extValue;
        return this;
    }

    public void report() {
        // Every field is passed to put, including null ones. ad_type is 0 when it was never set.
        EventBuilder.create("adEvent")
                .put("ad_code", adCode)
                .put("ad_type", adType)
                .put("class_name", className)
                .put("method_name", methodName)
                .put("platform", platform)
                .put("param_value", paramValue)
                .put("code_id", codeId)
                .put("ext_value", extValue)
                .send();
    }
}
