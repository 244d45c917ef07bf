/*
 * Plain mutable description of one content item: its type, link, texts, image, width, visibility,
 * cancelability and priority. Each setter only assigns its field, with no checks. The three
 * listener fields are transient, so Gson's default settings skip them both when writing and when
 * parsing JSON. After such a round trip they are null and must be set again in code.
 */
package lib.event.model;

import lib.event.callback.ActionListener;
import lib.event.callback.BaseCallback;
import lib.event.callback.TrackingHandler;

/**
 * 内容配置
 */
public class ContentConfig {
    public int type;
    public String link;
    public String title;
    public String subtitle;
    public String buttonText;
    public String imageUrl;
    public int width;
    /**
     * Defaults to false, as cancelable does, until a setter or parsed data sets it.
     */
    public boolean visible;
    public boolean cancelable;
    public int priority;
    /**
     * Holds an ActionListener, which declares no methods, so the field only carries an object for
     * callers to cast or compare.
     */
    public transient ActionListener actionListener;
    public transient TrackingHandler eventBuilder;
    public transient BaseCallback baseListener;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEventBuilder(TrackingHandler eventBuilder) {
        this.eventBuilder = eventBuilder;
    }

    public void setBaseListener(BaseCallback baseListener) {
        this.baseListener = baseListener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
