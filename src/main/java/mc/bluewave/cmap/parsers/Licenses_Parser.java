/*
 * Turns an XML document of License elements, each holding child elements that describe
 * environments, into the shared CMAP_Application.licenses list and saves it through Preferences.
 * The constructor works in a fixed order: parse, reset the list, fill it via setLicenses and
 * setEnvironments, then storeLicenses. Failures are only logged; if parsing fails before the
 * reset, the previous list stays in place.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Licenses_Parser {

    private Context context;

    public Licenses_Parser(String in, Context context) {
        try {
            this.context = context;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = UtilityClass.StringToInputStream_UTF8(in);
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("License");
            // The list is replaced on every successful parse, so licenses are never merged across
            // calls.
            CMAP_Application.licenses = new ArrayList<>();
            setLicenses(nodeList);
            storeLicenses();
        } catch (SAXException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (ParserConfigurationException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (IOException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (OutOfMemoryError e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (Exception e) {
            Log.e("SAX XML", "sax parse error", e);
        }
    }

    private void storeLicenses() {
        Preferences prefs = new Preferences(context);
        // A reply with no License elements does not call setLicenses, so the saved copy is
        // untouched by this call.
        if (!CMAP_Application.licenses.isEmpty()) prefs.setLicenses();
    }

    private void setLicenses(NodeList nodeList) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String Label = element.getAttribute("Label");
                CMAP_Application.licenses.add(setEnvironments(element.getChildNodes(), new License(Label)));
            }
        }
    }

    /**
     * Every child element counts as an environment whatever its tag name; whitespace text nodes
     * between tags are skipped by the type check. Returns the License it was given so the caller
     * can add it in one expression.
     */
    private License setEnvironments(NodeList nodeList, License license) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String Label = element.getAttribute("Label");
                // Url is trimmed so surrounding whitespace does not end up in the stored address;
                // Label is kept as is.
                String Url = element.getAttribute("Url").trim();
                license.getEnvironments().add(new Environment(Label, Url));
            }
        }

        return license;
    }
}
