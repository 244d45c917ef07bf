package vip.qqf.component.storage;

import java.util.List;

/**
 * Withdraw options and today's video watching time.
 */
public class QfqWithdrawListModel {

    /**
     * Null until set; the elements are untyped.
     */
    public List<Object> list;
    public long todayVideoTime;
}
