/*
 * Parses an XML list of CultureCode elements into the shared CMAP_Application.languages list,
 * saves it through Preferences and then re-resolves the current language against it. All work
 * happens in the constructor: parse, fill the list in _GetData and addLanguage, then
 * StoreLanguageList, which calls the static _UpdateLN. _UpdateLN is public, so other code can also
 * re-select a language by CCO_ID from the stored list. Any exception or OutOfMemoryError is only
 * logged, leaving the list in whatever state it had reached.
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
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Languages_Parser{

    //VARIABLES
    //CONTEXT
    private Context mContext;

    //LANGUAGES
    private static final String CultureCode = "CultureCode";


    //CONSTRUCTEUR
    public Languages_Parser(String in, Context mContext){
        try{
            this.mContext = mContext;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = UtilityClass.StringToInputStream_UTF8(in);
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            // getElementsByTagName matches CultureCode elements at any depth below the root, not
            // only direct children.
            NodeList nodeList = doc.getDocumentElement().getElementsByTagName(CultureCode);
            _GetData(nodeList);
            // Runs only after the list is rebuilt, so both the saved list and the language lookup
            // see the new entries.
            StoreLanguageList();

        }catch (SAXException e){
            Log.e("[Languages Parser]","Error",e);
        } catch (ParserConfigurationException e) {
            Log.e("[Languages Parser]","Error",e);
        }  catch (IOException e) {
            Log.e("[Languages Parser]","Error",e);
        }  catch (OutOfMemoryError e) {
            Log.e("[Languages Parser]","Error",e);
        }  catch(Exception e){
            Log.e("[Languages Parser]","Error",e);
        }
    }

    //STORE LANGUAGE LIST
    private void StoreLanguageList(){
        //PREFERENCES
        Preferences prefs = new Preferences(mContext);
        prefs.setLanguageList();
        // Passes the CCO_ID of the language currently held in CMAP_Application.LN, so the previous
        // choice is looked up again in the freshly parsed list; if it is no longer there, _GetLN
        // falls back to its default key.
        _UpdateLN(mContext,prefs,CMAP_Application.LN.getCCO_ID());
    }

    //GET LANGUAGE KEY (DEFAULTS TO ENGLISH)
    private static LN_Key _GetLN(String cco_id){
        // Default returned when nothing matches; the first entry whose CCO_ID equals cco_id wins
        // and later duplicates are ignored.
        LN_Key ln = new LN_Key("EN","en-gb");
        for(int i=0; i<CMAP_Application.languages.size();i++){
            LN_Key key = CMAP_Application.languages.get(i).getLN_Key();
            if(key.getCCO_ID().equals(cco_id)){
                ln = key;
                break;
            }
        }

        return ln;
    }

    //UPDATE GLOBAL LANGUAGE
    public static void _UpdateLN(Context mContext,Preferences prefs,String cco_id){
        prefs.getLanguageList();
        // With a null or empty list, LN and the stored language are left as they were.
        if(!UtilityClass.IsNullOrEmpty(CMAP_Application.languages)){
            CMAP_Application.LN = _GetLN(cco_id);
            prefs.setLanguage();
            prefs.updateUserLN();
        }
    }

    //GET DATA
    private void _GetData(NodeList nodeList){
        if(CMAP_Application.languages == null){
            CMAP_Application.languages = new ArrayList<Language>();
        }else{
            // Clearing keeps the same list object for any code already holding a reference to it.
            CMAP_Application.languages.clear();
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                addLanguage(element);
            }
        }

        System.gc();
    }

    //ADD LANGUAGE
    private void addLanguage(Element element){
        Language lg = new Language();
        // Missing attributes come back from getAttribute as empty strings, so such entries are
        // still added, with empty fields.
        lg.getLN_Key().setCCO_ID(element.getAttribute("CCO_ID"));
        lg.getLN_Key().setID(element.getAttribute("LAN_ID"));
        lg.getLN_Key().setCCO_FlagIcon(element.getAttribute("CCO_FlagIcon"));
        lg.setLN_Label(element.getAttribute("CCO_Label"));
        CMAP_Application.languages.add(lg);
    }

}
