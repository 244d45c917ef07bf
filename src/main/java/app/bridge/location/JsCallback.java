package app.bridge.location;

import java.util.Locale;

import org.egret.runtime.launcherInterface.INativePlayer;

public class JsCallback implements INativePlayer.INativeInterface {

	public String name;

    public JsCallback(String name){
		this.name = name;
	}

	@Override
	public void callback(String content) {
		// The formatted message is built but not used.
		String msg = String.format(Locale.getDefault(), "%s: [%s]", name, content);

	}
}
