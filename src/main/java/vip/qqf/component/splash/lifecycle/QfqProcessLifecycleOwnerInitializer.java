/*
 * Starts the shared lifecycle tracking when the app process comes up: as a ContentProvider its
 * onCreate runs before Application.onCreate, so AppLifecycleOwner is ready when
 * QfqSplashManager.init adds its observer.
 */
package vip.qqf.component.splash.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.sdk.splash.api.lifecycle.AppLifecycleOwner;
import base.sdk.splash.api.lifecycle.LifecycleDispatcher;

public class QfqProcessLifecycleOwnerInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // LifecycleDispatcher is set up before AppLifecycleOwner, and returning true reports the
        // provider as loaded.
        LifecycleDispatcher.init(getContext());
        AppLifecycleOwner.init(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Serves no data: query, getType, insert, delete and update all do nothing and return null
        // or 0.
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
