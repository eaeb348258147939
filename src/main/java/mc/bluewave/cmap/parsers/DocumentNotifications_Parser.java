/*
 * Parses a notification XML string with DOM and rebuilds the application-wide document
 * notification list: the shared list is cleared, one DocumentNotification is added per
 * Notification element, the result is persisted through Preferences, and the side menu
 * notifications are refreshed when the menu is built. All work happens in the constructor; a
 * failure anywhere is only logged, and one that occurs before the list is cleared leaves it
 * unchanged.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentNotifications_Parser 
{
	
	// Constructeur
	public DocumentNotifications_Parser(Context cxt, String in) 
	{
		super();
		
		try
		{			
			// Assigned first because _Store and the side menu refresh both use it.
			mContext = cxt;
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// Never resolve external entities
			db.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);
			Document doc = db.parse(is);
			
			doc.getDocumentElement().normalize();
			
			// Cleared before reading so the list holds only this document's entries.
			CMAP_Application.mDocumentNotification = null;
			
			// Notification nodes
			NodeList nList = doc.getDocumentElement().getElementsByTagName(Tag);
	 
			// getElementsByTagName returns Notification elements at any depth under the root, in
			// document order.
			for (int i = 0; i < nList.getLength(); i++) 
			{
				Node nNode = nList.item(i);
		 
				if (nNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					Element eElement = (Element) nNode;					
					addDoc(eElement);				
				}
			}	
			
			// Stored even when empty, so that no earlier counts are read back.
			_Store();

			if(!UtilityClass.IsNullOrEmpty(CMAP_Application.mDocumentNotification))
			{
				// The side menu is refreshed only once it and its widgets exist.
				if(!CMAP_Application.SideMenuReady || 
						CMAP_Application.SideMenu_BT == null ||
						CMAP_Application.mSideMenuWrapper == null )
				{
					return;
				}
				
				SideMenuContentLoader._UpdateSideMenuNotifications(mContext, true);
			}
				
		}
		catch (SAXException sxe) 
		{		
			Log.e("SAX XML", "sax parse error", sxe);
		} 
		catch (ParserConfigurationException pce) 
		{		
			Log.e("SAX XML", "sax parse error", pce);
		} 
		catch (IOException ioe)
		{		
			Log.e("SAX XML", "sax parse error", ioe);		
		}
		catch (OutOfMemoryError oom)
		{
			Log.e("SAX XML", "sax parse error", oom);		
		}
		catch (Exception e) 
		{
			Log.e("SAX XML", "sax parse error", e);
		}
		
	}
	
	/*
	 * Fields	
	 */
	private Context mContext;	
	/**
	 * Element name looked up in the document.
	 */
	private static final String Tag = "Notification";
	
	/*
	 * Ajout document
	 */
	private void addDoc(Element elt)
	{
		try
		{
			String Id =  elt.getAttribute("URLSuffix");
	        // A missing or non-numeric Count throws here (getAttribute returns an empty string for
	        // an absent attribute), so only that element is skipped and logged.
	        int count =  Integer.parseInt(elt.getAttribute("Count"));
	        
	        CMAP_Application.mAddDocumentNotification(new DocumentNotification(Id, count));	   		        
	        
		} 
		catch (Exception e) 
		{
			Log.e("[Docs notif counts]", "Error", e);
		}
	}
	
	/*
	 * Store Notifications
	 */
	private void _Store()
	{
		final Preferences pref = new Preferences(mContext);
		pref._SetNotificationsList();
	}

}
