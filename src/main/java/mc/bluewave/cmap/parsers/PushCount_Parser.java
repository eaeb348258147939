/*
 * Reads a notification count from an XML reply and refreshes the notification badge on the home
 * screen. The constructor stores the integer text of each Result element in
 * CMAP_Application.Notif_Count, then calls setNotificationsCount, which posts the view update to
 * the UI thread of CMAP_Application.Home_Context. Parse and number errors are only logged and skip
 * the UI update.
 */
package mc.bluewave.cmap.parsers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PushCount_Parser {

    //VARIABLES
    //XML PARSER
    private static final String Result = "Result";

    //CONSTRUCTEUR
    public PushCount_Parser(Context mContext,String in){
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = UtilityClass.StringToInputStream_UTF8(in);
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getDocumentElement().getElementsByTagName(Result);
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) nNode;
                    String res_txt = element.getTextContent();
                    // With several Result elements the last one wins; text such as "abc" makes
                    // parseInt throw and jumps to the catch, so the badge is not refreshed even if
                    // an earlier Result already changed the count.
                    CMAP_Application.Notif_Count = Integer.parseInt(res_txt);
                }
            }

            // Runs even when no Result element exists, redrawing the badge with the previous
            // count.
            setNotificationsCount();

        }catch (SAXException e){
            Log.e("SAX XML","sax parse error",e);
        } catch (ParserConfigurationException e) {
            Log.e("SAX XML","sax parse error",e);
        }  catch (IOException e) {
            Log.e("SAX XML","sax parse error",e);
        }  catch (OutOfMemoryError e) {
            Log.e("SAX XML","sax parse error",e);
        }  catch(Exception e){
            Log.e("SAX XML","sax parse error",e);
        }

    }

    //SET NOTIFICATIONS COUNT
    private void setNotificationsCount(){
        //UI THREAD
        if(CMAP_Application.Home_Context != null){
            ((Activity)CMAP_Application.Home_Context).runOnUiThread(new Runnable() {
                // Posted through runOnUiThread because views may only be touched on the UI thread,
                // and this constructor gives no guarantee of running there.
                @Override
                public void run() {
                    try{
                        TextView title_notifs = (TextView) ((Activity) CMAP_Application.Home_Context).findViewById(R.id.title_notif);
                        // The badge is redrawn only when the view exists in the current layout and
                        // is shown; exceptions from the styling call are swallowed.
                        if(title_notifs != null && title_notifs.isShown())
                            StyleUtilityClass._SetNotificationsBT(CMAP_Application.Home_Context,title_notifs,true);
                    }catch(Exception ex){}
                }
            });
        }
    }
}
