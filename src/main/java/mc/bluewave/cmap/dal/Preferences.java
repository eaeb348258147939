/*
 * Persists the app's account, session and cached data in the default SharedPreferences and mirrors
 * each value in a static field of CMAP_Application. Getters read the static field first and touch
 * storage only when it is null (for some strings, also when empty), parsing Gson JSON that, for
 * most object entries, first goes through UtilityClass.decrypt. Most setters take no argument and
 * serialize whatever the static field holds at that moment, so callers assign the field before
 * calling the setter. Every write commits synchronously, and clearStoredData resets most static
 * fields and then wipes the whole store.
 */
package mc.bluewave.cmap.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.models.GetStartedDocument;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.models.SettingList;
import mc.bluewave.cmap.models.User;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.models.location.GeoCommand;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class Preferences {

    /**
     * Every key this class uses lives in this one store, so the clear() in clearStoredData removes
     * all of them at once.
     */
    private SharedPreferences app_prefs;
    /**
     * Kept so it can be passed to UtilityClass.encrypt and decrypt on every call.
     */
    private Context context;

    public Preferences(Context context) {
        this.context = context;
        app_prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /*
     * Domain Group
     */
    public ArrayList<License> getLicenses(){
        // Loads only while the static list is null. An empty stored string leaves it null, so
        // callers get null rather than an empty list when nothing was saved, and a parse failure
        // is swallowed the same way.
        try {
            if (CMAP_Application.licenses == null) {
                String licenses = app_prefs.getString("licenses", "");
                if (!UtilityClass.IsNullOrEmpty(licenses)) {
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the element type. Without it the list would hold
                    // generic maps instead of License objects.
                    CMAP_Application.licenses = gson.fromJson(licenses, new TypeToken<ArrayList<License>>() {
                           }.getType());
                    Log.v("[licenses]", "loaded");
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return CMAP_Application.licenses;
    }
    public void setLicenses(){
        SharedPreferences.Editor editor = app_prefs.edit();
        Gson gson = new Gson();
        // Serializes CMAP_Application.licenses as it stands, so the list must be assigned before
        // this call.
        String licenses_st = gson.toJson(CMAP_Application.licenses, new TypeToken<ArrayList<License>>(){}.getType());
        editor.putString("licenses", licenses_st);
        editor.commit();
        Log.v("[licenses]", "Stored");
    }

    public String getEnvironment(){
        // A missing key yields the empty string, which is not null, so storage is read at most
        // once until clearStoredData resets the field. getDomain works the same way.
        if (CMAP_Application.environment == null)
            CMAP_Application.environment = app_prefs.getString("cName", "");
        return CMAP_Application.environment;
    }

    public String getDomain(){
        if (CMAP_Application.domain == null)
            CMAP_Application.domain = app_prefs.getString("base_url", "");
        return CMAP_Application.domain;
    }

    public void setEnvironment(){
        SharedPreferences.Editor editor = app_prefs.edit();
        // Environment and domain are written in one commit, so the cName and base_url keys stay in
        // step.
        editor.putString("cName", CMAP_Application.environment);
        editor.putString("base_url", CMAP_Application.domain);
        editor.commit();
        Log.v("[Domain]", "Stored");
    }

    /**
     * Synchronized on this instance, so concurrent calls through the same object load in turn, and
     * the null check lets the second caller reuse the first one's result.
     */
    public synchronized ApplicationConfig getAdminConfig(){
        try {
            if (CMAP_Application.config == null) {
                String config = app_prefs.getString("config", "");
                if (!config.equals("")) {
                    // The stored text is what setAdminConfig produced by encrypting the JSON, so
                    // it must be decrypted before Gson can parse it.
                    String clearConfig = UtilityClass.decrypt(context, config);
                    Gson gson = new Gson();
                    CMAP_Application.config = gson.fromJson(clearConfig, ApplicationConfig.class);
                    Log.v("[config]", "loaded");
                }
            }
        }catch(Exception e){ /*Do Nothing*/}
        return CMAP_Application.config;
    }

    public void setAdminConfig() {
        SharedPreferences.Editor editor = app_prefs.edit();
        Gson gson = new Gson();
        String configST = gson.toJson(CMAP_Application.config);
        String saveST = UtilityClass.encrypt(context, configST);
        editor.putString("config", saveST);
        editor.commit();
        Log.v("[Config]", "Stored");
    }

    public int getVersionCode(){
        // Returns 1 when setVersionCode has never run, or after clearStoredData wiped the store.
        return app_prefs.getInt("versionCode", 1);
    }
    public void setVersionCode(){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putInt("versionCode", CMAP_Application.VersionCode);
        editor.commit();
        Log.v("[VersionCode]", "Stored");
    }

    public String getPublishKey(){
        // Unlike getEnvironment, an empty value also triggers a reload, so storage is read again
        // on each call while nothing has been saved.
        if(UtilityClass.IsNullOrEmpty(CMAP_Application.publish_key)) {
            CMAP_Application.publish_key = app_prefs.getString("publish_key", "");
        }
        return CMAP_Application.publish_key;
    }

    public void setPublishKey() {
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putString("publish_key", CMAP_Application.publish_key);
        editor.commit();
        Log.v("[publish_key]", "Stored");
    }

    /*
     * Language Group
     */
    public boolean isLN_Loaded(){
        // Each language has its own flag, keyed by its ID plus _exist; if getID() returned FR the
        // key would be FR_exist. getLanguage never returns null, so the lookup always has an ID.
        return app_prefs.getBoolean(getLanguage().getID()+"_exist", false);
    }

    public void setLN_Loaded(){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(getLanguage().getID()+"_exist", true);
        editor.commit();
        Log.v("[language]", "Stored");
    }

    public LN_Key getLanguage(){
        if (CMAP_Application.LN == null) {
            String language = app_prefs.getString("Language", "");
            // The stored value is the JSON written by setLanguage. A parse failure leaves LN null
            // for the fallback below.
            if (!language.equals("")) {
                try {
                    final Gson gson = new Gson();
                    CMAP_Application.LN = gson.fromJson(language, LN_Key.class);
                } catch (final JsonParseException e) { /*Do Nothing*/
                }
            }
        }

        // Guarantees a non-null result. With no stored key, LN becomes new LN_Key("EN"). With a
        // stored value that did not parse as JSON, that raw text is passed to the LN_Key
        // constructor, and a stored empty string is passed as is.
        if (CMAP_Application.LN == null){
            String LN =  app_prefs.getString("Language", "EN");
            CMAP_Application.LN = new LN_Key(LN);
        }

        return CMAP_Application.LN;
    }

    public void setLanguage() {
        SharedPreferences.Editor editor = app_prefs.edit();
        Gson gson = new Gson();
        // Stores the whole LN_Key as JSON, which getLanguage parses back on the next cold load.
        String languageST = gson.toJson(CMAP_Application.LN);
        editor.putString("Language", languageST);
        editor.commit();
        Log.v("[language"+ CMAP_Application.LN +"]", "Stored");
    }

    public String getMessage(String key) {
        // Called for its side effect: it ensures CMAP_Application.LN is set before the lookup
        // below dereferences it.
        getLanguage();
        String defaultLN = "EN";
        try{
            // The static config is read directly, not through getAdminConfig. If it is not loaded
            // yet, this throws and the default stays EN.
            defaultLN = CMAP_Application.config.getDefaultLanguage();
        }catch (Exception e){ }
        // Looks up <language ID>_<key>, then <default language>_<key>, then falls back to the
        // empty string. Example: with ID FR, default EN and key title, it returns FR_title if
        // stored, else EN_title, else an empty string.
        return app_prefs.getString(CMAP_Application.LN.getID() + "_" + key, app_prefs.getString(defaultLN + "_" + key, ""));
    }

    public void setMessage(String LN, String key, String value) {
        SharedPreferences.Editor editor = app_prefs.edit();
        // The key format must match the lookup in getMessage: language, underscore, then key.
        editor.putString(LN + "_" + key, value);
        editor.commit();
    }


    /*
     * User Group
     */
    public User getUser() {
        try{
            // Decrypts and then parses. Any failure is swallowed, and the current static value,
            // possibly null, is returned.
            if (CMAP_Application.user == null) {
                String userSt = app_prefs.getString("user", "");
                if(!userSt.equals("")) {
                    String clearUser = UtilityClass.decrypt(context, userSt);
                    Gson gson = new Gson();
                    CMAP_Application.user = gson.fromJson(clearUser, User.class);

                    Log.v("[user]", "loaded");
                }
            }
        }catch(Exception e){}
        return CMAP_Application.user;
    }

    public void updateUserLN(){
        // Loads the user from storage first, so the language update still works when the static
        // field was not yet filled.
        getUser();
        if (CMAP_Application.user != null){
            CMAP_Application.user.setLanguage(getLanguage());
            // Persists the change. Without this call the new language would live only in memory.
            setUser();
        }
    }

    public void setUser() {
        try {
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            String userST = gson.toJson(CMAP_Application.user);
            String saveST = UtilityClass.encrypt(context, userST);
            editor.putString("user", saveST);
            editor.commit();
            Log.v("[User]", "Stored");
        }catch(Exception e){
            //Do Nothing
        }
    }

    public String getLogin(){
        // Always rereads storage and overwrites the static login, unlike the lazy getters.
        CMAP_Application.LOGGIN = app_prefs.getString("loggin","");
        return CMAP_Application.LOGGIN;
    }

    public String getPassWord(){
        // Reloads when the static password is null or empty, so the empty value left by
        // clearStoredData causes a fresh read.
        if(CMAP_Application.PASSWORD==null || CMAP_Application.PASSWORD.equals(""))
            CMAP_Application.PASSWORD = UtilityClass.decrypt(context, app_prefs.getString("password",""));
        return CMAP_Application.PASSWORD;
    }

    /**
     * Unconditionally replaces both static credentials with the stored ones, discarding any
     * unsaved in-memory values.
     */
    public void _CredentialsSync(){
        CMAP_Application.LOGGIN = app_prefs.getString("loggin","");
        CMAP_Application.PASSWORD = UtilityClass.decrypt(context, app_prefs.getString("password",""));
    }

    /**
     * Synchronized on this instance, so the login and password of one call go out in a single
     * commit.
     */
    public synchronized void saveCredentials() {
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putString("loggin", CMAP_Application.LOGGIN);
        // A missing stay_connected key counts as false here. The password is therefore blanked
        // unless the flag was written earlier, for example by isStayConnected.
        if(shouldStayConnected(false)) {
            editor.putString("password", UtilityClass.encrypt(context, CMAP_Application.PASSWORD));
        }else
            editor.putString("password", "");
        editor.commit();
        Log.v("[Login/PassWord]", "Stored");
    }

    /**
     * Returns a boxed Boolean, and defaultValue applies only when the key is absent.
     */
    public Boolean shouldStayConnected(boolean defaultValue){
        return app_prefs.getBoolean("stay_connected", defaultValue);
    }

    public boolean isStayConnected(){
        // An absent key means the default of true, and that value is written back. Later reads
        // that default to false, such as in saveCredentials and setSavedPassWord, then also see
        // true.
        boolean value = true;
        if(!app_prefs.contains("stay_connected"))
            setStayConnected(value);
        else
            value = shouldStayConnected(true);
        return value;
    }
    public void setStayConnected(boolean stay_connected){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean("stay_connected", stay_connected);
        editor.commit();
        Log.v("[stay_connected]", "Stored");
    }
    public void setSavedPassWord(String password) {
        SharedPreferences.Editor editor = app_prefs.edit();

        // Same rule as saveCredentials: only a stored true keeps the password, otherwise the entry
        // is overwritten with an empty string. The login key is not touched.
        if(app_prefs.getBoolean("stay_connected", false))
            editor.putString("password", UtilityClass.encrypt(context, password));
        else
            editor.putString("password", "");
        editor.commit();
    }

    public void updateUser(String password){
        try{
            // The in-memory password is updated even when stay_connected is off. In that case the
            // session keeps it while storage gets an empty string.
            CMAP_Application.PASSWORD = password;
            setSavedPassWord(password);
            Log.v("[User]","Updated");
        }catch(Exception e){
        }
    }

    /*
        Setting List
     */

    public SettingList getSettingList(){
        try {
            // Decrypts and parses only on first access. Later calls return the cached SettingList
            // even if storage changed.
            if (CMAP_Application.settings == null) {
                String settings = app_prefs.getString("settings","");
                if(!UtilityClass.IsNullOrEmpty(settings)) {
                    String clearSetting = UtilityClass.decrypt(context, settings);
                    Gson gson = new Gson();
                    CMAP_Application.settings = gson.fromJson(clearSetting, SettingList.class);
                    Log.v("[settings]", "loaded");
                }
            }
        }catch(Exception e){}
        return CMAP_Application.settings;
    }

    public void setSettingList() {
        // A null list is never written, so clearing settings in memory does not erase the stored
        // copy.
        if(CMAP_Application.settings!=null){
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            String settingList = gson.toJson(CMAP_Application.settings);
            String saveST = UtilityClass.encrypt(context, settingList);
            editor.putString("settings", saveST);
            editor.commit();
            Log.v("[Settings List]", "Stored");
        }
    }

    /*
       Languages List
    */

    public ArrayList<Language> getLanguageList(){
        // The null check sits outside the try, so once a list is cached, storage is not reread
        // until the field is reset.
        if(CMAP_Application.languages==null) {
            try {
                String languages = app_prefs.getString("languages", "");
                if (!UtilityClass.IsNullOrEmpty(languages)) {
                    String clearSetting = UtilityClass.decrypt(context, languages);
                    Gson gson = new Gson();
                    CMAP_Application.languages = gson.fromJson(clearSetting, new TypeToken<ArrayList<Language>>() {
                    }.getType());
                    Log.v("[languages]", "loaded");
                }
            } catch (Exception e) {
            }
        }
        return CMAP_Application.languages;
    }

    public void setLanguageList() {
        try{
            // Failures in serialization, encryption or the commit are swallowed, and the
            // previously stored list stays in place.
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            String languageList = gson.toJson(CMAP_Application.languages, new TypeToken<ArrayList<Language>>(){}.getType());
            String saveST = UtilityClass.encrypt(context, languageList);
            editor.putString("languages", saveST);
            editor.commit();
            Log.v("[Language List]", "Stored");
        }catch(Exception e){

        }
    }


    /*
       Documents Notifications
    */
    public void _SetNotificationsList() {
        try{
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            // Written as encrypted JSON under document_notifs, the key that getNotificationsList
            // reads back.
            String docNotifList = gson.toJson(CMAP_Application.mDocumentNotification, new TypeToken<ArrayList<DocumentNotification>>(){}.getType());
            String saveST = UtilityClass.encrypt(context, docNotifList);
            editor.putString("document_notifs", saveST);
            editor.commit();
            Log.v("[Documents Notifications]", "Stored");
        }catch(Exception e){
            //Do nothing
        }
    }
    public ArrayList<DocumentNotification> getNotificationsList() {
        try{
            // Loaded at most once while the field stays set. clearStoredData resets it to null.
            if(CMAP_Application.mDocumentNotification==null){
                String stored = app_prefs.getString("document_notifs", "");
                if (!UtilityClass.IsNullOrEmpty(stored)) {
                    String clearNotifs = UtilityClass.decrypt(context, stored);
                    Gson gson = new Gson();
                    CMAP_Application.mDocumentNotification = gson.fromJson(clearNotifs, (new TypeToken<ArrayList<DocumentNotification>>(){}.getType()));
                    Log.v("[Documents Notifications]", "loaded");
                }
            }
        }catch(Exception e){
            //Do nothing
        }
        return CMAP_Application.mDocumentNotification;
    }


    public String getPassWordSecurityPolicy(){
        // Always rereads and overwrites the static policy, so a value set in memory but not saved
        // is replaced on the next call.
        CMAP_Application.PASSWORD_SECURITY_POLICY = app_prefs.getString("password_policy","");
        return CMAP_Application.PASSWORD_SECURITY_POLICY;
    }

    public void setPassWordSecurityPolicy(){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putString("password_policy", CMAP_Application.PASSWORD_SECURITY_POLICY);
        Log.v("[PWS Policy]", CMAP_Application.PASSWORD_SECURITY_POLICY+" [Stored]");
        editor.commit();
    }


      /*
        User related personal Cached data
      */


    public ArrayList<Categorie> getGeoData(){
        try {
            if (CMAP_Application.geoData == null){
                String geoData = app_prefs.getString("geo_data","");
                if(!UtilityClass.IsNullOrEmpty(geoData)) {
                    String clearGeoData = UtilityClass.decrypt(context, geoData);
                    Gson gson = new Gson();
                    CMAP_Application.geoData = gson.fromJson(clearGeoData, new TypeToken<ArrayList<Categorie>>(){}.getType());
                    Log.v("[GeoData]", "loaded");
                }
            }
        }catch(Exception e){}
        return CMAP_Application.geoData;
    }

    public void setGeoData(){
        // Null or empty lists are skipped, so emptying the list in memory leaves the stored
        // categories. resetGeoData is what removes them.
        if(CMAP_Application.geoData!=null && !CMAP_Application.geoData.isEmpty()){
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            String catList = gson.toJson(CMAP_Application.geoData, new TypeToken<ArrayList<Categorie>>(){}.getType());
            String saveST = UtilityClass.encrypt(context,catList);
            editor.putString("geo_data", saveST);
            editor.commit();
            Log.v("[categories]", "Stored");
        }
    }

    public GeoCommand getGeoCommand() {
        try {
            if(CMAP_Application.geoCommand==null){
                String cmdGeo = app_prefs.getString("cmd_geo", "");
                if(!UtilityClass.IsNullOrEmpty(cmdGeo)){
                    String clearTemp = UtilityClass.decrypt(context, cmdGeo);
                    Gson gson = new Gson();
                    CMAP_Application.geoCommand = gson.fromJson(clearTemp, GeoCommand.class);
                    Log.v("[GeoCommand]", "loaded");
                }
            }
        }catch(Exception e){}
        return CMAP_Application.geoCommand;
    }

    public void setGeoCommand() {
        // Only a non-null command is written; a null one leaves the stored cmd_geo untouched.
        if(CMAP_Application.geoCommand!=null){
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            String geoCommandJson = gson.toJson(CMAP_Application.geoCommand);
            String saveST = UtilityClass.encrypt(context, geoCommandJson);
            editor.putString("cmd_geo", saveST);
            editor.commit();
            Log.v("[GeoCommand]", "Stored");
        }
    }


    public ArrayList<Location> getLocations() {
        try {
            if(CMAP_Application.locations == null){
                String entities = app_prefs.getString("locations", "");
                if(!UtilityClass.IsNullOrEmpty(entities)) {
                    String clearEnt = UtilityClass.decrypt(context, entities);
                    Gson gson = new Gson();
                    CMAP_Application.locations = gson.fromJson(clearEnt, new TypeToken<ArrayList<Location>>(){}.getType());
                    Log.v("[Locations]", "loaded");
                }
            }
        }catch(Exception e){}
        return CMAP_Application.locations;
    }

    public void setLocations() {
        try{
            // An OutOfMemoryError from serializing or encrypting the list is caught along with
            // exceptions. Either way nothing is committed and the old stored locations remain.
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            String locationsJson = gson.toJson(CMAP_Application.locations, new TypeToken<ArrayList<Location>>(){}.getType());
            String saveST = UtilityClass.encrypt(context,locationsJson);
            editor.putString("locations", saveST);
            editor.commit();
            Log.v("[Locations]", "Stored");
        }catch(Exception|OutOfMemoryError e){

        }
    }

    /**
     * Removes the three geolocation keys in one commit but leaves geoCommand, geoData and
     * locations in memory. The getters keep returning those until the fields are nulled, as
     * clearStoredData does.
     */
    public void resetGeoData() {
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.remove("cmd_geo");
        editor.remove("geo_data");
        editor.remove("locations");
        editor.commit();
    }

    public boolean webCacheLoaded() {
        // False until setWebCache(true) has run.
        return app_prefs.getBoolean("web_cache", false);
    }

    public void setWebCache(boolean cacheExist) {
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean("web_cache", cacheExist);
        editor.commit();
    }

    public boolean isFromBg(){
        // False when setFromBg has never been called.
        boolean isBackground = app_prefs.getBoolean("from_bg", false);
        Log.v("[isBackground]","Get:: "+isBackground);
        return isBackground;
    }

    public void setFromBg(boolean isBackground) {
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean("from_bg", isBackground);
        editor.commit();
        Log.v("[isBackground]","Save: "+isBackground);
    }

    public String getSessionCookie(){
        try {
            // Reloads when the cookie is null or empty. After emptySessionCookie the stored value
            // is empty too, so every call rereads storage.
            if(UtilityClass.IsNullOrEmpty(CMAP_Application.PrivateSessionWebCookie))
            {
                CMAP_Application.PrivateSessionWebCookie = app_prefs.getString("cookies", "");
                UtilityClass.Log("[cookies]","Get",Log.VERBOSE);
            }
        }catch(Exception e){}
        return CMAP_Application.PrivateSessionWebCookie;
    }

    public void emptySessionCookie() {
        // Goes through setSessionCookie, so the static field and storage are emptied together.
        setSessionCookie("");
    }

    public void setSessionCookie(String cookies) {
        // The static field is updated before the write, so getSessionCookie returns the new value
        // without touching storage.
        CMAP_Application.PrivateSessionWebCookie = cookies;
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putString("cookies", CMAP_Application.PrivateSessionWebCookie);
        UtilityClass.Log("[cookies]","Save",Log.DEBUG);
        editor.commit();
    }

    /*
       Tutorial Helper for the "Get Started" main App Flux
    */

    public ArrayList<GetStartedDocument> getGetStartedDocuments() {
        try{
            // The document list is stored under the key getStartedLoaded and follows the same
            // load-once pattern as the other encrypted lists.
            if(CMAP_Application.mGetStartedDocuments==null){
                String docs = app_prefs.getString("getStartedLoaded", "");
                if(!UtilityClass.IsNullOrEmpty(docs)){
                    String clearDocList = UtilityClass.decrypt(context,docs);
                    Gson gson = new Gson();
                    CMAP_Application.mGetStartedDocuments = gson.fromJson(clearDocList, new TypeToken<ArrayList<GetStartedDocument>>(){}.getType());
                    Log.v("[getStarted]", "loaded");
                }
            }
        }catch(Exception e){}
        return CMAP_Application.mGetStartedDocuments;
    }

    public void saveGetStartedDocuments() {
        try{
            SharedPreferences.Editor editor = app_prefs.edit();
            Gson gson = new Gson();
            // As in setLocations, an OutOfMemoryError is caught too, and the old stored list stays
            // when the write fails.
            String docList = gson.toJson(CMAP_Application.mGetStartedDocuments, new TypeToken<ArrayList<GetStartedDocument>>(){}.getType());
            String saveST = UtilityClass.encrypt(context, docList);
            editor.putString("getStartedLoaded", saveST);
            editor.commit();
            Log.v("[getStarted]", "Stored");
        }catch(Exception|OutOfMemoryError e){}
    }

    public void remove(String key){
        // Removes one key but leaves the matching static field alone, so a value already cached by
        // a getter survives.
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.remove(key);
        editor.commit();
    }



    public static <T> String objectToJson(T object){
        final Type type = new TypeToken<T>() {
        }.getType();
        final Gson gsonObj = new Gson();
        return gsonObj.toJson(object, type);
    }

    /**
     * The result is cast unchecked to T, so c must match the type the caller assigns it to. A
     * mismatch surfaces as a ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonToObject(final Class c, final String json) {
        final Gson gsonObj = new Gson();
        return (T) gsonObj.fromJson(json, c);
    }


    /**
     * Nulls the cached statics first, then calls the two RemoteUtilityClass clear methods, and
     * finally wipes every stored key.
     */
    public void clearStoredData(){
        //Helper to DIE Gracefully
        //Account
        CMAP_Application.licenses = null;
        // Only the fields listed below are reset in memory. Other cached fields, such as the
        // languages, keep their values.
        CMAP_Application.domain = null;
        CMAP_Application.environment = null;
        CMAP_Application.publish_key = null;
        CMAP_Application.CURRENT_ENVIRONMENT = null;
        //Configuration
        CMAP_Application.config = null;
        //Languages
        CMAP_Application.LN = null;
        //User
        CMAP_Application.user = null;
        // Credentials are reset to empty strings rather than null. getPassWord treats both the
        // same way and reloads from storage.
        CMAP_Application.LOGGIN = "";
        CMAP_Application.PASSWORD = "";
        //Side Menu
        CMAP_Application.SideMenu_BT = null;
        CMAP_Application.mSideMenuWrapper = null;
        CMAP_Application.SideMenuReady = false;

        CMAP_Application.mDocumentNotification = null;

        CMAP_Application.mGetStartedDocuments = null;

        //Settings and geolocation of the account
        CMAP_Application.settings = null;
        CMAP_Application.locations = null;
        CMAP_Application.geoData = null;
        CMAP_Application.geoCommand = null;


        RemoteUtilityClass._ClearSession();
        RemoteUtilityClass._ClearSessionCookies();

        SharedPreferences.Editor editor = app_prefs.edit();
        // clear() removes every key, including stay_connected, versionCode and all per-language
        // messages. Afterwards isStayConnected seeds true again and getVersionCode returns 1.
        editor.clear();
        editor.commit();

    }
}
