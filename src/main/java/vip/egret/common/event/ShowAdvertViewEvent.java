package vip.egret.common.event;

public class ShowAdvertViewEvent {

    public int posX;
    public int posY;
    public int margin;

    public String adCode;
    public boolean closeAdvert;

    /**
     * Show request: position, margin and ad code are set, and closeAdvert stays false.
     */
    public ShowAdvertViewEvent(int posX, int posY, int margin, String adCode) {
        this.posX = posX;
        this.posY = posY;
        this.margin = margin;
        this.adCode = adCode;
    }

    /**
     * Close request: only closeAdvert is set, and the position fields stay zero with adCode null.
     */
    public ShowAdvertViewEvent(boolean closeAdvert) {
        this.closeAdvert = closeAdvert;
    }
}
