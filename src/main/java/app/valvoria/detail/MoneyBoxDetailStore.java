/*
 * Keeps the latest money box detail in one shared instance and refreshes it from a network
 * request. load() enqueues an ApiRequest, and its success callback passes any non-null entity to
 * updateDetail. Errors go only to the base callback's onError, so the old value stays. Screens
 * subscribe with observe under a lifecycle owner and can detach all of that owner's observers with
 * removeObserver. getDetail reads the current value, which is null until the first successful
 * load.
 */
package app.valvoria.detail;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.valvoria.detail.model.MoneyBoxDetail;
import app.lib.network.request.ApiRequest;
import ad.sdk.lib.core.manager.AppContext;

public class MoneyBoxDetailStore {

    public static final MoneyBoxDetailStore INSTANCE = new MoneyBoxDetailStore();
    public MutableLiveData<MoneyBoxDetail> detailLiveData = new MutableLiveData<>();

    public static MoneyBoxDetailStore getInstance() {
        return INSTANCE;
    }

    public void load() {
        ApiRequest.create(AppContext.getInstance().getContext(), "ValvoRia/Detail").enqueue(new ApiRequest.Callback<MoneyBoxDetail>(MoneyBoxDetail.class) {

            @Override
            public void onSuccess(MoneyBoxDetail entity) {
                if (null != entity) {
                    MoneyBoxDetailStore.this.updateDetail(entity);
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }

    public void observe(LifecycleOwner owner, Observer<MoneyBoxDetail> observer) {
        detailLiveData.observe(owner, observer);
    }

    public void updateDetail(MoneyBoxDetail detail) {
        // LiveData allows setValue only on the main thread. From other threads postValue defers
        // delivery, so getDetail can briefly still return the older value.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            detailLiveData.setValue(detail);
        } else {
            detailLiveData.postValue(detail);
        }
    }

    public void removeObserver(LifecycleOwner owner) {
        detailLiveData.removeObservers(owner);
    }

    public MoneyBoxDetail getDetail() {
        return detailLiveData.getValue();
    }

}
