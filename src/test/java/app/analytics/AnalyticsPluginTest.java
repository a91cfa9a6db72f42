/*
 * Checks getAppInstanceId through Host. The first call replies a 32-digit lowercase hex id and
 * caches it in appInstanceId, the next call replies the same value, and other methods are not
 * implemented. The failure path is tested by calling the completion handler directly with a failed
 * Task.
 */
package app.analytics;

import static app.HostKt.ANALYTICS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Host;
import app.Reply;

import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginTest {
    private final Host host = new Host(true);

    @Test
    public void getAppInstanceIdRepliesTheIdThenTheCachedOne() {
        String id = (String) host.call(ANALYTICS, "getAppInstanceId", null).getValue();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, host.getAnalytics().appInstanceId);
        assertEquals(id, host.call(ANALYTICS, "getAppInstanceId", null).getValue());
        assertEquals("not implemented", host.call(ANALYTICS, "logEvent", null).getText());
    }

    @Test
    public void aFailedTaskRepliesAnError() {
        Reply reply = new Reply();
        AnalyticsPlugin.Companion.onInstanceIdComplete(host.getAnalytics(), reply, Tasks.forException(new IllegalStateException("down")));
        host.idle();
        assertEquals("error: GET_INSTANCE_ID_FAILED getAppInstanceId failed![java.lang.IllegalStateException: down]", reply.getText());
        // A failure leaves the cached id empty.
        assertEquals("", host.getAnalytics().appInstanceId);
    }
}
