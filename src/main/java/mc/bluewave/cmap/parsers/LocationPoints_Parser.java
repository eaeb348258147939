/*
 * Parses two kinds of XML reply: a Categories document into CMAP_Application.geoData and an
 * InterestPlaces document into CMAP_Application.locations, each saved through Preferences
 * afterwards. parseAllGeoData and parsePlaces share _ParseRoot, check the root element name and
 * return a status string for the caller to test. While places are read the class acts as an
 * Observable: the map activity passed as context is registered and notified with each Location as
 * soon as it is built, before the whole list is done. A point may also start a marker icon
 * download and, when its coordinates are unusable, an address lookup.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LocationPoints_Parser extends Observable{

    //VARIABLES
    //CONTEXT
    private Context mContext;

    //LOCATION - XML NODES
    private static final String Places = "InterestPlaces";
    private static final String Categories = "Categories";

    //PARSING LOCATIONS DATA
    private Element _ParseRoot(String in) {

        // Stays null on any parse failure, which the callers treat the same as a wrong root
        // element.
        Element root = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = UtilityClass.StringToInputStream_UTF8(in);
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            root = doc.getDocumentElement();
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

        return root;
    }

    //PARSE GEOGRAPHY
    public String parseAllGeoData(Context mContext, String in) {
        this.mContext = mContext;
        // "CONN_KO" covers both unparsable input and a well-formed document whose root is not
        // Categories; only a Categories root, in any letter case, gives "All OK".
        String res = "CONN_KO";
        Element root = _ParseRoot(in);
        if (root != null && (root.getNodeName().equalsIgnoreCase(Categories))) {
            getCategories(root);
            res = "All OK";
        }
        return res;
    }


    //PARSE POI
    public String parsePlaces(Context mContext, String in) {
        this.mContext = mContext;
        String res = "CONN_KO";
        Element root = _ParseRoot(in);
        if (root != null && (root.getNodeName().equalsIgnoreCase(Places))) {
            setLocations(root);
            // The success value is the root name itself, so a caller can tell this reply apart
            // from the category reply.
            res = "InterestPlaces";
        }
        return res;
    }

    //CATEGORIES
    private void getCategories(Element node){
        // Replaced rather than cleared on each call; child elements with no attributes at all are
        // skipped.
        CMAP_Application.geoData = new ArrayList<Categorie>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node itemNode = children.item(i);
            if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) itemNode;
                //is there anything in the XML File for this node?
                if (itemNode.hasAttributes()) {
                    Categorie cat = getCategory(element);
                    CMAP_Application.geoData.add(cat);
                }
            }

        }
        storeCategories();
    }

    //CATEGORY
    private Categorie getCategory(Element element) {
        Categorie cat = new Categorie();
        //  GET THE attr: Id
        if (element.hasAttribute("Id")) cat.setcID(element.getAttribute("Id"));
        //  GET THE attr: Label
        if (element.hasAttribute("Label")) cat.setcName(element.getAttribute("Label"));
        //  GET THE attr: IDParent
        if (element.hasAttribute("IDParent")) cat.setcParentID(element.getAttribute("IDParent"));
        //  IS TAG
        if(element.hasAttribute("IsTag")){
            // The attribute is trimmed before conversion, with false passed as the fallback value.
            cat.setTag(UtilityClass._StringToBoolean(element.getAttribute("IsTag").trim(),false));
        }

        // The selection flag is not read from the XML; it comes from Locations_Helper._IsSelected
        // with the category id, which relies on mContext having been set by parseAllGeoData.
        cat.setSelected(Locations_Helper._IsSelected(mContext,cat.getcID()));
        return cat;
    }

    //STORE CATEGORY INFORMATION
    private void storeCategories(){
        Preferences prefs = new Preferences(mContext);
        if(!CMAP_Application.geoData.isEmpty()){
            prefs.setGeoData();
        }
    }

    //LOCATIONS
    private void setLocations(Element node) {
        try {
            UtilityClass.SystemGC();
            CMAP_Application.locations = new ArrayList<Location>();
            // This cast needs the context given to parsePlaces to be a GoogleMapActivity; any
            // other context throws here, the catch below logs it and locations stays an empty new
            // list. Observable ignores an observer already registered, so repeated calls do not
            // duplicate notifications.
            addObserver((GoogleMapActivity) mContext);
            NodeList children = node.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                Node itemNode = children.item(i);
                if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) itemNode;
                    //is there anything in the XML File for this node?
                    if (itemNode.hasAttributes()) {
                        //  GET THE ATTRIBUTE
                        String id = element.getAttribute("Id");
                        // Elements without an Id are dropped; an empty Label becomes "POI".
                        if(!UtilityClass.IsNullOrEmpty(id)){
                            String label = element.getAttribute("Label");
                            if(UtilityClass.IsNullOrEmpty(label)){
                                label="POI";
                            }

                            //LOAD ADDRESS
                            String Address = element.getAttribute("Address");
                            Location loc= new Location(id,getPosition(element,Address));
                            loc.setmName(label);
                            loc.setmAdress(Address);

                            //LOAD POINT DETAILS
                            SetPointDetails(element,loc);

                            CMAP_Application.locations.add(loc);
                            // setChanged must come first or Observable sends nothing; each
                            // location is delivered on its own, before the list is saved.
                            setChanged();
                            notifyObservers(loc);
                        }

                    }
                }

            }
            // Reached only when the whole loop completes; an exception partway leaves a partial
            // list in memory but unsaved.
            StoreLocation();
        } catch (Exception e) {
            Log.e("[POI Parser]", "Error", e);
        }
    }


    //POSITION (FALLS BACK TO THE ADDRESS)
    private LatLng getPosition(Element element, String Address){
        LatLng position;
        String latitute = element.getAttribute("Latitude").trim();
        String longitude = element.getAttribute("Longitude").trim();
        try{
            // A missing or non-numeric coordinate makes Double.valueOf throw, and the position is
            // taken from the Address text instead; for example Latitude="" with an Address set
            // goes to Locations_Helper.AddressToLatLng.
            position = new LatLng(Double.valueOf(latitute), Double.valueOf(longitude));
        }catch(Exception e){
            position = Locations_Helper.AddressToLatLng(mContext, Address);
        }

        return position;
    }

    //STORE LOCATION
    private void StoreLocation(){
        if(!CMAP_Application.locations.isEmpty()){
            Preferences prefs = new Preferences(mContext);
            prefs.setLocations();
        }
    }

    //POINT DETAILS
    private void SetPointDetails(Element element, Location loc){
        //GET THE ATTR: DESCRIPTION
        loc.setmDescription(element.getAttribute("Description"));
        //GET THE ATTR: PHONE
        loc.setmPhone(element.getAttribute("PhoneNumber"));
        //GET THE ATTR: MOBILE
        loc.setmMobilePhone(element.getAttribute("MobileNumber"));
        //GET THE ATTR: FAX
        loc.setmFax(element.getAttribute("FaxNumber"));

        //EMAIL
        setLocationEmail(element,loc);
        //GET THE ATTR: COUNTRY
        loc.setmCountry(element.getAttribute("Country"));
        //GET THE ATTR: CITY
        loc.setmCity(element.getAttribute("City"));
        //GET THE ATTR: ZIPCODE
        loc.setmZipCode(element.getAttribute("ZipCode"));

        //GET THE ATTR: WEBSITE
        loc.setmURL_Site(element.getAttribute("Website"));

        //MARKER
        String ImageId = element.getAttribute("ImageId");
        // ImageId values "" and "0" mean no custom marker; any other value is stored on the
        // location and its icon is fetched.
        if(!ImageId.equals("") && !ImageId.equals("0")){loc.setmMarker_Id(ImageId); setLocationMarker(ImageId);}
    }

    //GET EMAIL
    private void setLocationEmail(Element element, Location loc){
        //EMAIL OBJECT
        String[] to = {element.getAttribute("Email")};
        Email email = new Email(to);
        //CC
        String[] ccs = {""};
        // Cc and Bcc each hold one empty string rather than being empty arrays.
        email.setmCc(ccs);
        //BCC
        String[] bCcs = {""};
        email.setmBcc(bCcs);
        // EmailSubject and EmailBody pass through UtilityClass._DecodeBase64 before storage, while
        // the address itself is used as read.
        email.setmSubject(UtilityClass._DecodeBase64(element.getAttribute("EmailSubject")));
        email.setmBody(UtilityClass._DecodeBase64(element.getAttribute("EmailBody")));

        loc.setmEmail(email);
    }

    //LOCATION MARKERS
    private void setLocationMarker(String iconID) {
        try {
            if (!iconID.equals("")) {
                // The base is concatenated as is with no separator added, so for ImageId 12 the
                // request is LOCATIONS_BASE_URL followed by "cmd=getimage&IMAG_ID=12". Any
                // exception from the download is swallowed, so one bad icon does not stop parsing.
                String iconURL = CMAP_Application.LOCATIONS_BASE_URL + "cmd=getimage&IMAG_ID=" + iconID;//  ATTR: URL
                RemoteUtilityClass.SaveIcon(mContext, iconURL, iconID, false);
            }
        } catch (Exception e) {}
    }


}
