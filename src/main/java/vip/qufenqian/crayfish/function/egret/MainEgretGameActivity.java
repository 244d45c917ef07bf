/*
 * Game host screen. Before the game loads, it fills the shared EgretConfigure instance with the
 * game id, the channel's game URL, a path string, the flavor name, a custom data API and the app's
 * debug flag. It also supplies the layout to inflate.
 */
package vip.qufenqian.crayfish.function.egret;

import channel.ChannelHelper;

import core.data.remote.custom.CustomDataApiFactory;

import vip.egret.common.EgretConfigure;
import vip.egret.common.activity.EgretGameActivity;
import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.idiomgo.R;

public class MainEgretGameActivity extends EgretGameActivity {
    @Override
    public void initEgretConfigure() {
        String gameId = "promotion";
        // The setters below all act on EgretConfigure.getInstance(), so they come after this init
        // call.
        EgretConfigure.init(MyApplication.getInstance(), gameId, ChannelHelper.getGameUrl(), "vip/qfq/207001002", false);
        EgretConfigure.getInstance().setFlavorName("idiomgo");
        EgretConfigure.getInstance().setCustomDataApi(CustomDataApiFactory.create());
        EgretConfigure.getInstance().setIsDebug(MyApplication.getInstance().isDebugMode());
    }

    @Override
    public int getLayoutId() {
        return R.layout.egret_activity_main;
    }
}
