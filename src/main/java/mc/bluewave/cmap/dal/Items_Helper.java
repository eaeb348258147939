/*
 * Keeps the app's catalogs (mobility, launcher, fast bar, categories, home item, and separate SCU
 * launcher and fast bar catalogs) in static fields of CMAP_Application, and loads each one from
 * Gson JSON in the default SharedPreferences the first time it is read. Setters sort and enrich
 * items in memory only. StoreWorkSpace writes the caches back to preferences, and Truncate clears
 * both the caches and the stored keys. Enrichment and URL lookups search the mobility tree, so the
 * mobility catalog must be present before the launcher, fast bar or category setters run.
 * Visibility filtering checks the tags held by CMAP_Application.user.
 */
package mc.bluewave.cmap.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebViewDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.Tag;
import mc.bluewave.cmap.models.TagRule;
import mc.bluewave.cmap.tools.UtilityClass;

public class Items_Helper {
    private Context context;
    private SharedPreferences app_prefs;

    public Items_Helper(Context context) {
        this.context = context;
        app_prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Calling the getters also triggers their lazy loads. Because || short-circuits, the home item
     * is only loaded when no mobility catalog is available.
     */
    public synchronized boolean isDataLoaded() {
        final boolean res = getMobilityItems() != null || getHomeItem() != null;
        Log.v("[Data]", "Exist -- " + res);
        return res;
    }


    /**
     * The in-memory cache takes priority over preferences. An empty string means the key was never
     * stored. A parse failure is swallowed and the cache stays null. Unlike the other catalogs, no
     * visibility filter is applied here.
     */
    public synchronized CatalogItem getMobilityItems() {
        try {
            if (CMAP_Application._mobility != null)
                return CMAP_Application._mobility;

            final String _mobility = app_prefs.getString("_mobility", "");
            if (!_mobility.equals("")) {
                CMAP_Application._mobility = new Gson().fromJson(_mobility, CatalogItem.class);
                Log.v("[_mobility]", "loaded");
            }
        } catch (final Exception e) {
        }

        return CMAP_Application._mobility;
    }

    /**
     * Orders items ascending by getItemOrder: orders 3 and 1 give 1, so the item with order 1
     * sorts first. Equal orders, or any exception such as a null item, give 0, which leaves the
     * pair in its existing relative order.
     */
    class ItemComparator implements Comparator<Item> {

        @Override
        public int compare(final Item o1, final Item o2) {
            try {
                if (o1.getItemOrder() < o2.getItemOrder())
                    return -1;
                else if (o1.getItemOrder() > o2.getItemOrder())
                    return 1;
            } catch (final Exception e) {
            }
            return 0;
        }
    }

    /**
     * Sorts and replaces the cache only. Nothing reaches preferences until StoreWorkSpace runs. A
     * null catalog throws.
     */
    public void setMobilityItems(final CatalogItem catalog) {
        _SortItems(catalog.getItems());
        CMAP_Application._mobility = catalog;
    }


    /**
     * Returns the cache directly once it is set, so the SCU items are appended only on the load
     * from preferences. StoreWorkSpace later strips them again through _WithoutSCU. If no launcher
     * is stored, the SCU catalog is not returned in its place and the result is null.
     */
    public synchronized CatalogItem getLauncherItems() {
        try {
            if (CMAP_Application._launcher != null)
                return CMAP_Application._launcher;

            final String _launcher = app_prefs.getString("_launcher", "");
            if (!_launcher.equals("")) {
                CMAP_Application._launcher = new Gson().fromJson(_launcher, CatalogItem.class);
                if (CMAP_Application._launcher != null)
                    _OnlyVisibile(CMAP_Application._launcher.getItems());
                Log.v("[_launcher]", "loaded");
            }

            // The second call returns the cache that the first call filled.
            if (getSCU_LauncherItems() != null)
                CMAP_Application._launcher.addAll(getSCU_LauncherItems());

        } catch (final Exception e) {
        }

        return CMAP_Application._launcher;
    }

    /**
     * Loaded from "_launcher_scu" and filtered to visible items. Within this class only
     * setCatalogItems can write that key.
     */
    public synchronized CatalogItem getSCU_LauncherItems() {
        try {
            if (CMAP_Application._launcher_scu != null)
                return CMAP_Application._launcher_scu;

            final String _launcher_scu = app_prefs.getString("_launcher_scu", "");
            if (!_launcher_scu.equals("")) {
                CMAP_Application._launcher_scu = new Gson().fromJson(_launcher_scu, CatalogItem.class);
                if (CMAP_Application._launcher_scu != null)
                    _OnlyVisibile(CMAP_Application._launcher_scu.getItems());
                Log.v("[_launcher_scu]", "loaded");
            }

        } catch (final Exception e) {
        }

        return CMAP_Application._launcher_scu;
    }

    /**
     * Enrichment copies type, offline flag and version from matching mobility items, so it
     * silently does nothing if the mobility cache is null. The result is not visibility-filtered;
     * _WSVisibility does that.
     */
    public void setLauncherItems(final CatalogItem catalog) {
        addItemDetails(catalog.getItems());
        _SortItems(catalog.getItems());
        CMAP_Application._launcher = catalog;
    }


    /**
     * Follows the same pattern as getLauncherItems, using the "_fastBar" and "_fastBar_scu" keys.
     */
    public synchronized CatalogItem getFastBarItems() {
        try {
            if (CMAP_Application._fastBar != null)
                return CMAP_Application._fastBar;

            final String _fastBar = app_prefs.getString("_fastBar", "");
            if (!_fastBar.equals("")) {
                CMAP_Application._fastBar = new Gson().fromJson(_fastBar, CatalogItem.class);
                if (CMAP_Application._fastBar != null)
                    _OnlyVisibile(CMAP_Application._fastBar.getItems());
                Log.v("[_fastBar]", "loaded");
            }

            if (getSCU_FastBarItems() != null)
                CMAP_Application._fastBar.addAll(getSCU_FastBarItems());
        } catch (final Exception ignored) {
        }

        return CMAP_Application._fastBar;
    }

    public synchronized CatalogItem getSCU_FastBarItems() {
        try {
            if (CMAP_Application._fastBar_scu != null)
                return CMAP_Application._fastBar_scu;

            final String _fastBar_scu = app_prefs.getString("_fastBar_scu", "");
            if (!_fastBar_scu.equals("")) {
                CMAP_Application._fastBar_scu = new Gson().fromJson(_fastBar_scu, CatalogItem.class);
                if (CMAP_Application._fastBar_scu != null)
                    _OnlyVisibile(CMAP_Application._fastBar_scu.getItems());
                Log.v("[_fastBar_scu]", "loaded");
            }

        } catch (final Exception ignored) {
        }

        return CMAP_Application._fastBar_scu;
    }

    /**
     * Same steps as setLauncherItems, applied to the fast bar cache.
     */
    public void setFastBarItems(final CatalogItem catalog) {
        addItemDetails(catalog.getItems());
        _SortItems(catalog.getItems());
        CMAP_Application._fastBar = catalog;
    }


    /**
     * Only the top-level categories are filtered for visibility. Their sub-items are kept whatever
     * their rules.
     */
    public synchronized CatalogItem getCategoryItems() {
        try {
            if (CMAP_Application._categories != null)
                return CMAP_Application._categories;

            final String _categories = app_prefs.getString("_categories", "");
            if (!_categories.equals("")) {
                CMAP_Application._categories = new Gson().fromJson(_categories, CatalogItem.class);
                if (CMAP_Application._categories != null)
                    _OnlyVisibile(CMAP_Application._categories.getItems());
                Log.v("[_categories]", "loaded");
            }

        } catch (final Exception ignored) {
        }
        return CMAP_Application._categories;
    }

    /**
     * Enriches and sorts each category's sub-items but leaves the categories in their given order.
     * A null catalog clears the cache, yet StoreWorkSpace then leaves the stored "_categories"
     * value as it was.
     */
    public void setCategoryItems(final CatalogItem catalog) {
        if (catalog != null && catalog.size() > 0)
            for (final Item cat : catalog.getItems()) {
                addItemDetails(cat.getSubItems());
                _SortItems(cat.getSubItems());
            }
        CMAP_Application._categories = catalog;
    }


    /** The catalog without the SCU items that its getter appended: they are kept under their own key. */
    private CatalogItem _WithoutSCU(final CatalogItem catalog, final CatalogItem scu) {
        final CatalogItem result = new CatalogItem();
        result.addAll(catalog);
        if (scu != null)
            result.getItems().removeAll(scu.getItems());
        return result;
    }

    /**
     * Only non-null caches are written, so a null cache leaves its earlier preference value in
     * place. The SCU catalogs are never written here, nor their items appended to the launcher and
     * fast bar. commit() writes synchronously.
     */
    public void StoreWorkSpace() {
        try {
            // One editor collects every put so that all keys are written by the single commit
            // below.
            final Editor editor = app_prefs.edit();
            if (CMAP_Application._launcher != null)
                editor.putString("_launcher", new Gson().toJson(_WithoutSCU(CMAP_Application._launcher, CMAP_Application._launcher_scu)));

            if (CMAP_Application._fastBar != null)
                editor.putString("_fastBar", new Gson().toJson(_WithoutSCU(CMAP_Application._fastBar, CMAP_Application._fastBar_scu)));

            if (CMAP_Application._categories != null)
                editor.putString("_categories", new Gson().toJson(CMAP_Application._categories));

            if (CMAP_Application._home != null)
                editor.putString("_home", new Gson().toJson(CMAP_Application._home));

            if (CMAP_Application._mobility != null)
                editor.putString("_mobility", new Gson().toJson(CMAP_Application._mobility));

            editor.commit();
            Log.e("[DB]", "Filled !");
        } catch (final Exception e) {
            Log.e("[DB]", "Error!", e);
        }
    }

    /**
     * The getters load any uncached catalog, then the cached lists are filtered again in place.
     * This covers lists set through the setters, which are never filtered. Removed items are gone
     * from the cache, so a later StoreWorkSpace persists the reduced lists. An exception stops the
     * remaining filters.
     */
    public void _WSVisibility() {
        try {
            if (getLauncherItems() != null)
                _OnlyVisibile(CMAP_Application._launcher.getItems());
            if (getFastBarItems() != null)
                _OnlyVisibile(CMAP_Application._fastBar.getItems());
            if (getCategoryItems() != null)
                _OnlyVisibile(CMAP_Application._categories.getItems());
        } catch (final Exception ignored) {
        }
    }

    /**
     * Writes straight to preferences under any key and leaves the caches alone. A getter whose
     * cache is already set keeps returning the old value until Truncate clears it.
     */
    public void setCatalogItems(final String key, final CatalogItem values) {
        try {
            final Editor editor = app_prefs.edit();
            editor.putString(key, new Gson().toJson(values));
            editor.commit();
        } catch (final Exception ignored) {
        }
    }


    /**
     * Collects depth-first, each parent before its descendants, every item that is offline and not
     * deferred. Children are searched even when their parent is excluded. For example, A(offline)
     * with children B(offline, deferred) and C(offline) gives [A, C]. A null argument starts the
     * search from the mobility root.
     */
    public synchronized ArrayList<Item> getOffLineItems(ArrayList<Item> items) {
        final ArrayList<Item> results = new ArrayList<Item>();

        if (items == null) {
            getMobilityItems();
            if (CMAP_Application._mobility != null)
                items = CMAP_Application._mobility.getItems();
        }

        if (items != null)
            for (final Item item : items) {
                if (item.isOffLine() && !item.isOffLineDeferred())
                    results.add(item);

                results.addAll(getOffLineItems(item.getSubItems()));
            }
        Log.v("[OffLineItems]", "loaded");

        return results;
    }


    /**
     * The home item is stored as a single Item under "_home", not as a CatalogItem.
     */
    public synchronized Item getHomeItem() {
        try {
            if (CMAP_Application._home == null) {
                final String home = app_prefs.getString("_home", "");
                if (!UtilityClass.IsNullOrEmpty(home)) {
                    CMAP_Application._home = new Gson().fromJson(home, Item.class);
                    Log.v("[_home]", "loaded");
                }
            }
        } catch (final Exception e) {
        }

        return CMAP_Application._home;
    }

    /**
     * Only the first item is kept and flagged as home. A null or empty catalog leaves the previous
     * home item in place.
     */
    public void setHomeItem(final CatalogItem home) {
        if (home != null && home.getItems().size() > 0) {
            home.getItem(0).setHomeItem(true);
            CMAP_Application._home = home.getItem(0);
        }
    }


    public Item getItemParent(final Item item) {
        return getItemByURLSuffix(item.getParentURLSuffix());
    }

    /**
     * The search starts from a blank new Item, so a missing suffix returns that blank Item, not
     * null. Null comes back only when an exception is swallowed, for example when no mobility
     * catalog is loaded or an item's suffix is null.
     */
    public Item getItemByURLSuffix(final String URL_Suffix) {
        Item item = null;
        try {
            item = getItemByURLSuffix(new Item(), URL_Suffix, getMobilityItems().getItems());
        } catch (final Exception ignored) {

        }

        return item;
    }

    /**
     * The whole tree is walked without stopping at a match, and each match replaces the result, so
     * the last match in depth-first order wins. With [X(match), Y] where Y has a matching child Z,
     * the result is Z. The comparison ignores case.
     */
    private Item getItemByURLSuffix(Item result, final String URL_Suffix, final ArrayList<Item> items) {
        for (final Item item : items)
            if (item.getURLSuffix().equalsIgnoreCase(URL_Suffix))
                result = item;
            else
                result = getItemByURLSuffix(result, URL_Suffix, item.getSubItems());

        return result;
    }


    /**
     * Matching items are added before their descendants, and children are searched even when their
     * parent fails the test. A visible child of a hidden parent can therefore appear.
     */
    public ArrayList<Item> getItemsByName(final ArrayList<Item> items, final String queryString) {
        final ArrayList<Item> results = new ArrayList<Item>();

        for (final Item item : items) {
            if (UtilityClass.StartsWith(item.getItemCaption(), queryString, true) && _IsVisibile(item))
                results.add(item);

            results.addAll(getItemsByName(item.getSubItems(), queryString));
        }

        return results;
    }


    /**
     * Mutates the given items in place and returns the same list. The mobility field is read
     * directly, so this never triggers a lazy load. If it is null, the exception is caught and the
     * items come back unchanged.
     */
    public ArrayList<Item> addItemDetails(final ArrayList<Item> items) {
        try {
            final ArrayList<Item> searchItems = CMAP_Application._mobility.getItems();

            for (final Item item : items)
                getContentDetails(item, searchItems);

            return items;
        } catch (final Exception e) {
        }

        return items;
    }

    /**
     * The suffix comparison is case-sensitive, unlike the lookup by suffix. A matched search
     * item's children are not searched, and a later match overwrites the details copied from an
     * earlier one. An empty suffix never matches but still walks the whole tree.
     */
    private void getContentDetails(final Item item, final ArrayList<Item> searchItems) {
        if (item == null)
            return;

        for (final Item searchItem : searchItems)
            if (!UtilityClass.IsNullOrEmpty(item.getURLSuffix()) && item.getURLSuffix().equals(searchItem.getURLSuffix())) {
                item.setItemType(searchItem.getItemType());
                item.setOffLine(searchItem.isOffLine());
                item.setItemVersion(searchItem.getItemVersion());
            } else if (searchItem.getSubItems().size() > 0) {
                getContentDetails(item, searchItem.getSubItems());
            }
    }

    /**
     * Sorts in place on two levels only: the list and each item's direct children. Grandchildren
     * keep their order.
     */
    public void _SortItems(final ArrayList<Item> items) {
        Collections.sort(items, new ItemComparator());

        for (final Item item : items)
            if (item.getSubItems().size() > 0)
                Collections.sort(item.getSubItems(), new ItemComparator());
    }

    /**
     * Every cache and its key are cleared on one editor and committed together. With
     * shouldDestroydata, files under the internal files directory and the external directory are
     * also deleted, along with WebView credentials and form data and the bitmap list. Otherwise
     * only the files listed in mCacheFilesToDelete are removed.
     */
    public void Truncate(final boolean shouldDestroydata) {

        final Editor editor = app_prefs.edit();

        CMAP_Application._mobility = null;
        remove(editor, "_mobility");

        CMAP_Application._launcher = null;
        remove(editor, "_launcher");

        CMAP_Application._launcher_scu = null;
        remove(editor, "_launcher_scu");


        CMAP_Application._fastBar = null;
        remove(editor, "_fastBar");


        CMAP_Application._fastBar_scu = null;
        remove(editor, "_fastBar_scu");


        CMAP_Application._categories = null;
        remove(editor, "_categories");


        CMAP_Application._home = null;
        remove(editor, "_home");

        // The stored "cache_files_to_delete" key is not among the keys removed here.
        CMAP_Application.mDocumentNotification = null;
        remove(editor, "document_notifs");

        editor.commit();
        Log.i("[Truncate]", "CatalogItems");

        if (shouldDestroydata) {
            deleteDirectory(new File(context.getFilesDir().getPath()));
            Log.e("[Truncate]", "All Local Files");

            deleteDirectory(new File(Environment.getExternalStorageDirectory().getPath(), CMAP_Application.External_Directory));
            Log.e("[Truncate]", "All External Files");

            clearWebCacheDBs();
            Log.e("[Truncate]", "All Web Cache Files");

            UtilityClass._ClearBitMapList();
            Log.e("[Truncate]", "All Bitmaps");
        } else {
            // Loads the pending deletion list from preferences unless it is already held in
            // memory.
            getCacheFilesToDelete();
            UtilityClass._ClearCachedFileList(CMAP_Application.mCacheFilesToDelete);
            // Only the in-memory list is dropped; the stored copy stays in preferences.
            CMAP_Application.mCacheFilesToDelete = null;
            Log.v("[Delete]", "Files");

        }

        System.gc();
    }

    /**
     * Only queues the removal on the caller's editor. Nothing changes until that editor commits.
     */
    public void remove(final Editor editor, final String key) {
        if (app_prefs.contains(key))
            editor.remove(key);
    }

    private void clearWebCacheDBs() {
        try {
            final WebViewDatabase webDB = WebViewDatabase.getInstance(context);
            webDB.clearHttpAuthUsernamePassword();
            webDB.clearUsernamePassword();
            webDB.clearFormData();
            Log.e("[Truncate]", "Cache DataBases");

        } catch (final Exception e) {
            Log.e("[WebCacheDB]", "Delete Error", e);
        }
    }

    /**
     * Deletes files recursively but leaves the directories themselves. Any subdirectory named
     * "databases" (ignoring case) is skipped at every depth. list() returns null for a path that
     * is missing or not a directory, so nothing happens then. Failed deletes are ignored.
     */
    private void deleteDirectory(final File dir) {
        try {
            final String[] children = dir.list();
            if (children != null) {

                for (int i = 0; i < children.length; i++) {
                    final File file = new File(dir, children[i]);
                    if (!file.isDirectory()) {
                        file.delete();
                        Log.v("[File Destroyed]", file + "");
                    } else if (!file.getName().equalsIgnoreCase("databases"))
                        deleteDirectory(file);
                }
            }
        } catch (final Exception e) {
            Log.e("[DeleteFiles]", "Error", e);
        }
    }


    public void _OnlyVisibile(final ArrayList<Item> items) {
        if (!UtilityClass.IsNullOrEmpty(items)) {
            // Removing through the iterator avoids a ConcurrentModificationException. Only the top
            // level is filtered.
            final Iterator<Item> iterator = items.iterator();
            while (iterator.hasNext()) {
                final Item item = iterator.next();
                if (!_IsVisibile(item))
                    iterator.remove();
            }
        }
    }

    /**
     * Returns a new list of the visible items. For null or empty input, the input reference itself
     * is returned.
     */
    public ArrayList<Item> _GetVisibileItems(final ArrayList<Item> orgin) {
        if (!UtilityClass.IsNullOrEmpty(orgin)) {
            final ArrayList<Item> result = new ArrayList<Item>();
            for (final Item item : orgin) {
                if (_IsVisibile(item))
                    result.add(item);
            }

            return result;
        }

        return orgin;
    }


    // An item with a visibility rule is visible only if the user holds every tag of the rule
    public boolean _IsVisibile(final Item item) {
        // An item with no rule or an empty tag list counts as visible, and the user is only
        // consulted when there are tags to check.
        final TagRule visibilityRule = item.getRuleByAction("visibility");
        if (visibilityRule != null && !UtilityClass.IsNullOrEmpty(visibilityRule.Tags()))
            for (final Tag tag : visibilityRule.Tags())
                if (!CMAP_Application.user._HasTag(tag.code))
                    return false;

        return true;
    }


    /**
     * The result lands in the static field rather than being returned. Data already in memory is
     * never reloaded.
     */
    public synchronized void getCacheFilesToDelete() {
        try {
            if (CMAP_Application.mCacheFilesToDelete != null)
                return;

            final String gson = app_prefs.getString("cache_files_to_delete", "");
            if (!gson.equals("")) {
                CMAP_Application.mCacheFilesToDelete = new Gson().fromJson(gson, new TypeToken<ArrayList<String>>() {
                }.getType());
                Log.v("[CacheFilesToDelete]", "loaded");
            }
        } catch (final Exception e) {
        }
    }

    /**
     * A null or empty list is not written, so any list stored earlier stays in preferences.
     */
    public synchronized void saveCacheFilesToDelete() {
        try {
            if (!UtilityClass.IsNullOrEmpty(CMAP_Application.mCacheFilesToDelete)) {
                final Editor editor = app_prefs.edit();
                final String gson = new Gson().toJson(CMAP_Application.mCacheFilesToDelete, new TypeToken<ArrayList<String>>() {
                }.getType());
                editor.putString("cache_files_to_delete", gson);
                editor.commit();
                Log.v("[WebFile:CacheFilesToDelete]", "Saved");
            }
        } catch (final Exception e) {
        }
    }


}
