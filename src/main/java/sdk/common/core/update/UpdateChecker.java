/*
 * Asks app.ads.stats.UpdateChecker for the latest release and compares its versionCode with the
 * installed one. A newer version opens an update dialog; otherwise a short tip appears, but only
 * when the caller asked for it.
 */
package sdk.common.core.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import app.ads.stats.model.UpdateModel;
import lib.util.ImageLoaderHelper;

/**
 * Shows what app.ads.stats.UpdateChecker finds: a dialog for a newer version, or a tip when asked.
 */
public class UpdateChecker {

    private static final UpdateChecker INSTANCE = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    public void checkUpdate(final Activity activity, final boolean showLatestTip) {
        new app.ads.stats.UpdateChecker().checkUpdate(model -> {
            // The result arrives later, so an activity that is already finishing gets neither a
            // dialog nor a tip.
            if (activity.isFinishing()) {
                return;
            }
            // A null model counts as up to date. For example, remote 12 against installed 12 shows
            // only the optional tip.
            if (model == null || model.versionCode <= getVersionCode(activity)) {
                if (showLatestTip) {
                    ImageLoaderHelper.showTip(activity, "已是最新版本", Toast.LENGTH_SHORT);
                }
                return;
            }
            show(activity, model);
        });
    }

    private void show(final Activity activity, final UpdateModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + model.versionName)
                .setMessage(model.content)
                .setCancelable(!model.force)
                .setPositiveButton("立即更新", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.downloadUrl))));
        // A forced update has no dismiss button and cannot be cancelled, so the download link is
        // the only way out.
        if (!model.force) {
            builder.setNegativeButton("稍后再说", null);
        }
        builder.show();
    }

    /**
     * Any failure gives 0, so any remote versionCode above 0 then counts as newer.
     */
    private static long getVersionCode(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
