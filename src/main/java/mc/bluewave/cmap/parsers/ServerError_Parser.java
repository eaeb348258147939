/*
 * Parses a server error XML reply and shows it to the user. The constructor does all the work: it
 * parses Code, Source, Description and Title text into fields, then builds the description and
 * source strings. If the description is non-empty, it posts an ErrorDialog to the UI thread. When
 * any failure is caught, the description becomes "CONN_KO", and callers can read it back through
 * getERROR_DESC.
 */
package mc.bluewave.cmap.parsers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Splash;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.ErrorDialog;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerError_Parser {
	/**
	 * These hold the values the dialog shows. XML_ERROR keeps the raw reply, which is passed on to
	 * ErrorDialog.
	 */
	private String XML_ERROR = "", ERROR_TITLE = "", ERROR_DESC = "", ERROR_SRC = "";
	/**
	 * The handler fills these fields while parsing. Later they are turned into ERROR_DESC and
	 * ERROR_SRC.
	 */
	private String code = "", source = "", desc = "";
	private Context context;

	/**
	 * context is cast to Activity when the dialog is shown. A ClassCastException there is caught
	 * below, and the description is set to "CONN_KO".
	 */
	public ServerError_Parser(Context context, String in)
	{
		try {
			this.context = context;
			XML_ERROR = in;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Elements are matched on localName, which needs namespace processing (Android's default).
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();

			/* Never resolve external entities */
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			/* Create a new ContentHandler and apply it to the XML-Reader*/
			ErrorHandler dataHandler = new ErrorHandler();
			xr.setContentHandler(dataHandler);

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			xr.parse(new InputSource(is));

			// These must run after parse, because they read code, source and desc, which the
			// handler fills.
			setErrorDsc();
			setErrorSrc();
			if (!getERROR_DESC().equalsIgnoreCase(""))_ShowError();
			
		} catch (ParserConfigurationException pce) {
			Log.e("SAX XML", "sax parse error", pce);
			ERROR_DESC = "CONN_KO";
		} catch (SAXException se) {
			Log.e("SAX XML", "sax error", se);
			ERROR_DESC = "CONN_KO";
		}catch(Exception e){
			Log.e("SAX XML", "sax parse io error", e);
			ERROR_DESC = "CONN_KO";
		}catch(OutOfMemoryError e){
			Log.e("SAX XML", "sax parse io error", e);
			ERROR_DESC = "CONN_KO";
		}
	}

	private void _ShowError() {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					CMAP_Application.error_dialog = new ErrorDialog(context, XML_ERROR, getERROR_TITLE(), getERROR_DESC(), getERROR_SRC());
					// The dialog is still created and stored for login and splash screens, but it
					// is not shown there.
					if(!(context instanceof UserAccount_Activity) && !(context instanceof Splash) && CMAP_Application.error_dialog != null)
						CMAP_Application.error_dialog.show();
				}catch(Exception e){
					// If building the dialog fails, the description is shown as a toast instead.
					UtilityClass.show_Toast(context.getApplicationContext(), getERROR_DESC());
				}
			}
		});
	}

	/**
	 * With code "E1" and a non-empty desc, the result is "Code: E1\nSource: " followed by the
	 * source text. With only a code, the result is "Code: E1".
	 */
	private void setErrorSrc(){
		String res = "";

		if(!code.equalsIgnoreCase("")&&!desc.equalsIgnoreCase(""))
			res = "Code: "+code+"\nSource: "+source;
		else if(!code.equalsIgnoreCase(""))
			res = "Code: "+code;
		else if(!desc.equalsIgnoreCase(""))
			res = "Source: "+source;

		setERROR_SRC(res);
	}

	private void setErrorDsc(){
		String res = "";

		if(!desc.equalsIgnoreCase(""))
			res = (desc);

		setERROR_DESC(res);
	}

	public void setERROR_TITLE(String eRROR_TITLE) {
		ERROR_TITLE = eRROR_TITLE;
	}

	/**
	 * Reading an empty title fills in the localized error title, except for UserAccount_Activity.
	 * After that, the title stays filled.
	 */
	public String getERROR_TITLE() {
		if(ERROR_TITLE.equals("")){
			if(!(this.context instanceof UserAccount_Activity))
				ERROR_TITLE = UtilityClass.getLabelByUserLanguageName(this.context, "L_Error_Title_Text");
		}

		return ERROR_TITLE;
	}

	public void setERROR_DESC(String eRROR_DESC) {
		ERROR_DESC = eRROR_DESC;
	}

	public String getERROR_DESC() {
		return ERROR_DESC;
	}

	public void setERROR_SRC(String eRROR_SRC) {
		ERROR_SRC = eRROR_SRC;
	}

	public String getERROR_SRC() {
		return ERROR_SRC;
	}


	class ErrorHandler extends DefaultHandler {
		/**
		 * Flags that track which element's text is being read. Each is set when its start tag
		 * opens and cleared when its end tag closes.
		 */
		private boolean inCode;
		private boolean inDesc;
		private boolean inScr;
		private boolean inTitle;

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
		{
			if (localName.equals("Code"))
				inCode = true;
			else if (localName.equals("Source"))
				inScr = true;
			else if (localName.equals("Description"))
				inDesc = true;
			else if (localName.equals("Title"))
				inTitle = true;
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			if (localName.equals("Code"))
				inCode = false;
			else if (localName.equals("Source"))
				inScr = false;
			else if (localName.equals("Description"))
				inDesc = false;
			else if (localName.equals("Title"))
				inTitle = false;
		}

		@Override
		public void characters(char[] ch, int start, int length) {		
			// Source, description and title gather every chunk (SAX splits text at entities); the code
			// keeps the last one, trimmed.
			String chars = new String(ch, start, length);
			// Only the first set flag is checked, so in nested elements Code wins over Source,
			// Source over Description, and Description over Title.
			if (inCode){
				code = chars.trim();
			}else if(inScr){
				source += chars;
			}else if(inDesc){
				desc += chars;
			}else if(inTitle){
				// Title text goes through the setter, appending to any title already set.
				setERROR_TITLE(ERROR_TITLE + chars);
			}
		}
	}


}
