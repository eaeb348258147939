/*
 * Reads a settings XML reply whose root children are lists (currency, volume unit, distance unit,
 * object format) into a fresh SettingList in CMAP_Application.settings, then saves it through
 * Preferences. The constructor resets the settings object, walks the root's child elements with
 * setPreferencesList, and setPreferenceList turns each one into a string list and routes it by
 * element name. Errors are only logged; because settings is reset before the walk, a failure
 * partway leaves a partly filled object that is not saved.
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
import mc.bluewave.cmap.models.SettingList;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Preferences_Parser {

    //VARIABLES
    //CONTEXT
    private Context mContext;

    //CONSTRUCTEUR
    public Preferences_Parser(String in, Context mContext) {
        try {
            this.mContext = mContext;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputStream is = UtilityClass.StringToInputStream_UTF8(in);
            Document doc = db.parse(is);

            doc.getDocumentElement().normalize();
            Element rootElement = doc.getDocumentElement();
            NodeList nodeList = rootElement.getChildNodes();

            // A new SettingList on each parse means lists absent from this reply are not carried
            // over from earlier ones.
            CMAP_Application.settings = new SettingList();
            setPreferencesList(nodeList);
            storeSettingList();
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

    //STORE LIST
    private void storeSettingList() {
        //PREFERENCES
        Preferences prefs = new Preferences(mContext);
        // Called only when every list has been routed, so the saved settings match the whole
        // reply.
        prefs.setSettingList();
    }

    //SET PREFERENCE LIST
    private void setPreferenceList(Element reference) {
        NodeList nodeList = reference.getChildNodes();
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String value = element.getTextContent();
                // Text content takes precedence; the Format attribute is used only when the text
                // is empty, and an element with neither adds nothing. For example an empty element
                // with Format="dd/MM/yyyy" adds "dd/MM/yyyy".
                if (!"".equals(value)) {
                    list.add(value);
                } else if (!"".equals(element.getAttribute("Format"))) {
                    list.add(element.getAttribute("Format"));
                }
            }
        }

        // Names are compared ignoring case; a list under any other element name is built and then
        // discarded. ObjectFormatListData feeds the date format list.
        if(reference.getNodeName().equalsIgnoreCase("CurrencyListData")) CMAP_Application.settings.setCurrencyList(list);
        if(reference.getNodeName().equalsIgnoreCase("VolumeUnitListData")) CMAP_Application.settings.setVolumeUnitList(list);
        if(reference.getNodeName().equalsIgnoreCase("DistanceUnitListData")) CMAP_Application.settings.setDistanceUnitList(list);
        if(reference.getNodeName().equalsIgnoreCase("ObjectFormatListData")) CMAP_Application.settings.setDateFormatList(list);

        System.gc();
    }

    //PREFERENCES
    private void setPreferencesList(NodeList nodeList) {

        // Only element children are routed; whitespace text between the lists is skipped by the
        // type check.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                setPreferenceList(element);
            }
        }
    }

}
