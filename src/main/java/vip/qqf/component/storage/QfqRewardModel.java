package vip.qqf.component.storage;

/**
 * Reward granted for the float packet.
 */
public class QfqRewardModel {

    /**
     * Stays 0 until something sets it.
     */
    public int coin;
}
