/*
 * Tests DateUtil on three jobs. It translates MCL date patterns, written as %-codes or as a
 * predefined index "%#NN", into SimpleDateFormat patterns. It parses date strings with those
 * patterns. It sets the device clock by sending an EMDK profile through the bound
 * BackgroundEngineService. Text outside the codes comes out quoted as literals. Results of the
 * clock test are read back from ProfileManager's processed profiles, counted from the size taken
 * before the call.
 */
package com.evdazo.util;

import static com.evdazo.android.DeviceApplication.awaitStart;
import static com.evdazo.android.DeviceApplication.offMain;
import static com.evdazo.android.DeviceApplication.profilesSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.agent.BackgroundEngineService;
import com.symbol.emdk.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void translatesMclPatterns() {
        // Each %-code maps to a letter run: %d to d, %m to M, %Y to yyyy. The separator %/ becomes
        // the quoted literal '/'.
        assertEquals("d'/'M'/'yyyy", DateUtil.transformMclDatePattern("%d%/%m%/%Y"));
        assertEquals("'Day 'd' of 'MMMM", DateUtil.transformMclDatePattern("Day %d of %B"));
        // %H maps to HH, %N to mm and %% to a quoted %.
        assertEquals("HH':'mm'%'", DateUtil.transformMclDatePattern("%H%:%N%%"));
        // The unsupported %w becomes a quoted note. The unknown %q and the trailing % are kept as
        // literal text inside the same quotes.
        assertEquals("'{%w not supported on Android}%q%'", DateUtil.transformMclDatePattern("%w%q%"));
        // The mappings checked are %A EEEE, %b MMM, %y yy, %C DDD, %c D, %W w, %G hh, %g h, %p a,
        // %l S and %L SSS. The replace removes the quoted spaces so the letters can be compared
        // directly.
        assertEquals("EEEE MMM yy DDD D w hh h a S SSS", DateUtil.transformMclDatePattern("%A %b %y %C %c %W %G %g %p %l %L").replace("' '", " "));
    }

    @Test
    public void predefinedFormatsByTwoDigitIndex() {
        assertEquals("dd/MM/yyyy", DateUtil.transformMclDatePattern(""));
        // Two digits after %# select a predefined pattern. 03 and 16 have their own, as do 21 and
        // 63 below, while 17 and "ab" fall back to dd/MM/yyyy.
        assertEquals("MMddyy", DateUtil.transformMclDatePattern("%#03"));
        assertEquals("yyyy/dd/MM", DateUtil.transformMclDatePattern("%#16"));
        assertEquals("dd/MM/yyyy", DateUtil.transformMclDatePattern("%#17"));
        assertEquals("dd/MM/yyyy", DateUtil.transformMclDatePattern("%#ab"));
        // A single digit is not read as an index, so "%#5" is quoted whole as literal text.
        assertEquals("'%#5'", DateUtil.transformMclDatePattern("%#5"));
        assertEquals("d'/'M'/'yyyy' 'H':'mm':'ss'.'SSS", DateUtil.transformMclDatePattern("%#21"));
        assertEquals("H':'mm", DateUtil.transformMclDatePattern("%#63"));
        // Building the same pattern twice returns the identical object, so formats are cached per
        // pattern.
        assertTrue(DateUtil.buildDateFormatFromMclMDFPattern("%#06") == DateUtil.buildDateFormatFromMclMDFPattern("%#06"));
    }

    @Test
    public void parsesDatesThroughTheDateTimeService() {
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2024, Calendar.MARCH, 14, 13, 5);
        // %D and %M are accepted here for day and month. Without a pattern, "14/03/2024" parses to
        // midnight of that day.
        assertEquals(expected.getTime(), DateUtil.parseDate("14/03/2024 13:05", "%D%/%M%/%Y %H%:%N"));
        expected.set(2024, Calendar.MARCH, 14, 0, 0);
        assertEquals(expected.getTime(), DateUtil.parseDate("14/03/2024"));
        // Trailing text, an impossible date such as 31 February, and text that does not fit
        // predefined pattern 10 all give null.
        assertNull(DateUtil.parseDate("14/03/2024 extra"));
        assertNull(DateUtil.parseDate("31/02/2024"));
        assertNull(DateUtil.parseDate("tomorrow", "%#10"));
        long now = System.currentTimeMillis();
        // A year of 10007 does not give null: the result lies within a minute of the current time.
        assertTrue(Math.abs(DateUtil.parseDate("01/01/10007").getTime() - now) < 60000);
    }

    @Test
    public void engineSetsTheClockThroughTheBackgroundEngine() throws Exception {
        assertTrue(awaitStart());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.evdazo.android.BACKGROUNDENGINE");
        // The bind for this intent returns the real BackgroundEngineService binder, so DateUtil
        // talks to the actual service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), BackgroundEngineService.class.getName()),
                Robolectric.buildService(BackgroundEngineService.class, intent).create().get().onBind(intent));
        // the engine's own package
        ReflectionHelpers.setStaticField(MclAndroidApplication.class, "appContext", new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.evdazo.android.engine";
            }
        });
        // New York time is the default zone, so the expected Date and Time strings at 483 are
        // local values for that zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        int before = ProfileManager.getProcessedProfiles().size();
        // A fixed instant keeps the expected strings the same on every run.
        Date date = new Date(1781000000000L);
        // a device locale with digits of its own
        Locale locale = Locale.getDefault();
        // ar-EG is set as the device locale during the call. The profile must still contain the
        // digits formatted at 483, after the original locale has been restored.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        // offMain runs the call away from the main thread and returns its boolean result.
        boolean set = offMain(() -> DateUtil.SetDeviceDateTime(app, date));
        Locale.setDefault(locale);
        assertTrue(set);
        List<String> profiles = profilesSince(before);
        assertEquals(1, profiles.size());
        // The pattern writes the expected XML fragment: the Date parm value as yyyy-MM-dd followed
        // by the start of the Time parm value as HH:mm:ss.
        SimpleDateFormat local = new SimpleDateFormat("'<parm name=\"Date\" value=\"'yyyy-MM-dd'\"/><parm name=\"Time\" value=\"'HH:mm:ss");
        assertTrue(profiles.get(0), profiles.get(0).contains(local.format(date)));
    }
}
