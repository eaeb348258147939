/*
 * Parses a SQLV criterion XML reply into the shared CMAP_Application.SQLvForm and reports which
 * screen should follow. getCriterion builds a SAX reader, attaches a CriterionHandler and streams
 * the UTF-8 bytes of the reply through it. The handler's constructor replaces SQLvForm with an
 * empty form, so each parse starts from scratch. As elements start, it fills in the step count,
 * the first criterion's fields and its data rows. mExit, which the handler writes while parsing,
 * decides the returned code.
 */
package mc.bluewave.cmap.parsers;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.ApplicationForm;
import mc.bluewave.cmap.models.Criterion;
import mc.bluewave.cmap.tools.UtilityClass;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SQLV criterion parser
 * 
 */

public class SQLVCriterion_Parser {

	/**
	 * Written only when a CriterionList element starts, so a reply without one returns "FORM". It
	 * is not reset between calls.
	 */
	private boolean mExit;
	/**
	 * Midnight time suffix that is stripped from row values.
	 */
	private final String TS="T00:00:00";
			
	public SQLVCriterion_Parser(){
		
	}
	
	/**
	 * Returns "END_REPORT" when CriterionList has no attributes, "FORM" after any other successful
	 * parse, and "CONN_KO" when any Exception or OutOfMemoryError is caught.
	 */
	public String getCriterion(String in)
	{
		try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Never resolve external entities */
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity or DTD resolves to empty text, so nothing is fetched
					// while parsing.
					return new InputSource(new StringReader(""));
				}
			});
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			CriterionHandler dataHandler = new CriterionHandler();
			xr.setContentHandler(dataHandler);

			InputStream is=UtilityClass.StringToInputStream_UTF8(in);
			xr.parse(new InputSource(is));
			
			return (mExit?"END_REPORT":"FORM");		

		} catch (SAXException e) {
			Log.e("SAX XML", "sax parse error", e);
		} catch (ParserConfigurationException e) {
			Log.e("SAX XML", "sax parse error", e);
		} catch (IOException e) {
			Log.e("SAX XML", "sax parse error", e);
		} catch(OutOfMemoryError e){
			Log.e("SAX XML", "sax parse error", e);
		}catch(Exception e){
			Log.e("SAX XML", "sax parse error", e);
		}
		// Reached only through one of the catch blocks above.
		return "CONN_KO";
	}

	class CriterionHandler extends DefaultHandler {

		/**
		 * Set by the first CriterionExecuted start tag. After that, criterion, presentation,
		 * object and row elements are ignored.
		 */
		private boolean CriterionExecuted = false;
		/**
		 * Counts closed Criterion elements, so only content that comes before the first Criterion
		 * closes is stored.
		 */
		private int CriterionCount = 0;

		/**
		 * Creates the parser's output. SQLvForm, its Criterion and the empty data list all exist
		 * before parsing begins, so startElement can use them without null checks.
		 */
		public CriterionHandler() {
			CMAP_Application.SQLvForm=new ApplicationForm();
			CMAP_Application.SQLvForm.setCRITERION(new Criterion());
			CMAP_Application.SQLvForm.getCRITERION().setData(new ArrayList<String>());
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}

		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			if (qName.equalsIgnoreCase("Criterion"))
				CriterionCount++;
		}

		@Override
		public void startElement(String uri, String localName, String qName,Attributes atts) throws SAXException {

			if (qName.equalsIgnoreCase("CriterionList")) {
				if (atts.getLength() > 0){
					mExit = false;
					// If Count is missing, parseInt(null) throws NumberFormatException, and
					// getCriterion returns "CONN_KO".
					CMAP_Application.SQLvForm.setSTEPS_COUNT(Integer.parseInt(atts.getValue("Count")));
				}else{//form are empty
					mExit = true;
				}
				Log.i("[End report]", mExit + "");
			}else if (qName.equalsIgnoreCase("CriterionExecuted"))
				CriterionExecuted = true;
			else if (!CriterionExecuted && CriterionCount == 0) {
				// IDCriterion and Order are parsed as ints, so a missing or non-numeric value
				// aborts the whole parse.
				if (qName.equalsIgnoreCase("Criterion")) {
					CMAP_Application.SQLvForm.getCRITERION().setIDCriterion(
							Integer.parseInt(atts.getValue("IDCriterion")));
					CMAP_Application.SQLvForm.getCRITERION().setLabel(
							atts.getValue("Label"));
					CMAP_Application.SQLvForm.getCRITERION().setComments(
							atts.getValue("Comments"));
					CMAP_Application.SQLvForm.getCRITERION().setOperator(
							atts.getValue("Operator"));
					CMAP_Application.SQLvForm.getCRITERION().setOrder(
							Integer.parseInt(atts.getValue("Order")));
				} else if (qName.equalsIgnoreCase("Presentation")) {
					CMAP_Application.SQLvForm.getCRITERION()
							.setPresentationType(
									Integer.parseInt(atts.getValue("Type")));
				} else if (qName.equalsIgnoreCase("Object")) {
					CMAP_Application.SQLvForm.getCRITERION().setIDObject(
							Integer.parseInt(atts.getValue("IDObject")));
					CMAP_Application.SQLvForm.getCRITERION().setObjectType(
							atts.getValue("Type"));
				} else if (qName.equalsIgnoreCase("row")) {
					// The column attribute is "O" plus the IDObject read earlier; with IDObject 7
					// the value comes from attribute "O7". Rows that come before the Object
					// element, or that lack this attribute, add nothing.
					String data = atts.getValue("O"
							+ CMAP_Application.SQLvForm.getCRITERION()
									.getIDObject());
					if (data != null) {
						ArrayList<String> values = CMAP_Application.SQLvForm
								.getCRITERION().getData();

						// A value ending in the suffix keeps only the text before the first
						// "T00:00:00" in it.
						if (data.endsWith(TS)) {
							data = data.substring(0, data.indexOf(TS));
						}

						values.add(data);
					}
				}
			}

			super.startElement(uri, localName, qName, atts);
		}
	}

}
