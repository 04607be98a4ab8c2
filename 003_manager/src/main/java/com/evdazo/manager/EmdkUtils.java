/*
 * Builds EMDK profile XML from nested objects, parses such XML back into those objects, and turns
 * the results EMDK returns into a boolean. An EmdkProfile holds an ordered list of Characteristic
 * objects, and each of those holds KeyVal parm pairs and nested Characteristics; the profile's
 * toString joins their toString output into one XML document. The syncCall overloads hand a
 * profile and a timeout to EmdkCallTemplate, and getEmdkAsync waits up to 60 seconds for the
 * EmdkCallTemplate lock before opening EMDK. processResults reads an EMDKResults and, for
 * CHECK_XML results, uses parseXML to scan the status XML for error elements.
 */
package com.evdazo.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmdkUtils {

    private final static String TAG = "InjectionBridge-emdkutils";

    /**
     * Single-element array holding a KeyMappingMgr characteristic for the RECENT key with
     * BaseBehavior 2 and BaseKeyCode 3. It has the String[] shape that processResults takes as its
     * data argument.
     */
    public static String[] remapData = {
            "<characteristic type=\"KeyMappingMgr\">\n" +
            "      <parm name=\"emdk_name\" value=\"RemapRecent\"/>\n" +
            "      <parm name=\"Action\" value=\"1\"/>\n" +
            "      <characteristic type=\"KeyMapping\">\n" +
            "        <parm name=\"KeyIdentifier\" value=\"RECENT\"/>\n" +
            "        <characteristic type=\"BaseTable\">\n" +
            "          <parm name=\"BaseBehavior\" value=\"2\"/>\n" +
            "          <parm name=\"BaseKeyCode\" value=\"3\"/>\n" +
            "        </characteristic>\n" +
            "      </characteristic>\n" +
            "    </characteristic>\n" +
            "  </characteristic>"
    };

    /**
     * Same shape as remapData, named UndoRemapRecent, with BaseBehavior 7 and no BaseKeyCode parm.
     */
    public static String[] undoRemapData = {
            "<characteristic type=\"KeyMappingMgr\">\n" +
            "      <parm name=\"emdk_name\" value=\"UndoRemapRecent\"/>\n" +
            "      <parm name=\"Action\" value=\"1\"/>\n" +
            "      <characteristic type=\"KeyMapping\">\n" +
            "        <parm name=\"KeyIdentifier\" value=\"RECENT\"/>\n" +
            "        <characteristic type=\"BaseTable\">\n" +
            "          <parm name=\"BaseBehavior\" value=\"7\"/>\n" +
            "        </characteristic>\n" +
            "      </characteristic>\n" +
            "    </characteristic>\n" +
            "  </characteristic>"
    };


    /**
     * Uses the profile's own timeout, which is 60000 ms unless withTimeoutMs changed it.
     */
    public static int syncCall(EmdkProfile profile, Context context) {
        return syncCall(profile, context, profile.getTimeoutMs());
    }

    /**
     * Passes a null ProfileManager to the four-argument form.
     */
    public static int syncCall(EmdkProfile profile, Context context, long timeout) {
        return syncCall(profile, context, timeout, null);
    }

    /**
     * Opens EMDK for the listener once no other EMDK session is open; the listener gives the
     * session back with EmdkCallTemplate.UnLock.
     */
    public static void getEmdkAsync(EMDKManager.EMDKListener listener) {
        // A false result from Lock only logs a warning. EMDK is still opened, and the UnLock calls
        // below still run on the failure paths.
        if (!EmdkCallTemplate.Lock(60000)) {
            Log.w(TAG, "EMDK session lock not free after 60 s, opening anyway");
        }
        Context application;
        try {
            // the application of this process, as the platform holds it
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "No application to open EMDK for", e);
            // Gives the lock back here because no listener will receive a session that could
            // release it.
            EmdkCallTemplate.UnLock();
            return;
        }
        EMDKResults results = EMDKManager.getEMDKManager(application, listener);
        // On success the lock stays held, and the listener is expected to call
        // EmdkCallTemplate.UnLock when it is done.
        if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            Log.e(TAG, "Cannot open EMDK: " + results.getStatusString());
            EmdkCallTemplate.UnLock();
        }
    }

    public static int syncCall(EmdkProfile profile, Context context, long timeout, ProfileManager manager){
        // Builds a fresh EmdkCallTemplate for each call and returns whatever int its execute
        // method produces.
        return new EmdkCallTemplate(profile).execute(context,timeout, 0, manager);
    }

    /**
     * Mutable builder for one profile. Characteristics are kept in insertion order, and that order
     * is the order in which they appear in the generated XML.
     */
    public static class EmdkProfile {
        final String profileName;
        final String targetSystemVersion;
        final String date;
        List<Characteristic> characteristics = new ArrayList<>();
        /**
         * Default of 60000 ms is 60 seconds. syncCall(profile, context) reads this value; the
         * forms that take a timeout argument do not.
         */
        private long timeoutMs = 60000;

        /**
         * The varargs characteristics are appended in the order given, so a call with none leaves
         * an empty list.
         */
        public EmdkProfile(String profileName, String targetSystemVersion, Characteristic... characteristics) {
            this.profileName = profileName;
            this.targetSystemVersion = targetSystemVersion;
            for (Characteristic characteristic : characteristics) {
                this.characteristics.add(characteristic);
            }
            // Records the construction time as text in the default time zone; toString does not
            // write it into the XML.
            this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }

        public String getProfileName() {
            return profileName;
        }

        /**
         * The profile name goes through htmlEncode, so a name like a"b is written as a&quot;b. A
         * null name becomes the literal text null by way of String.valueOf. targetSystemVersion is
         * not written.
         */
        @Override
        public String toString() {


            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            sb.append("<characteristic type=\"Profile\"><parm name=\"ProfileName\" value=\"").append(TextUtils.htmlEncode(String.valueOf(profileName))).append("\"/>");
            for (Characteristic characteristic : characteristics) {
                sb.append(characteristic.toString());
            }
            sb.append("</characteristic>");

            return sb.toString();
        }


        /**
         * Round-trips toString through a DOM parser. If the parse throws a SAXException or
         * IOException, the error is logged and null is returned.
         */
        public Document toDocument() {
            String setting = toString();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder docBuilder = null;
            try {
                docBuilder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "Xml error", e);
            }
            Document doc = null;
            try {
                doc = docBuilder.parse(new InputSource(new StringReader(setting)));
            } catch (SAXException e) {
                Log.e(TAG, "Xml error", e);
            } catch (IOException e) {
                Log.e(TAG, "Xml error", e);
            }
            return doc;
        }


        /**
         * Starts a profile with no characteristics, meant for chaining withCaracteristic and
         * withTimeoutMs.
         */
        public static EmdkProfile withNameAndTargetVersion(String profileName, String targetSystemVersion) {
            return new EmdkProfile(profileName, targetSystemVersion);
        }

        /**
         * Mutates this profile and returns it, so calls can be chained.
         */
        public EmdkProfile withCaracteristic(Characteristic characteristic) {
            this.characteristics.add(characteristic);

            return this;
        }
        public EmdkProfile withTimeoutMs(long timeout) {
            this.timeoutMs = timeout;

            return this;
        }

        /**
         * Wraps the XML in a one-element array, the form processResults takes as data.
         */
        public String[] getData() {
            return new String[]{toString()};
        }

        public long getTimeoutMs() {
            return timeoutMs;
        }

        /**
         * getElementsByTagName returns every characteristic at any depth in document order, so the
         * first one whose type is Profile and which has child nodes wins. The ProfileName comes
         * from the first matching direct-child parm, and only direct-child characteristics are
         * kept. Other parms are dropped, and the target version is null. Any exception, or no
         * matching element, gives null.
         */
        public static EmdkProfile fromXml(String xml) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                String profileName = null;
                Document doc = documentBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
                NodeList rootNodes = doc.getElementsByTagName("characteristic");
                for (int i = 0; i < rootNodes.getLength(); i++) {
                    Node node = rootNodes.item(i);
                    if (node.getAttributes().getNamedItem("type") != null && "Profile".equals(node.getAttributes().getNamedItem("type").getNodeValue())){
                        NodeList nodeList = node.getChildNodes();
                        // A Profile element with no child nodes is skipped, and the search moves
                        // on to the next characteristic.
                        if (nodeList != null && nodeList.getLength()>0){
                            for (int j=0;j< nodeList.getLength();j++){
                                // Any parm without a name attribute makes getNamedItem return
                                // null, and the resulting exception falls through to the catch, so
                                // the method returns null.
                                if (nodeList.item(j).getNodeName().equals("parm") && "ProfileName".equals(nodeList.item(j).getAttributes().getNamedItem("name").getNodeValue())){
                                    profileName = nodeList.item(j).getAttributes().getNamedItem("value").getNodeValue();
                                    break;
                                }
                            }
                            // With no ProfileName parm, the name becomes "profile." followed by
                            // the current epoch milliseconds.
                            EmdkProfile result = EmdkProfile.withNameAndTargetVersion(profileName!=null?profileName:"profile."+System.currentTimeMillis(), null);
                            for (int j=0;j< nodeList.getLength();j++){
                                if (nodeList.item(j).getNodeName().equals("characteristic")){
                                    result.withCaracteristic(parseCharacteristic(nodeList.item(j)));
                                }
                            }

                            return result;
                            }
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "Fail to parse profile",e);
            }

            return null;
        }

        /**
         * Recurses depth-first and keeps the source order of parms and child characteristics.
         * Whitespace text nodes have the name #text and are skipped. The type attribute is
         * required, and version is optional.
         */
        private static Characteristic parseCharacteristic(Node node){

            Characteristic result = Characteristic.ofTypeAndVersion(node.getAttributes().getNamedItem("type").getNodeValue(),node.getAttributes().getNamedItem("version")!=null?node.getAttributes().getNamedItem("version").getNodeValue():null);

            NodeList nodeList = node.getChildNodes();

            for (int k = 0;k< nodeList.getLength();k++){
                if (nodeList.item(k).getNodeName().equals("characteristic")){
                    result.withCharacteristic(parseCharacteristic(nodeList.item(k)));
                }else if (nodeList.item(k).getNodeName().equals("parm")){
                    result.withParms(nodeList.item(k).getAttributes().getNamedItem("name").getNodeValue(),nodeList.item(k).getAttributes().getNamedItem("value").getNodeValue());
                }
            }

            return result;
        }
    }

    /**
     * Immutable name/value pair that Characteristic.toString writes as one parm element.
     */
    public static class KeyVal {
        final String key;
        final String val;

        public KeyVal(String key, String val) {
            this.key = key;
            this.val = val;
        }
        public String getKey() {
            return key;
        }

        public String getVal() {
            return val;
        }

    }

    /**
     * One characteristic element. Its elements list mixes KeyVal and Characteristic entries, and
     * toString emits them in insertion order. version is stored but never written.
     */
    public static class Characteristic {
        final String type;
        final String version;
        List<Object> elements = new ArrayList<>();

        public Characteristic(String type, String version, KeyVal... elements) {
            this.type = type;
            this.version = version;
            for (KeyVal element : elements) {
                this.elements.add(element);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            // The type is inserted without encoding. Parm names and values below go through
            // htmlEncode, with null written as the text null.
            sb.append("<characteristic type=\"" + type + "\">");
            for (Object element : elements) {
                if (element instanceof KeyVal) {
                    sb.append("<parm name=\"").append(TextUtils.htmlEncode(String.valueOf(((KeyVal) element).key))).append("\" value=\"").append(TextUtils.htmlEncode(String.valueOf(((KeyVal) element).val))).append("\"/>");
                } else if (element instanceof Characteristic) {
                    sb.append(element.toString());
                }
            }
            sb.append("</characteristic>");

            return sb.toString();
        }


        public static Characteristic ofTypeAndVersion(String type, String version) {
            return new Characteristic(type, version);
        }

        public static Characteristic ofType(String type) {
            return new Characteristic(type, null);
        }

        /**
         * Same as withParms; both add one KeyVal at the end.
         */
        public Characteristic withParm(String key, String val) {
            return withParms(key, val);
        }

        public Characteristic withParms(String key, String val) {
            elements.add(new KeyVal(key, val));

            return this;
        }

        public Characteristic withCharacteristic(Characteristic characteristic) {
            elements.add(characteristic);

            return this;
        }
    }

    /**
     * SUCCESS returns true, CHECK_XML defers to parseXML on the status XML, and any other code
     * returns false. On a failure, when data is non-empty and the status string contains "Failed
     * to connect dependency services", a RuntimeException carrying data[0] is thrown instead of
     * returning false.
     */
    public static boolean processResults(EMDKResults results, String occurence, String[] data) {
        if (results.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
            Log.v(TAG, "SUCCESS (one feature)" + occurence);
            Log.v(TAG, "\textendedStatusCode:"+results.extendedStatusCode);
            Log.v(TAG, "\tgetExtendedStatusMessage:"+results.getExtendedStatusMessage());
            Log.v(TAG, "\tgetTotalFeaturesCount:"+results.getTotalFeaturesCount());
            Log.v(TAG, "\tgetSuccessFeaturesCount:"+results.getSuccessFeaturesCount());
            return true;
        } else if (results.statusCode == EMDKResults.STATUS_CODE.CHECK_XML) {
            Log.v(TAG, "\textendedStatusCode:"+results.extendedStatusCode);
            Log.v(TAG, "\tgetExtendedStatusMessage:"+results.getExtendedStatusMessage());
            Log.v(TAG, "\tgetTotalFeaturesCount:"+results.getTotalFeaturesCount());
            Log.v(TAG, "\tgetSuccessFeaturesCount:"+results.getSuccessFeaturesCount());
            // With CHECK_XML the status string is the per-feature result XML, and it is this text
            // that parseXML scans for errors.
            String statusXMLResponse = results.getStatusString();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(statusXMLResponse));
                boolean isSuccess = EmdkUtils.parseXML(parser);
                if (isSuccess) {
                    Log.d(TAG, "SUCCESS " + occurence);
                    if (data != null && data.length > 0)
                        Log.v(TAG, "statusXMLResponse :\n\t" + statusXMLResponse);//This is for checking the content of the XML
                    return true;
                } else {
                    Log.w(TAG, "FAILURE " + occurence);
                    // Rereads getStatusString rather than reusing statusXMLResponse, but the check
                    // is the same as in the final branch.
                    if (data != null && data.length > 0 && results.getStatusString() != null && results.getStatusString().indexOf("Failed to connect dependency services")>-1){
                        throw new RuntimeException(data[0]);
                    }

                    return false;
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            // Reached only when setInput throws. parseXML catches its own exceptions, so a parse
            // failure inside it arrives here as false instead.
            return true;
        } else {
            Log.e(TAG, "FAILURE " + occurence + " : " + results.getStatusString());
            if (data != null && data.length > 0 && results.getStatusString() != null && results.getStatusString().indexOf("Failed to connect dependency services")>-1){
                throw new RuntimeException(data[0]);
            }

            return false;
        }

    }

    /**
     * Walks every pull event to END_DOCUMENT without stopping early, so every parm-error and
     * characteristic-error gets logged. For example, a status XML holding one parm-error and one
     * characteristic-error logs both and returns false. Any exception also yields false.
     */
    public static boolean parseXML(XmlPullParser myParser) {
        boolean isSuccess = true;
        try {
            int event;

            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but it is only compared inside the START_TAG
                // case, where it is set.
                String name = myParser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("parm-error")) {
                            isSuccess = false;
                            Log.e(TAG + " sts:", "Failure (parm-error)");
                            Log.e(TAG + " err:", myParser.getAttributeValue(null, "name"));
                            Log.e(TAG + " desc:", myParser.getAttributeValue(null, "desc"));
                        } else if (name.equals("characteristic-error")) {
                            isSuccess = false;
                            Log.e(TAG + " sts:", "Failure (characteristic-error)");
                            Log.e(TAG + " err:", myParser.getAttributeValue(null, "type"));
                            Log.e(TAG + " desc:", myParser.getAttributeValue(null, "desc"));
                        }
                        break;
                }
                event = myParser.next();
            }

        } catch (Exception e) {
            Log.e(TAG, "Fail to parse emdk results",e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Returns false in every case.
     */
    private static boolean supportKeyMapping() {

        return false;
    }
}
