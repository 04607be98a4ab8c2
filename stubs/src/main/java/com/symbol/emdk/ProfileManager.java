// Stand-in for the device SDK (EMDK): the MX profile engine. It records and logs every profile it
// is given and answers with MX's status XML: a characteristic-error for XML that does not parse or
// a characteristic without a type, a parm-error for a parm without a name and for an install whose
// APK does not exist. It changes nothing on the host.
package com.symbol.emdk;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class ProfileManager extends EMDKBase {
    private static final String TAG = "MXStandIn";
    private static final List<String> PROCESSED = new ArrayList<>();

    public enum PROFILE_FLAG { SET, GET, RESET }

    private int pending;

    protected ProfileManager(Context context) {
    }

    /** Every profile XML given to any ProfileManager, oldest first. */
    public static List<String> getProcessedProfiles() {
        synchronized (PROCESSED) {
            return new ArrayList<>(PROCESSED);
        }
    }

    public synchronized boolean isPreviousRequestPending() {
        return pending > 0;
    }

    public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
        // EMDK treats a null extraData as a request to apply the named profile from the app's
        // EMDKConfig.xml. This stub reads no such file: without XML it returns FAILURE and leaves
        // extendedStatusCode at NONE.
        if (extraData == null || extraData.length == 0) {
            return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "Profile " + profileName + " not found", 0, 0);
        }
        synchronized (this) {
            pending++;
        }
        try {
            String xml = extraData[0];
            synchronized (PROCESSED) {
                PROCESSED.add(xml);
            }
            Log.i(TAG, flag + " " + profileName + ": " + xml);
            StringBuilder errors = new StringBuilder();
            int total = 0;
            int failed = 0;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
                NodeList features = doc.getDocumentElement().getChildNodes();
                for (int i = 0; i < features.getLength(); i++) {
                    if (features.item(i) instanceof Element && "characteristic".equals(features.item(i).getNodeName())) {
                        total++;
                        int before = errors.length();
                        check((Element) features.item(i), errors);
                        if (errors.length() != before) {
                            failed++;
                        }
                    }
                }
            } catch (Exception e) {
                total = 1;
                failed = 1;
                errors.append(error("characteristic-error", "type", "Profile", e.getMessage()));
            }
            String status = "<wap-provisioningdoc>" + errors + "</wap-provisioningdoc>";
            if (errors.length() > 0) {
                Log.w(TAG, profileName + " failed: " + status);
            }
            return new EMDKResults(EMDKResults.STATUS_CODE.CHECK_XML, status, total, total - failed);
        } finally {
            synchronized (this) {
                pending--;
            }
        }
    }

    private static void check(Element characteristic, StringBuilder errors) {
        String type = characteristic.getAttribute("type");
        if (type.isEmpty()) {
            errors.append(error("characteristic-error", "type", "", "characteristic without a type"));
            return;
        }
        String action = null;
        String apk = null;
        NodeList children = characteristic.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            Element element = (Element) child;
            if ("characteristic".equals(element.getNodeName())) {
                check(element, errors);
            } else if ("parm".equals(element.getNodeName())) {
                String name = element.getAttribute("name");
                if (name.isEmpty()) {
                    errors.append(error("parm-error", "name", "", "parm without a name in " + type));
                } else if ("Action".equals(name)) {
                    action = element.getAttribute("value");
                } else if ("APK".equals(name)) {
                    apk = element.getAttribute("value");
                }
            }
        }
        if ("AppMgr".equals(type) && ("Install".equals(action) || "Upgrade".equals(action))
                && (apk == null || !new File(apk).isFile())) {
            errors.append(error("parm-error", "name", "APK", "File not found: " + apk));
        }
    }

    private static String error(String element, String attribute, String value, String desc) {
        return "<" + element + " " + attribute + "=\"" + escape(value) + "\" desc=\"" + escape(desc) + "\"/>";
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
