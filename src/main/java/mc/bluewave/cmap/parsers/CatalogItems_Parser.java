/*
 * Parses a catalog XML string with SAX into zone lists (home, launcher, fast bar, categories and a
 * content tree), queues icon and image files for download, stores the result through Items_Helper
 * and hands items marked for offline caching to the NavigationsUtilityClass. parseItems is the
 * single entry point: it runs the SaxHandler, then saveIcons, ItemsToDB and ItemsCache in that
 * order, and each later step is skipped once CMAP_Application.should_intercept_thread is set. The
 * handler and the outer class share the zone CatalogItem fields, mSaveFileList and mOffLineList,
 * which are filled during the parse and read afterwards. Progress and stage text go to the splash
 * TextView on the UI thread, so the Context must be an Activity.
 */
package mc.bluewave.cmap.parsers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.Tag;
import mc.bluewave.cmap.models.TagRule;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogItems_Parser
{

	private static final String CONTENT = "content";
	private static final String LAUNCHER = "launcher";
	private static final String FASTBAR = "fastbar";
	private static final String HOME = "home";
	private static final String CATEGORY = "category";
	/**
	 * Catalog entries are elements named URL; all element names are matched ignoring case.
	 */
	private static final String ITEM = "URL";
	public static final String TagRule = "TagRule";
	/**
	 * Suffix ending that makes a content item top-level rather than nested under a parent item.
	 */
	private static final String _MOBILITY = "_mobility";

	private Context context;
	private TextView loading_text;
	/**
	 * Prefix for progress text; setLoadingText replaces it with the splash label's own text cut
	 * before " 2%".
	 */
	private String txt = "Loading Data ...";
	/**
	 * Holds the result of the most recent SaveFile call only, and that value is later passed to
	 * LoadCacheItems.
	 */
	public String download = "Download_OK";
	private NavigationsUtilityClass mWT;
	/**
	 * Download queue keyed by the generated save name, so a file referenced by several items is
	 * fetched once; the value is the source URL.
	 */
	private HashMap<String, String> mSaveFileList = new HashMap<String, String>();
	/**
	 * Receives "CONN_KO" on any parse failure and is passed to every download and cache call.
	 */
	private Handler mHandler;

	/*
	 * Constructeur
	 */
	public CatalogItems_Parser(Context cntxt, NavigationsUtilityClass wt,
			Handler handlr)
	{
		super();
		// The context is later cast to Activity for runOnUiThread and findViewById, so it must be
		// an Activity.
		context = cntxt;
		mWT = wt;
		mHandler = handlr;
		CMAP_Application.isHomeTagSent = false;

		// Posted to the UI thread, so loading_text and txt are set only when that runnable runs,
		// not during construction.
		setLoadingText();
	}

	/*
	 * Update Progress bar
	 */
	private void _UpdateProgress(String progress)
	{
		// Any value containing "100" (getPrgress caps at "100%") switches to the next stage label
		// instead of showing a percentage.
		if (progress.contains("100"))
		{
			setNextLevel();
		}
		else
		{
			((Activity) context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loading_text.setText(txt + " " + progress);
				}
			});
		}
	}

	/*
	 * Set second stage of splash process
	 */
	private void setNextLevel()
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Chooses the stage label by whether any item waits for offline caching; saveIcons
				// calls this after the parse, so the list is already complete.
				if (mOffLineList.size() > 0)
				{
					loading_text
							.setText(UtilityClass.getLabelByUserLanguageName(
									context, "L_CreatingCache_Text"));
				}
				else
				{
					loading_text
							.setText(UtilityClass.getLabelByUserLanguageName(
									context, "L_CreatingDashboard_Text"));
				}
			}
		});
	}

	/*
	 * Set Loading Text
	 */
	private void setLoadingText()
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					loading_text = (TextView) ((Activity) context)
							.findViewById(R.id.splashtext);

					if (loading_text != null)
					{
						txt = "" + loading_text.getText();
					}

					// Keeps only the label before " 2%", e.g. "Loading 2%" becomes "Loading"; if
					// the marker is missing, indexOf gives -1, substring throws and txt keeps its
					// previous value.
					txt = txt.substring(0, txt.indexOf(" 2%")).trim();
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	/*
	 * Get Progress percentage
	 */
	private String getPrgress(int keyset_count)
	{
		String prg = "100";

		int i = keyset_count * 100;

		try
		{
			// Percentage of files started plus 2, e.g. count 1 of 3 files gives 100 / 3 = 33, then
			// 35; count 0 gives 2. An empty map throws ArithmeticException, which is caught and
			// leaves "100".
			int pg_int = (i / mSaveFileList.keySet().size()) + 2;

			if (pg_int >= 100)
			{
				pg_int = 100;
			}

			prg = "" + pg_int;

		}
		catch (Exception e)
		{
		}

		return prg + "%";
	}

	// XML PARSING
	private CatalogItem mHome;
	private CatalogItem mLauncherItems;
	private CatalogItem mFastBarItems;
	/**
	 * SaxHandler recreates the other zone containers per parse, but mCategoryItems is created only
	 * in AddCategory and stays null when no category closes; StoreData writes all of them to the
	 * database.
	 */
	private CatalogItem mCategoryItems;
	private CatalogItem mContentItems;

	/**
	 * Items to cache offline, filled by addItemWebCache during the parse and handed to
	 * LoadCacheItems afterwards.
	 */
	private ArrayList<Item> mOffLineList = new ArrayList<Item>();

	/**
	 * The In* flags record which zone element started last and are not cleared at its end tag, so
	 * every URL element belongs to the most recent zone start tag seen.
	 */
	class SaxHandler extends DefaultHandler
	{
		private boolean InCategory = false;
		private boolean InLauncher = false;
		private boolean InFastBar = false;
		private boolean InHome = false;
		private boolean InContent = false;
		/**
		 * Last URL item started; later TagRule elements attach to it even if they come after its
		 * end tag.
		 */
		private Item currentItem;
		/**
		 * Category being filled; URL items in the category zone go into its sub-items.
		 */
		private Item mCurrentCategory;

		public SaxHandler()
		{
			mHome = new CatalogItem();
			mLauncherItems = new CatalogItem();
			mFastBarItems = new CatalogItem();
			mContentItems = new CatalogItem();
		}

		@Override
		public void startDocument() throws SAXException
		{
		}

		@Override
		public void endDocument() throws SAXException
		{
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException
		{
			// Categories are appended on close, once all their items have been attached.
			if (qName.equalsIgnoreCase(CATEGORY))
			{
				AddCategory();
			}

			super.endElement(uri, localName, qName);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException
		{

			if (qName.equalsIgnoreCase(ITEM))
			{
				currentItem = addItem(atts);
			}
			else if (qName.equalsIgnoreCase(TagRule))
			{
				if (currentItem != null)
				{
					addTagRule(atts);
				}
			}
			else
			{
				setAddItemList(qName, atts);
			}

			super.startElement(uri, localName, qName, atts);
		}

		private void AddCategory()
		{
			if (mCurrentCategory != null)
			{
				// Created lazily, so it stays null when the document has no category element.
				if (mCategoryItems == null)
				{
					mCategoryItems = new CatalogItem();
				}

				mCategoryItems.add(mCurrentCategory);
			}
		}

		/*
		 * Determine Item Type and add item to sub list Items Content, Launcher,
		 * FastBar, category
		 */
		private void setAddItemList(String qName, Attributes atts)
		{
			if (qName.equalsIgnoreCase(LAUNCHER))
			{
				setList(true, false, false, false, false);
			}
			else if (qName.equalsIgnoreCase(FASTBAR))
			{
				setList(false, true, false, false, false);
			}
			else if (qName.equalsIgnoreCase(CONTENT))
			{
				setList(false, false, true, false, false);
			}
			else if (qName.equalsIgnoreCase(HOME))
			{
				setList(false, false, false, true, false);
			}
			else if (qName.equalsIgnoreCase(CATEGORY))
			{
				setList(false, false, false, false, true);
				setNewCategory(atts);
			}
		}

		/*
		 * Create new category item
		 */
		private void setNewCategory(Attributes atts)
		{
			mCurrentCategory = new Item();

			// title
			String catTitle = atts.getValue("title");
			if (!UtilityClass.IsNullOrEmpty(catTitle))
			{
				mCurrentCategory.setItemCaption(catTitle);
			}
		}

		/*
		 * Set list
		 */
		private void setList(boolean ln, boolean fsb, boolean cnt, boolean hm,
				boolean catg)
		{
			InLauncher = ln;
			InFastBar = fsb;
			InContent = cnt;
			InHome = hm;
			InCategory = catg;
		}

		/**
		 * Matches by URLSuffix ignoring case; addFullItem uses it, while AddUniqueItem compares
		 * case-sensitively.
		 */
		private boolean exist(Item item, ArrayList<Item> items)
		{
			boolean exist = false;

			for (Item it : items)
			{
				if (item.getURLSuffix().equalsIgnoreCase(
						it.getURLSuffix()))
				{
					exist = true;
					break;
				}
			}

			return exist;
		}

		/*
		 * If finds a rule Tag then add item to current rule Tag
		 */
		private void addTagRule(Attributes atts)
		{

			// Get Action
			String action = atts.getValue("Action");
			if (action != null)
			{
				boolean exist = false;

				// Already exist?
				TagRule rule;
				// Rules are merged by Action: a second TagRule with the same Action adds its tag
				// to the existing rule instead of creating another.
				TagRule existRule = currentItem.getRuleByAction(action);

				// get rule
				if (existRule != null)
				{
					rule = existRule;
					exist = true;
				}
				else
				{
					rule = new TagRule(action);
				}

				// Create Tag
				Tag tag = new Tag();

				// Get Code
				String code = atts.getValue("Code");
				if (code != null)
				{
					tag.code = code;
				}

				// Get Value
				String value = atts.getValue("Value");
				if (value != null)
				{
					tag.value = value;
				}

				// The tag is dropped when UtilityClass._IsFalse reports true for Value, yet a new
				// rule is still attached below, possibly with no tags.
				if (!UtilityClass._IsFalse(value))
				{
					// Add Tag to rule
					rule._AddTag(tag);
				}

				// Add rule to item if not already exist
				if (!exist)
				{
					currentItem._AddTagRule(rule);
				}
			}
		}

		/*
		 * Add item to zone
		 */
		private Item addItem(Attributes atts)
		{
			Item item = getItemDetails(new Item(), atts);

			// In the content zone, items ending with _mobility are top-level and the rest are
			// placed under the item whose suffix equals their path up to the last "/".
			if (InContent)
			{
				if (item.getURLSuffix().endsWith(_MOBILITY))
				{
					// add to Items
					addFullItem(mContentItems.getItems(), item);
				}
				else
				{
					addToParent(mContentItems.getItems(), item);
				}
			}
			else
			{
				// Queued for download even when AddUniqueItem then rejects a duplicate; items
				// outside the content zone never reach addItemWebCache.
				AddSaveFile(item);

				// add to Items if unique item
				AddUniqueItem(getCurrentItemList(), item);
			}

			return item;
		}

		/*
		 * Get specified Items
		 */
		private ArrayList<Item> getCurrentItemList()
		{
			// Returns null when no zone flag is set, so AddUniqueItem adds nothing and the item
			// survives only as currentItem.
			return InLauncher ? mLauncherItems.getItems()
					: InFastBar ? mFastBarItems.getItems()
							: InHome ? mHome.getItems()
									: InCategory ? mCurrentCategory
											.getSubItems() : null;
		}

		/*
		 * Add file to mSaveFileList to be downloaded
		 */
		private void AddSaveFile(Item item)
		{
			try
			{
				// check item icon Contenu
				if (UtilityClass.IsNullOrEmpty(item.getBase64_ItemIcon()))
				{
					// Reached only without iconData: an image item fetches its own file by suffix
					// together with its version, otherwise the large icon is fetched from the
					// current environment.
					String version = "";
					String url = "";

					// image than add fileName to save
					if (item.getItemType().startsWith("image"))
					{
						url = CMAP_Application.FILES_URL + item.getURLSuffix();
						version = item.getItemVersion();
					}

					// check if icon
					else if (!UtilityClass.IsNullOrEmpty(item.getItemLargeIcon()))
					{
						url = CMAP_Application.CURRENT_ENVIRONMENT.getUrl()
								+ item.getItemLargeIcon();
					}

					if (!UtilityClass.IsNullOrEmpty(url))
					{
						// Save name is the URL without punctuation plus "_version" when a version
						// is set, so a new version gets a new file name; any exception here only
						// skips queuing this item.
						String saveName = UtilityClass.removePunc(url)
								+ (version.equals("") ? "" : "_" + version);

						// add to Files list to save
						mSaveFileList.put(saveName, url);
					}
				}
			}
			catch (Exception e)
			{
			}

		}

		/*
		 * Get Item from Node
		 */
		private Item getItemDetails(Item item, Attributes atts)
		{
			// Titre
			String title = atts.getValue("title");
			if (title != null)
			{
				item.setItemCaption(title);
			}

			// Description
			String desc = atts.getValue("short_description");
			if (desc != null)
			{
				item.setItemDesc(desc);
			}

			// Icon
			String icon = atts.getValue("icon");
			if (icon != null)
			{
				item.setItemLargeIcon(icon);
			}

			// URL
			String suffix = atts.getValue("URLSuffix");
			if (suffix != null)
			{
				item.setURLSuffix(suffix);
			}

			// Type
			String type = atts.getValue("type");
			if (type != null)
			{
				item.setItemType(type);
			}

			// Has Header
			String header = atts.getValue("HeaderVisible");
			if (header != null)
			{
				item.setHeaderVisible(UtilityClass._StringToBoolean(header,
						true));
			}

			// Order
			String order = atts.getValue("order");
			// A non-integer order throws NumberFormatException out of the SAX parse, which
			// parseItems reports as "CONN_KO".
			if (order != null && !order.equals(""))
			{
				item.setItemOrder(Integer.parseInt(order));
			}

			// Icon In Base 64
			String iconB64 = atts.getValue("iconData");
			if (iconB64 != null)
			{
				item.setBase64_ItemIcon(iconB64);
			}

			// OffLine
			String offline = atts.getValue("itemCache");

			// Called even when itemCache is absent; SetItemOffLine then leaves the offline flags
			// untouched.
			SetItemOffLine(item, offline);

			// Version
			String version = atts.getValue("version");
			if (version != null && !version.equals(""))
			{
				item.setItemVersion(version);
			}

			return item;
		}

		/*
		 * set Item offLine status
		 */
		private void SetItemOffLine(Item item, String offline)
		{
			// Codes: "2" deferred, "3" resources only, "4" both; the auto-cache flag itself comes
			// from ItemCacheStringToBoolean.
			if (!UtilityClass.IsNullOrEmpty(offline))
			{
				// Auto Cache
				item.setOffLine(UtilityClass
						.ItemCacheStringToBoolean(offline));

				// OFfLine Mode
				if (offline.equalsIgnoreCase("2")
						|| offline.equalsIgnoreCase("4"))
				{
					item.setOffLineDeferred(true);
				}

				// Cache Resources Only
				if (offline.equalsIgnoreCase("3")
						|| offline.equalsIgnoreCase("4"))
				{
					item.setOffLineResourceOnly(true);
				}
			}
		}

		/*
		 * Add element to Parent
		 */
		private void addToParent(ArrayList<Item> items, Item item)
		{
			// Searches the tree depth-first: the item is attached under every matching parent, and
			// a matching parent's own children are not searched. An item whose parent has not
			// appeared earlier in the document is attached nowhere.
			for (Item parent : items)
			{
				String parentURLSuffix = parent.getURLSuffix();
				String itemURLSuffix = item.getURLSuffix();

				// A suffix with no "/" makes isParent's substring throw, which ends the parse
				// through parseItems' catch.
				boolean isParent = isParent(parentURLSuffix, itemURLSuffix);

				if (isParent)
				{
					// A plain list parent is retyped by its children: "RichList" for a child with
					// a large icon, "ImagesView" for an image child; an image child with an icon
					// ends as ImagesView because that check runs last.
					if (parent.getItemType().equalsIgnoreCase("list"))
					{
						if (item.getItemLargeIcon() != null)
						{
							parent.setItemType("RichList");
						}

						if (item.getItemType().startsWith("image"))
						{
							parent.setItemType("ImagesView");
						}
					}

					// Add parentURLSuffix
					item.setParentURLSuffix(parent.getURLSuffix());

					// set Item to parent
					addFullItem(parent.getSubItems(), item);
				}
				else
				{
					addToParent(parent.getSubItems(), item);
				}
			}
		}

		/*
		 * Add Full Item if not already present: 1- Add files to save
		 * 2- Set Web OffLine Cache 3- Add item
		 */
		private void addFullItem(ArrayList<Item> items, Item item)
		{
			// Items already present by suffix are ignored entirely, including their file download
			// and cache entry.
			if (!exist(item, items))
			{
				// Add files to save if needed
				AddSaveFile(item);

				// Add to cache if needed
				addItemWebCache(item);

				// Unique Add
				AddUniqueItem(items, item);
			}
		}

		/*
		 * Add Item to cache
		 */
		private void addItemWebCache(Item item)
		{
			// check if auto Cache
			if (item.isOffLine() && !item.isOffLineDeferred()
					&& !mOffLineList.contains(item))
			{
				// to cache
				if (item.isOffLineLastCached())
				{
					// Only non-deferred offline items reach here; those flagged as last cached are
					// always queued, others only when _FileExist finds no cached copy.
					mOffLineList.add(item);
				}
				else
				{
					// ensure not cached
					if (!mWT._FileExist(item))
					{
						mOffLineList.add(item);
					}
				}
			}
		}

		/*
		 * Find if parent
		 */
		private boolean isParent(String parentSuffix, String itemSuffix)
		{
			final String URL_SEPARATOR = "/";

			// Parent path is the suffix up to the last "/", e.g. "docs/sub/page" gives "docs/sub".
			String tmp = itemSuffix.substring(0, itemSuffix.lastIndexOf(URL_SEPARATOR));

			return parentSuffix.equalsIgnoreCase(tmp);
		}

	}

	/*
	 * Add Unique Item
	 */
	private void AddUniqueItem(ArrayList<Item> items, Item item)
	{
		// A null list (no zone active) is ignored; on duplicate URLSuffix the first item is kept.
		if (items != null)
		{
			boolean shouldAdd = true;
			for (Item testItem : items)
			{
				if (testItem.getURLSuffix().equals(item.getURLSuffix()))
				{
					shouldAdd = false;
					break;
				}
			}

			if (shouldAdd)
			{
				items.add(item);
			}
		}
	}

	/*
	 * Parse Top Level zone Items
	 */
	public void parseItems(String in)
	{
		// clear Data structures
		UtilityClass.clearData(context, false);

		// Any exception or OutOfMemoryError from parsing, downloading or storing is logged and
		// reported to the handler as "CONN_KO".
		try
		{
			// XML Parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// Never resolve external entities
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId,
						String systemId)
				{
					// Returning an empty source rather than null makes the parser read nothing
					// instead of opening the systemId.
					return new InputSource(new StringReader(""));
				}
			});

			// A new handler resets the zone containers, but mSaveFileList and mOffLineList keep
			// entries from earlier calls on the same instance.
			SaxHandler dataHandler = new SaxHandler();
			xr.setContentHandler(dataHandler);
			InputStream is = UtilityClass.StringToInputStream_UTF8(in);
			// Cleared before parsing so the three following steps run unless other code sets the
			// flag meanwhile.
			CMAP_Application.should_intercept_thread = false;
			xr.parse(new InputSource(is));

			// Save Files
			saveIcons();

			// Store Items
			ItemsToDB();

			// Cache Items
			ItemsCache();

		}
		catch (SAXException sxe)
		{
			Log.e("SAX XML", "sax parse error", sxe);
			RemoteUtilityClass.sendResult(mHandler, "CONN_KO");
		}
		catch (ParserConfigurationException pce)
		{
			Log.e("SAX XML", "sax parse error", pce);
			RemoteUtilityClass.sendResult(mHandler, "CONN_KO");
		}
		catch (IOException ioe)
		{
			Log.e("SAX XML", "sax parse error", ioe);
			RemoteUtilityClass.sendResult(mHandler, "CONN_KO");
		}
		catch (OutOfMemoryError oom)
		{
			Log.e("SAX XML", "sax parse error", oom);
			RemoteUtilityClass.sendResult(mHandler, "CONN_KO");
		}
		catch (Exception e)
		{
			Log.e("SAX XML", "sax parse error", e);
			RemoteUtilityClass.sendResult(mHandler, "CONN_KO");
		}
	}

	private void saveIcons()
	{
		if (mSaveFileList.keySet().size() > 0)
		{
			int count = 0;

			// HashMap order is unspecified, so files download in no fixed order; the flag check
			// inside the loop lets a raised flag stop the remaining downloads.
			for (String saveName : mSaveFileList.keySet())
			{
				if (!CMAP_Application.should_intercept_thread)
				{
					// Update splash Text
					_UpdateProgress(getPrgress(count++));
					String url = mSaveFileList.get(saveName);
					// Each call overwrites download, so only the last file's result reaches
					// ItemsCache.
					download = RemoteUtilityClass.SaveFile(context, mHandler,
							url, saveName, "private");
				}
			}
		}
	}

	/*
	 * Update DB Dashboard
	 */
	private void ItemsToDB()
	{
		if (!CMAP_Application.should_intercept_thread)
		{
			// Save data to DB
			StoreData();

			// Both interrupt flags are reset after storing, so a flag raised during StoreData does
			// not skip the cache step.
			NavigationsUtilityClass.should_intercept_thread = false;
			CMAP_Application.should_intercept_thread = false;

			// GC
			Log.e("[Download State]", "" + download);
			System.gc();
		}
	}

	/*
	 * Store data to DB
	 */
	private void StoreData()
	{
		if (!CMAP_Application.should_intercept_thread)
		{
			// BD
			Items_Helper helper = new Items_Helper(context);

			// Content items are stored as the mobility tree; mCategoryItems may be null here when
			// no category closed.
			helper.setMobilityItems(mContentItems);

			helper.setLauncherItems(mLauncherItems);
			helper.setFastBarItems(mFastBarItems);
			helper.setCategoryItems(mCategoryItems);
			helper.setHomeItem(mHome);

			// Save All Items
			helper.StoreWorkSpace();
		}
	}

	/*
	 * Update DB offLine Items
	 */
	private void ItemsCache()
	{
		// clean
		System.gc();

		if (!CMAP_Application.should_intercept_thread)
		{
			// Hands the offline list together with the last download result to the cache loader.
			mWT.LoadCacheItems(mHandler, mOffLineList, download);
		}
	}
}
