package corelib.sdk.business.user;

/**
 * The user as the backend returns it (v1/getuser, the login answer's model).
 */
public class UserInfo {
    /**
     * Public fields, filled as the backend sends them; nothing is checked.
     */
    public String nickname;
    public String avatar;
    // 1 after a WeChat login
    public int loginType;
    public boolean bound;
    public String shareCode;
}
