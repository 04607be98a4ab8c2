/*
 * Tests the bridge's admin service under Robolectric in two ways. First, creating it runs one MX
 * AccessMgr profile that grants its own package and signature access to the serial and IMEI
 * OEM-info URIs. Second, its binder answers the serial as ESN and the IMEI, or an empty string
 * when a value fails its check. Each test starts with the OEM-info provider registered and the app
 * signed with CERTIFICATE. bind() skips bindService and wraps the binder from onBind directly.
 */
package com.evdazo.android.bridge.zebra.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.symbol.emdk.ProfileManager;
import com.symbol.oeminfo.OemInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZebraAdminServiceTest {

    /**
     * Bytes the app is signed with; the expected CallerSignature is their Base64 form without line
     * breaks.
     */
    private static final byte[] CERTIFICATE = {0x30, 0x01, 0x02, 0x03};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installDevice() {
        Robolectric.setupContentProvider(OemInfoProvider.class, OemInfoProvider.AUTHORITY);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERTIFICATE)};
    }

    private IZebraAdminService bind() throws Exception {
        ZebraAdminService service = Robolectric.buildService(ZebraAdminService.class).create().get();
        return IZebraAdminService.Stub.asInterface(service.onBind(new Intent("com.evdazo.zebra.admin")));
    }

    @Test
    public void grantsItselfOemInfoAccessWhenStarted() {
        // The processed-profile list comes from a static call and may already hold earlier
        // entries, so only the growth past this count is checked.
        int before = ProfileManager.getProcessedProfiles().size();
        Robolectric.buildService(ZebraAdminService.class).create();
        long end = System.nanoTime() + 10_000_000_000L;
        // Polls for at most ten seconds until a new profile appears, running main-looper work
        // meanwhile; if none comes, the size assertion below fails.
        while (ProfileManager.getProcessedProfiles().size() == before && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        List<String> processed = ProfileManager.getProcessedProfiles();
        assertEquals(before + 1, processed.size());
        String profile = processed.get(before);
        String signature = Base64.encodeToString(CERTIFICATE, Base64.NO_WRAP);
        // Each URI must have its own complete AccessMgr characteristic with mode 1, action 4, this
        // package and the Base64 signature, in exactly this attribute order.
        for (String uri : new String[]{"content://oem_info/oem.zebra.secure/build_serial", "content://oem_info/wan/imei"}) {
            assertTrue(profile, profile.contains("<characteristic type=\"AccessMgr\"><parm name=\"OperationMode\" value=\"1\"/>"
                    + "<parm name=\"ServiceAccessAction\" value=\"4\"/><parm name=\"ServiceIdentifier\" value=\"" + uri + "\"/>"
                    + "<parm name=\"CallerPackageName\" value=\"com.evdazo.android.bridge.zebra\"/>"
                    + "<parm name=\"CallerSignature\" value=\"" + signature + "\"/></characteristic>"));
        }
    }

    @Test
    public void answersEsnAndImeiOverItsBinder() throws Exception {
        ShadowBuild.setSerial("S21123522502345");
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        IZebraAdminService bridge = bind();
        assertEquals("S21123522502345", bridge.readESN());
        assertEquals("356938035643809", bridge.readIMEI());
    }

    @Test
    public void answersEmptyForValuesThatFailTheirCheck() throws Exception {
        IZebraAdminService bridge = bind();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The values change after binding, so the assertions expect the service to read and check
        // them on every call. First an "unknown" serial and a 13-digit IMEI, then a serial with a
        // dash and no IMEI; all four reads must give "".
        ShadowBuild.setSerial("unknown");
        shadowOf(telephony).setImei("3569380356438");
        assertEquals("", bridge.readESN());
        assertEquals("", bridge.readIMEI());
        ShadowBuild.setSerial("S-2112");
        shadowOf(telephony).setImei(null);
        assertEquals("", bridge.readESN());
        assertEquals("", bridge.readIMEI());
    }
}
