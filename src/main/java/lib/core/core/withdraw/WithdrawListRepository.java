/*
 * Requests the withdraw list from the server and keeps the latest one in a static LiveData shared
 * by all callers.
 */
package lib.core.core.withdraw;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.function.Consumer;

import ad.sdk.lib.core.manager.AppContext;
import app.lib.network.request.ApiRequest;
import vip.qqf.component.storage.QfqWithdrawListModel;

/**
 * Holds the last withdraw list the server sent.
 */
public class WithdrawListRepository {

    public static final MutableLiveData<QfqWithdrawListModel> data = new MutableLiveData<>();

    public static LiveData<QfqWithdrawListModel> getData() {
        return data;
    }

    /**
     * The callback gets the held list after the request ends, null when none was ever loaded.
     */
    public static void load(Consumer<QfqWithdrawListModel> callback) {
        ApiRequest.create(AppContext.getInstance().getContext(), "api/hong-bao-withdraw/list")
                .enqueue(new ApiRequest.Callback<QfqWithdrawListModel>(QfqWithdrawListModel.class) {
                    @Override
                    public void onSuccess(QfqWithdrawListModel model) {
                        // A null answer keeps the previous list instead of clearing it.
                        if (model != null) {
                            // LiveData.setValue is only allowed on the main thread.
                            data.setValue(model);
                        }
                    }

                    @Override
                    public void onFinish(boolean success) {
                        // Runs after both success and failure. After a failure the callback gets
                        // the earlier list, so a non-null value does not prove this request
                        // worked.
                        if (callback != null) {
                            callback.accept(data.getValue());
                        }
                    }
                });
    }
}
