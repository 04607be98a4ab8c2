/*
 * Drives CradleManagerImpl against the receiver that DeviceApplication registers as its public
 * cradle field. Each check reads either the last line the callback receiver logged or the unlock
 * and LED state that receiver recorded.
 */
package com.evdazo.cradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdazo.android.DeviceApplication;
import com.evdazo.android.common.util.cradle.CradleLedColor;
import com.evdazo.android.common.util.cradle.CradleLedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CradleManagerImplTest {

    /**
     * The cast holds only when the test application is DeviceApplication, whose cradle field is
     * the receiver the commands reach.
     */
    private final DeviceApplication app = (DeviceApplication) RuntimeEnvironment.getApplication();
    private final CradleManagerImpl cradle = new CradleManagerImpl();

    /**
     * Idling the main looper first delivers pending broadcasts, so the answer is logged before it
     * is read. Returns null when the tag has no log yet, otherwise the newest message.
     */
    private String lastCallbackLog() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CradleBroadcastReceiver");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void unlocksTheCradleAndLogsItsAnswer() {
        cradle.unlock(app);
        assertEquals("command CRADLE_UNLOCK with result SUCCESS (Cradle unlocked for 5 s)", lastCallbackLog());
        assertTrue(app.cradle.isUnlocked());
    }

    @Test
    public void ledStatesAndColoursMapToTheCradleCommand() {
        assertTrue(cradle.setLedState(app, CradleLedState.ON, CradleLedColor.RED));
        assertEquals("command CRADLE_BLINK_LED with result SUCCESS (LED color 16 solid)", lastCallbackLog());
        // This return value is not checked; the idle delivers the broadcast before the receiver's
        // state is read.
        cradle.setLedState(app, CradleLedState.BLINKING_FAST, CradleLedColor.BLUE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0x11, app.cradle.getLedColor());
        assertFalse(app.cradle.isLedSolid());
        // With OFF, the colour argument is not kept: the receiver ends at colour 0 and solid, even
        // though BLUE was passed.
        cradle.setLedState(app, CradleLedState.OFF, CradleLedColor.BLUE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.cradle.getLedColor());
        assertTrue(app.cradle.isLedSolid());
        cradle.setLedState(app, CradleLedState.BLINKING_SLOW, CradleLedColor.GREEN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.cradle.getLedColor());
        // Returning from the catch passes the test; reaching the throw below means no exception
        // came.
        try {
            cradle.setLedState(app, CradleLedState.ON, null);
        } catch (NullPointerException expected) {
            return;
        }
        throw new AssertionError("a null colour must throw");
    }
}
