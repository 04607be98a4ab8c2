package com.evdazo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;

import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmdkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Three nested characteristics: Profile, then Clock, then AutoTimeDetails with a single parm.
     */
    private static EmdkUtils.EmdkProfile clockProfile() {
        return EmdkUtils.EmdkProfile.withNameAndTargetVersion("Clock", "4.2")
                .withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("Clock", "4.2")
                        .withParm("AutoTime", "false")
                        .withCharacteristic(EmdkUtils.Characteristic.ofType("AutoTimeDetails").withParm("SyncInterval", "00:30:00")));
    }

    @Test
    public void buildsProfileAndParsesItBack() {
        String xml = clockProfile().toString();
        // The expected text shows the written form: an XML declaration, then the Profile
        // characteristic with ProfileName as its first parm. No version attribute appears on any
        // element, although 4.2 was given twice.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><characteristic type=\"Profile\"><parm name=\"ProfileName\" value=\"Clock\"/>"
                + "<characteristic type=\"Clock\"><parm name=\"AutoTime\" value=\"false\"/>"
                + "<characteristic type=\"AutoTimeDetails\"><parm name=\"SyncInterval\" value=\"00:30:00\"/></characteristic>"
                + "</characteristic></characteristic>", xml);
        Document doc = clockProfile().toDocument();
        // Profile, Clock and AutoTimeDetails each count once as a characteristic element.
        assertEquals(3, doc.getElementsByTagName("characteristic").getLength());

        EmdkUtils.EmdkProfile parsed = EmdkUtils.EmdkProfile.fromXml(xml);
        assertEquals("Clock", parsed.getProfileName());
        // Writing the parsed profile must give the very same text, so fromXml keeps everything
        // toString writes.
        assertEquals(xml, parsed.toString());

        // names and values are written as attribute text, so markup in them survives the trip
        EmdkUtils.EmdkProfile marked = EmdkUtils.EmdkProfile.withNameAndTargetVersion("R&D \"Lab\"", "4.2")
                .withCaracteristic(EmdkUtils.Characteristic.ofType("Wifi").withParm("a<b", "Tom&Jerry<3"));
        // ProfileName plus a<b make exactly two parm elements, so the ampersands, quotes and angle
        // brackets did not break the element structure.
        assertEquals(2, marked.toDocument().getElementsByTagName("parm").getLength());
        EmdkUtils.EmdkProfile back = EmdkUtils.EmdkProfile.fromXml(marked.toString());
        assertEquals("R&D \"Lab\"", back.getProfileName());
        // The first element of the Wifi characteristic is its only parm, read back through the
        // fields directly.
        EmdkUtils.KeyVal parm = (EmdkUtils.KeyVal) back.characteristics.get(0).elements.get(0);
        assertEquals("a<b", parm.getKey());
        assertEquals("Tom&Jerry<3", parm.getVal());
        assertEquals(marked.toString(), back.toString());
    }

    @Test
    public void fromXmlNamesAnUnnamedProfileAndRejectsBrokenOnes() {
        EmdkUtils.EmdkProfile unnamed = EmdkUtils.EmdkProfile.fromXml(
                "<wap-provisioningdoc><characteristic type=\"Profile\"><characteristic type=\"PowerMgr\"><parm name=\"ResetAction\" value=\"4\"/></characteristic></characteristic></wap-provisioningdoc>");
        // A Profile without a ProfileName parm is still accepted and gets a generated name
        // beginning with "profile.". The enclosing wap-provisioningdoc element is accepted too.
        assertTrue(unnamed.getProfileName().startsWith("profile."));
        assertTrue(unnamed.toString().contains("<characteristic type=\"PowerMgr\"><parm name=\"ResetAction\" value=\"4\"/></characteristic>"));

        // fromXml gives null rather than throwing in three cases: a root that is not a Profile
        // characteristic, a parm without a name, and text that is not XML.
        assertNull(EmdkUtils.EmdkProfile.fromXml("<characteristic type=\"Clock\"/>"));
        assertNull(EmdkUtils.EmdkProfile.fromXml("<characteristic type=\"Profile\"><characteristic type=\"X\"><parm value=\"1\"/></characteristic></characteristic>"));
        assertNull(EmdkUtils.EmdkProfile.fromXml("not xml"));
    }

    @Test
    public void syncCallRunsProfileThroughEmdk() {
        int before = ProfileManager.getProcessedProfiles().size();
        // Without a timeout argument syncCall still returns 0 on success. The newest processed
        // entry must be exactly the profile's XML.
        assertEquals(0, EmdkUtils.syncCall(clockProfile(), context));
        List<String> processed = ProfileManager.getProcessedProfiles();
        assertEquals(before + 1, processed.size());
        assertEquals(clockProfile().toString(), processed.get(processed.size() - 1));

        EmdkUtils.EmdkProfile install = EmdkUtils.EmdkProfile.withNameAndTargetVersion("Installer", "3.0")
                .withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("AppMgr", "4.2")
                        .withParm("Action", "Install").withParm("APK", "/nowhere/app.apk"));
        assertEquals(EmdkCallTemplate.FAILURE, EmdkUtils.syncCall(install, context, 5000));
        // sessions are given back: a later call still gets EMDK
        assertEquals(0, EmdkUtils.syncCall(clockProfile(), context, 5000));
    }

    @Test
    public void executeRetriesOnlyTheRequestThatHitDependencyServices() {
        int[] calls = {0};
        ProfileManager starting = new ProfileManager(context) {
            @Override
            public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
                calls[0]++;
                // Calls 1 and 2 fail with the dependency-services message, and call 3 goes
                // through. That is the first try plus two retries, within MAX_RETRIES of 3, with
                // two one-second pauses between them.
                return calls[0] < 3
                        ? new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "Failed to connect dependency services", 1, 0)
                        : super.processProfile(profileName, flag, extraData);
            }
        };
        assertEquals(0, EmdkUtils.syncCall(clockProfile(), context, 1000, starting));
        assertEquals(3, calls[0]);

        ProfileManager neverReady = new ProfileManager(context) {
            @Override
            public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
                return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "Failed to connect dependency services", 1, 0);
            }
        };
        // Every call fails here, so four calls are made: the first try and three retries. Then
        // DEPENDENCY_SERVICES_FAILED (-4) is returned instead of retrying again.
        assertEquals(EmdkCallTemplate.DEPENDENCY_SERVICES_FAILED, EmdkUtils.syncCall(clockProfile(), context, 1000, neverReady));

        ProfileManager otherRequest = new ProfileManager(context) {
            @Override
            public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
                // The failure names another request's data, so the exception carries "other". That
                // does not match this request's data[0], so EmdkCallTemplate.process rethrows it
                // instead of retrying, and it reaches the caller.
                EmdkUtils.processResults(new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "Failed to connect dependency services", 1, 0), "other", new String[]{"other"});
                return null;
            }
        };
        try {
            EmdkUtils.syncCall(clockProfile(), context, 1000, otherRequest);
            fail();
        } catch (RuntimeException e) {
            assertEquals("other", e.getMessage());
        }
    }

    @Test
    public void processResultsReadsStatusCodesAndStatusXml() {
        String[] data = {"request"};
        // SUCCESS passes whatever its text, CHECK_XML is judged by the status XML inside it, and
        // FAILURE fails. A dependency-services characteristic-error gives plain false when no data
        // is given. With data, it throws a RuntimeException whose message is data[0], which is how
        // a caller recognises its own request.
        assertTrue(EmdkUtils.processResults(new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, "", 1, 1), "ok", data));
        assertTrue(EmdkUtils.processResults(new EMDKResults(EMDKResults.STATUS_CODE.CHECK_XML, "<wap-provisioningdoc><characteristic type=\"Clock\"/></wap-provisioningdoc>", 1, 1), "ok", data));
        assertFalse(EmdkUtils.processResults(new EMDKResults(EMDKResults.STATUS_CODE.CHECK_XML, "<wap-provisioningdoc><parm-error name=\"APK\" desc=\"missing\"/></wap-provisioningdoc>", 1, 0), "bad", data));
        assertFalse(EmdkUtils.processResults(new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "busy", 1, 0), "bad", data));
        String dependency = "<wap-provisioningdoc><characteristic-error type=\"AccessMgr\" desc=\"Failed to connect dependency services\"/></wap-provisioningdoc>";
        assertFalse(EmdkUtils.processResults(new EMDKResults(EMDKResults.STATUS_CODE.CHECK_XML, dependency, 1, 0), "no data", null));
        try {
            EmdkUtils.processResults(new EMDKResults(EMDKResults.STATUS_CODE.CHECK_XML, dependency, 1, 0), "with data", data);
            fail();
        } catch (RuntimeException e) {
            assertEquals("request", e.getMessage());
        }
    }

    @Test
    public void parseXmlFailsOnEveryErrorElement() throws Exception {
        // parseXML is true only for well-formed status XML with no error element. A parm-error, a
        // characteristic-error or an unclosed element each give false, not an exception.
        assertTrue(EmdkUtils.parseXML(parser("<wap-provisioningdoc><characteristic type=\"Clock\"><parm name=\"a\" value=\"b\"/></characteristic></wap-provisioningdoc>")));
        assertFalse(EmdkUtils.parseXML(parser("<wap-provisioningdoc><parm-error name=\"a\" desc=\"bad\"/></wap-provisioningdoc>")));
        assertFalse(EmdkUtils.parseXML(parser("<wap-provisioningdoc><characteristic-error type=\"Clock\" desc=\"bad\"/></wap-provisioningdoc>")));
        assertFalse(EmdkUtils.parseXML(parser("<wap-provisioningdoc><unclosed></wap-provisioningdoc>")));
    }

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void emdkSessionsAreOpenedOneAtATime() {
        // While this test holds the session lock, syncCall cannot open a session within its 300 ms
        // and must return a nonzero code. UnLock in finally frees the lock again, so the last call
        // gets a session.
        assertTrue(EmdkCallTemplate.Lock(100));
        try {
            assertNotEquals(0, EmdkUtils.syncCall(clockProfile(), context, 300));
        } finally {
            EmdkCallTemplate.UnLock();
        }
        assertEquals(0, EmdkUtils.syncCall(clockProfile(), context, 5000));
    }
}
