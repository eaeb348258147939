/*
 * Loads localized UI strings from an XML reply into Preferences under the language currently
 * stored there. The constructor reads the language id first, then hands the children of every
 * Strings element to setApplication_Labels, which saves each child's text under its _locID
 * attribute. setLN_Loaded is called only after all strings are saved; any exception or
 * OutOfMemoryError skips it and is only logged.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mc.bluewave.cmap.dal.Preferences;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Messages_Parser {

    Preferences prefs;
    String LN;

    public Messages_Parser(String in, Context mContext){
        try{
            prefs = new Preferences(mContext);
            // Read before parsing, so every message in this reply is stored under this one
            // language id whatever the XML contains.
            LN = prefs.getLanguage().getID();
            Log.v("[Messages Parser]", " "+LN);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(in.getBytes("UTF-8"));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("Strings");
            //STRINGS
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element language = (Element) node;
                    NodeList languageList = language.getChildNodes();
                    setApplication_Labels(languageList);
                }
            }
            prefs.setLN_Loaded();
        }catch (SAXException e){
            Log.e("SAX XML", "sax parse error", e);
        } catch (ParserConfigurationException e) {
            Log.e("SAX XML", "sax parse error",e);
        }  catch (IOException e) {
            Log.e("SAX XML", "sax parse error",e);
        }  catch (OutOfMemoryError e) {
            Log.e("SAX XML", "sax parse error",e);
        }  catch(Exception e){
            Log.e("SAX XML", "sax parse error",e);
        }

    }

        //LOAD MESSAGES
    private void setApplication_Labels(NodeList nodeList) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element message = (Element) node;
                String key = message.getAttribute("_locID");
                // getTextContent also includes the text of nested elements; an element without
                // _locID is stored under an empty key.
                String value = message.getTextContent();
                prefs.setMessage(LN,key,value);
            }
        }
    }

}
