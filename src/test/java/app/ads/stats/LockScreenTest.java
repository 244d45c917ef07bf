/*
 * Robolectric test of the lock screen opened on unlock. With lockScreen on and an ejectCount of 2
 * in the config, a USER_PRESENT broadcast starts QfqNormalActivity and schedules one alarm. A
 * second unlock while that page exists starts nothing. After the page's never-show button is
 * pressed and the stored interval is cleared, showLockScreenIfReady still starts nothing.
 */
package app.ads.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tortaren.sdk.tool.activity.QfqNormalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ad.provider.TestAds;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Test
    public void unlockOpensTheLockScreenUntilItsCountIntervalOrCloseSaysNo() {
        // Extra fields appended after TestAds' ad list, hence the leading comma; lockScreen and
        // masterControl are the template parts read on unlock.
        TestAds.init(",\"adTurn\":1,\"exAdTurn\":1,\"register_time\":0,"
                + "\"template\":{\"lockScreen\":{\"onoff\":true,\"ejectCount\":2},\"masterControl\":{\"installActiveMin\":3}}");
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Broadcasts reach receivers through the main looper, so it has to be idled before
        // checking.
        TestAds.idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QfqNormalActivity.class.getName(), started.getComponent().getClassName());
        // Exactly one alarm is expected to be scheduled with the first lock screen.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // the page keeps its count and the next allowed time: no second page within the interval
        ActivityController<QfqNormalActivity> page = Robolectric.buildActivity(QfqNormalActivity.class, started).setup();
        // A second unlock while the page still exists must not start another page.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestAds.idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // "不再显示" turns it off for good
        page.get().findViewById(vip.qufenqian.idiomgo.R.id.qfq_normal_never).performClick();
        // Clears the stored interval so that it no longer blocks; the check below then passes only
        // because of the never-show button.
        com.tencent.mmkv.MMKV.defaultMMKV().encode("NORMAL_INTERVAL_TIMEOUT", 0L);
        // Called directly instead of through a broadcast, so the result does not depend on the
        // receiver.
        AdManager.showLockScreenIfReady(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
