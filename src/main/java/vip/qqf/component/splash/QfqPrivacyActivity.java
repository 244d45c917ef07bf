package vip.qqf.component.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import lib.util.PrefsUtils;
import vip.qqf.component.R;

/**
 * User agreement and privacy policy. Agreeing is stored and answers RESULT_OK; declining or back
 * answers RESULT_CANCELED.
 */
public class QfqPrivacyActivity extends AppCompatActivity {

    public static final String KEY_AGREED = "qfq_privacy_agreed";

    /**
     * When the user has not agreed yet and the context is an activity, the privacy screen is
     * opened for a result with request code 70.
     */
    public static boolean isAgreed(Context context) {
        QfqSplashConfig config = QfqSplashManager.getInstance().getConfig();
        // A config that does not require agreement counts as agreed; with no config yet, only the
        // stored flag decides.
        if ((config != null && !config.isMustAgreeProtocol()) || PrefsUtils.getBoolean(context, KEY_AGREED, false)) {
            return true;
        }
        // Any other context, such as the Application, opens nothing, and the caller only gets
        // false.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(context, QfqPrivacyActivity.class), 70);
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfq_privacy);
        findViewById(R.id.btn_privacy_agree).setOnClickListener(v -> {
            // Stored before the result is set, so isAgreed already answers true when the caller
            // handles RESULT_OK.
            PrefsUtils.putBoolean(this, KEY_AGREED, true);
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.btn_privacy_disagree).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
