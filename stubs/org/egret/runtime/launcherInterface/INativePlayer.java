/* Stand-in for the Egret runtime's INativePlayer: the callback type of the JS-to-native interfaces. */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String content);
    }
}
