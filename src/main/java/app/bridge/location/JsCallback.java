/*
 * Named no-op handler for player interface channels; callback ignores its content.
 */
package app.bridge.location;

import org.egret.runtime.launcherInterface.INativePlayer;

public class JsCallback implements INativePlayer.INativeInterface {

	public String name;

    public JsCallback(String name){
		this.name = name;
	}

	@Override
	public void callback(String content) {
	}
}
