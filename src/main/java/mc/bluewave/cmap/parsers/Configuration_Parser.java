/*
 * Parses the configuration XML text into a fresh ApplicationConfig, then makes it the global
 * CMAP_Application.config. Child elements of the root are matched to config fields by reflection.
 * File elements are set aside and downloaded only after the publish key has been compared with the
 * stored one, so a newly published configuration fetches every file again. The upgrade flag and
 * the publish result are both settled before the return code is chosen. That code tells the caller
 * whether to update the app, reload labels or carry on.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the environment's configuration document (MobilityConfig.asp):
 * <pre>
 * &lt;MobilityConfig PublishKey="..."&gt;
 *   &lt;StartMode&gt;launcher&lt;/StartMode&gt;            one element per ApplicationConfig field,
 *   &lt;FontColor&gt;#333333&lt;/FontColor&gt;             named as the field (case ignored); colours
 *   &lt;AnalyticsEnabled&gt;false&lt;/AnalyticsEnabled&gt;  #rrggbb or #aarrggbb, booleans true/false
 *   &lt;File Name="splash.png" Url="files/splash.png"/&gt;  an image saved in the files dir
 * &lt;/MobilityConfig&gt;
 * </pre>
 */
public class Configuration_Parser {

	private static final String ROOT_TAG = "MobilityConfig";
	private static final String FILE_TAG = "File";

	private Context mContext;
	private Preferences prefs;

	public Configuration_Parser() {
	}

	/**
	 * Fills and stores CMAP_Application.config. Returns "_UpdateVersion" when the app is older
	 * than the configured minimum, "LabelList" when the labels must be (re)loaded, "XML_OK"
	 * otherwise, and "CONN_KO" when the document can't be read (the stored config is then kept).
	 */
	public String run(String in, Context context) {
		try {
			mContext = context;
			prefs = new Preferences(context);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = UtilityClass.StringToInputStream_UTF8(in);
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			Element rootElement = doc.getDocumentElement();
			// A well-formed document with another root element is rejected before any global or
			// stored state changes.
			if (!rootElement.getNodeName().equalsIgnoreCase(ROOT_TAG))
				return "CONN_KO";

			// Every field starts from ApplicationConfig's defaults. An element missing from the
			// document therefore leaves the default, not the previous configuration's value.
			ApplicationConfig config = new ApplicationConfig();
			ArrayList<Element> files = new ArrayList<Element>();
			NodeList nodeList = rootElement.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Only element children count; whitespace text and comment nodes between them are
				// skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// File elements are kept for later, because whether they must be fetched again
					// depends on the publish key read afterwards.
					if (element.getNodeName().equalsIgnoreCase(FILE_TAG))
						files.add(element);
					else
						setValue(config, element.getNodeName(), element.getTextContent());
				}
			}
			// The whole global config is replaced at once by an object filled beforehand, so
			// readers never see a half-filled one.
			CMAP_Application.config = config;
			prefs.setAdminConfig();

			// This must run before the return code is chosen, because the AppisUpgrade flag it may
			// set is read when choosing between LabelList and XML_OK.
			_CheckVersionCode();
			// A missing or empty PublishKey attribute counts as not published.
			boolean published = _CheckPublishKey(rootElement.getAttribute("PublishKey"));
			// A new publish key forces every file to be downloaded again. Otherwise only files not
			// yet in the files dir are fetched.
			_SaveFiles(files, published);

			// An update requirement takes precedence over label reloading, and both take
			// precedence over XML_OK.
			if (UtilityClass._CheckLatestVersion())
				return "_UpdateVersion";
			// Labels are reloaded after a new publication, after an upgrade, or when they were
			// never loaded.
			if (published || CMAP_Application.AppisUpgrade || !prefs.isLN_Loaded())
				return "LabelList";
			return "XML_OK";
		} catch (OutOfMemoryError e) {
			Log.e("[App Config]", "parse error", e);
		} catch (Exception e) {
			Log.e("[App Config]", "parse error", e);
		}
		return "CONN_KO";
	}

	/**
	 * Sets the field of the same name (case ignored). An unknown name is skipped; a bad value
	 * keeps the default.
	 */
	private void setValue(ApplicationConfig config, String name, String text) {
		// Scans every declared field for each element. Only the first non-static field whose name
		// matches, case ignored, is set.
		for (Field field : ApplicationConfig.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !field.getName().equalsIgnoreCase(name))
				continue;
			try {
				// setAccessible lets private fields be written.
				field.setAccessible(true);
				// Surrounding whitespace and line breaks around a value are ignored.
				String value = text.trim();
				Class<?> type = field.getType();
				// The field's declared type picks the conversion. Example: "#333333" into an int
				// field goes through Color.parseColor, giving opaque 0xFF333333, while "14" goes
				// through Integer.parseInt. Any other field type is given the trimmed string as
				// is.
				if (type == boolean.class)
					field.setBoolean(config, UtilityClass._StringToBoolean(value, field.getBoolean(config)));
				else if (type == int.class)
					field.setInt(config, value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value));
				else if (type == Double.class)
					field.set(config, Double.valueOf(value));
				else
					field.set(config, value);
			} catch (Exception e) {
				// A conversion failure only logs. The field keeps what it had, and parsing
				// continues with the next element.
				Log.e("[App Config]", "bad value: " + name + "=" + text);
			}
			// Stops after the first matching field, even when setting it failed.
			return;
		}
	}

	/**
	 * A version code other than the stored one means the app was upgraded.
	 */
	private void _CheckVersionCode() {
		// The stored code is updated on the first read after an upgrade, so later app starts with
		// the same code find no difference.
		if (prefs.getVersionCode() != CMAP_Application.VersionCode) {
			CMAP_Application.AppisUpgrade = true;
			prefs.setVersionCode();
		}
	}

	/**
	 * @return true when the portal published a configuration other than the stored one
	 */
	private boolean _CheckPublishKey(String key) {
		// An empty key, or the one already stored, changes neither the global key nor the stored
		// one.
		if (UtilityClass.IsNullOrEmpty(key) || key.equals(prefs.getPublishKey()))
			return false;
		CMAP_Application.publish_key = key;
		prefs.setPublishKey();
		return true;
	}

	/**
	 * Downloads each file missing from the files dir, or every file when force. A relative Url is
	 * taken from the current environment's URL.
	 */
	private void _SaveFiles(ArrayList<Element> files, boolean force) {
		// Each file has its own try, so one failed download does not stop the rest.
		for (Element file : files) {
			try {
				String name = file.getAttribute("Name");
				String url = file.getAttribute("Url").trim();
				// Entries without a Name or Url are skipped. Without force, a file already present
				// is kept even if the server's copy changed.
				if (UtilityClass.IsNullOrEmpty(name) || UtilityClass.IsNullOrEmpty(url)
						|| (!force && mContext.getFileStreamPath(name).exists()))
					continue;
				// Example: Url "/files/splash.png" with an environment URL ending in "/" becomes
				// that URL plus "files/splash.png". One leading slash is removed so that the two
				// slashes don't double up.
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = CMAP_Application.CURRENT_ENVIRONMENT.getUrl() + (url.startsWith("/") ? url.substring(1) : url);
				InputStream is = RemoteUtilityClass.getFileStream(url);
				// A null stream means nothing was fetched, and the file is left as it was.
				if (is != null)
					UtilityClass.saveFile(mContext, name, is);
			} catch (Exception e) {
				Log.e("[App Config]", "file error", e);
			}
		}
	}
}
