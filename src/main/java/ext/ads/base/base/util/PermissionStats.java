/*
 * Singleton with two flags that are false until set. The fields are public, so they can be read or
 * written directly as well as through the setters.
 */
package ext.ads.base.base.util;

/**
 * Remembers which permissions the user denied at the splash screen.
 */
public class PermissionStats {

    private static final PermissionStats INSTANCE = new PermissionStats();

    public boolean storageDenied;
    public boolean phoneStateDenied;

    public static PermissionStats getInstance() {
        return INSTANCE;
    }

    public void setStorageDenied(boolean storageDenied) {
        this.storageDenied = storageDenied;
    }

    public void setPhoneStateDenied(boolean phoneStateDenied) {
        this.phoneStateDenied = phoneStateDenied;
    }
}
