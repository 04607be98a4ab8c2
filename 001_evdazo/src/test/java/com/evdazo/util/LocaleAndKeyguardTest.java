/*
 * Checks that LocaleHelper follows the locale from the current resource configuration. It also
 * checks that KeyguardUtil.onCreate sets FLAG_SHOW_WHEN_LOCKED only while the keyguard is not
 * secure.
 */
package com.evdazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleAndKeyguardTest {

    @Test
    @Config(qualifiers = "de-rDE")
    public void localeHelpersFollowTheConfiguredLocale() {
        // Under de-DE the locale is GERMANY, the decimal separator is a comma and the minus sign
        // is "-".
        assertEquals(Locale.GERMANY, LocaleHelper.getCurrentLocale());
        assertEquals(",", LocaleHelper.getDecimalSeparator());
        assertEquals(',', LocaleHelper.getDecimalSeparatorChar());
        assertEquals("-", LocaleHelper.getMinusSign());
        // Changing qualifiers in mid-test changes the separator to ".", so the helper reads the
        // configuration on each call.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals(".", LocaleHelper.getDecimalSeparator());
    }

    @Test
    public void showsOverAnInsecureKeyguardOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        KeyguardManager keyguard = activity.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        KeyguardUtil.onCreate(activity);
        // With a secure keyguard the show-when-locked bit stays clear.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        shadowOf(keyguard).setIsKeyguardSecure(false);
        // onCreate runs again on the same activity, now with an insecure keyguard, and this time
        // the bit is set.
        KeyguardUtil.onCreate(activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

    }
}
