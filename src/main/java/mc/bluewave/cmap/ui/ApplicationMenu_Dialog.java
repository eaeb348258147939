/*
 * Builds and shows the application's main menu as a list dialog whose rows depend on connectivity,
 * the user's rights and the app config. showMenu collects Items from the add methods in a fixed
 * order: about, connection, reset, settings or sign-in, home, launchers, index and log out. It
 * then wraps them in a ListAdapter inside an AlertDialog and runs the click listener of the tapped
 * row. menuCount is shared state, raised by most add methods, and decides whether the dialog
 * appears at all. Several actions check the connection again when tapped and show an error toast
 * when offline.
 */
package mc.bluewave.cmap.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ApplicationMenu_Dialog extends Dialog {
    private Context context;
    private Preferences prefs;
    /**
     * Only ever incremented and never reset, so it accumulates across showMenu calls. Not every
     * added row raises it: the settings, notification and sign-in rows leave it unchanged.
     */
    private int menuCount = 0;
    private Items_Helper helper;

    public ApplicationMenu_Dialog(Context context) {
        super(context);
        this.context = context;

        this.helper = new Items_Helper(context);
        this.prefs = new Preferences(context);
        // Called once here, before any menu building reads CMAP_Application.config.
        prefs.getAdminConfig();
    }

    public void showMenu() {
        // Add Items + Listeners
        final ArrayList<Item> items = get_MainMenu_Items();
        // Show Dialog
        if (menuCount > 0) {
            // The dialog is shown only when menuCount is positive, styled with the translucent
            // animation.
            StyleUtilityClass.setDialogStyle(context,
                    MainMenuDialog(items), true, false, android.R.style.Animation_Translucent).show();
        }
    }

    /**
     * Rows map to menu entries by position, since the click handler looks up menu.get(which).
     */
    public AlertDialog MainMenuDialog(final ArrayList<Item> menu) {
        ListAdapter<Item> m_adapter = new ListAdapter<Item>(context,
                menu, "item-main-menu", true, true);
        return new AlertDialog.Builder(context).setAdapter(
                m_adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remove the Dialog UI
                        dismiss();

                        // Listener Response
                        Item current = menu.get(which);
                        // A row with no listener, such as About, only closes the menu. The View
                        // passed on is this dialog's current focus, which may be null.
                        if (current.getListener() != null) {
                            current.getListener().onClick(getCurrentFocus());
                        }
                    }
                }).setCancelable(true).create();
    }

    private ArrayList<Item> get_MainMenu_Items() {
        // Main Menu
        final ArrayList<Item> menu = new ArrayList<Item>();
        // The order of these calls sets the order of rows in the dialog.
        addVersionInfos(menu);
        addConnectionSettings(menu);
        addResetOption(menu);
        addSettingOption(menu);
        addHomeLauncherOptions(menu);
        addIndexOption(menu);
        addLogOutOption(menu);

        return menu;
    }

    private void addVersionInfos(ArrayList<Item> menu) {
        String details = "<i>"
                + UtilityClass.getLabelByUserLanguageName(context,
                "L_Version_Text") + "</i> : <b>["
                + CMAP_Application.Version + "]</b>";

        // Adding CMAP Platform version if the user have the
        // right !
        prefs.getUser();
        // The About row is always added and always raises menuCount. Its HTML description gains a
        // second line with the platform version only for a loaded user holding the
        // CMAP_DisplaySofwareVersion_Access right; prefs.getUser() is called before
        // CMAP_Application.user is read.
        if (CMAP_Application.user != null
                && CMAP_Application.user
                ._HasRight("CMAP_DisplaySofwareVersion_Access"))
            details += "<br/><i>"
                    + UtilityClass.getLabelByUserLanguageName(context,
                    "L_CMAP_Version_Text") + "</i> : <b>["
                    + CMAP_Application.CMAP_Version + "]</b>";
        // About menu
        menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context,
                "L_About_Text"), R.drawable.about, details, null));

        // Menu Count incrim menu length.
        menuCount++;
    }

    private void addConnectionSettings(ArrayList<Item> menu) {
        // Offered only while offline; tapping it opens the wireless settings.
        if (!RemoteUtilityClass.isInternetOn(context)) {
            // Go to Wireless parameters
            menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context,
                    "L_NoConnTitle_Text"), R.drawable.connct,
                    UtilityClass.getLabelByUserLanguageName(context,
                            "L_NoConnTitle_Text"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilityClass.WIRELESS_SETTINGS(context);
                }
            }));
            // Menu Count incrim menu length.
            menuCount++;
        }
    }

    private void addResetOption(ArrayList<Item> menu) {
        // Reset Environment .
        prefs.getUser();
        // Needs a loaded user with the CMAP_ResetEnvironment_Access right. The reset itself runs
        // only if the device is online when tapped, otherwise an error toast is shown.
        if (CMAP_Application.user != null
                && CMAP_Application.user
                ._HasRight("CMAP_ResetEnvironment_Access")) {
            // Reset Environment : Domaine / Language choosing !
            menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context,
                    "L_Localization_Text"), R.drawable.globalization, UtilityClass
                    .getLabelByUserLanguageName(context, "L_DomainChoose_Text"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RemoteUtilityClass.isInternetOn(context))
                                // Reset Application
                                UtilityClass._ResetApplication(context);
                            else
                                // Connection error : Wireless settings
                                UtilityClass.ErrorToast(context);
                        }
                    }

            ));
            // Menu Count incrim menu length.
            menuCount++;
        }
    }

    private void addSettingOption(ArrayList<Item> menu) {
        // Non-public users may get settings, password and notification rows; public users get a
        // single sign-in row instead. Of these, only the password row raises menuCount.
        if (!LoginUtilityClass.IsUserPublic()) {
            // SETTINGS PARAMETERS
            if (CMAP_Application.config.isActivateChangeSetting())
                menu.add(new Item(UtilityClass.getLabelByUserLanguageName(
                        context, "L_SettingsTitle_Text"),
                        R.drawable.parameters, UtilityClass
                        .getLabelByUserLanguageName(context,
                                "L_SettingsDesc_Text"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Go To Settings View
                        UtilityClass.GoSettings(context);
                    }
                }));

            // Update Password
            if (!CMAP_Application.config.isHiddenChangePassword()
                    && !CMAP_Application.isExternalPrivate) {
                // Change password
                menu.add(new Item(UtilityClass.getLabelByUserLanguageName(
                        context, "L_Password_Text"), R.drawable.pass,
                        UtilityClass.getLabelByUserLanguageName(context,
                                "L_MustChangePass_Desc_Text"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Check connection
                                if (RemoteUtilityClass.isInternetOn(context))
                                    // Do the update
                                    UtilityClass.ShowChangePassDialog(context,
                                            true, false);
                                else
                                    // Connection error : Wireless settings
                                    UtilityClass.ErrorToast(context);
                            }
                        }));

                // Menu Count incrim menu length.
                menuCount++;
            }

            // Notifications : Count > 0 ,Show the line !
            if (!CMAP_Application.config.isNotificationHidden()
                    && CMAP_Application.Notif_Count > 0) {
                // Added only when notifications aren't hidden and Notif_Count is above zero.
                menu.add(UtilityClass.get_NotificationItem(context));
            }

        } else
            // Authentication
            menu.add(new Item(UtilityClass.getLabelByUserLanguageName(context,
                    "L_AuthTitle_Text"), R.drawable.key, UtilityClass
                    .getLabelByUserLanguageName(context, "L_AuthDesc_Text"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (RemoteUtilityClass.isInternetOn(context))
                                UtilityClass.Authenticate(context, false);

                            else
                                // Connection error : Wireless settings
                                UtilityClass.ErrorToast(context);
                        }
                    }));
    }

    private void addHomeLauncherOptions(ArrayList<Item> menu) {
        // Home and launcher rows are considered only while the fast bar is off, and config can
        // hide each of them on its own.
        if(!CMAP_Application.config.isFastBarActivated()){
            // Go To Launch Dashboard .
            if (!CMAP_Application.config.isHiddenGoToHomeMenu())

                // Check if the menu launcher is allowed for the current
                // User !
                if (UtilityClass.isHomeOnly(context, false)) {
                    // The home row also needs isHomeOnly(context, false) to be true. Its
                    // description and icon are overwritten after get_HomeItem builds it.
                    Item Home = null;
                    if (CMAP_Application.config.isFastBarActivated())
                        Home = UtilityClass.get_HomeItem(true, context);
                    else
                        Home = UtilityClass.get_HomeItem(false, context);

                    // Input Home Menu Desc
                    Home.setItemDesc(UtilityClass
                            .getLabelByUserLanguageName(context,
                                    "L_HomeDesc_Text"));

                    // Input Home Menu icon
                    Home.setMenu_Icon(R.drawable.home);

                    // Add the item
                    menu.add(Home);

                    // Menu Count incr menu length.
                    menuCount++;
                }

            // Go To Users Dashboard .
            if (!CMAP_Application.config.isHiddenGoToLauncherMenu())

                // Lanceurs
                if (helper.getLauncherItems() != null
                        && !helper.getLauncherItems().getItems().isEmpty()) {
                    // Reached only when the launcher list is non-null with at least one item;
                    // description and icon are then overwritten.
                    Item Launcher = null;

                    if (CMAP_Application.config.isFastBarActivated())
                        Launcher = UtilityClass.get_LauncherItem(true, context);
                    else
                        Launcher = UtilityClass.get_LauncherItem(false,
                                context);

                    // Input Launcher Menu Desc
                    Launcher.setItemDesc(UtilityClass
                            .getLabelByUserLanguageName(context,
                                    "L_LauncherDesc_Text"));
                    // Input Launcher Menu icon
                    Launcher.setMenu_Icon(R.drawable.dashbord);

                    // Add the item
                    menu.add(Launcher);

                    // Menu Count incr menu length.
                    menuCount++;
                }
        }
    }

    /**
     * Needs all four conditions: the index menu isn't hidden, the start mode is "index" or the
     * index is activated, the fast bar is off, and the mobility list is non-empty. For example,
     * start mode "index" with the index inactive still qualifies if the other three hold.
     */
    private void addIndexOption(ArrayList<Item> menu) {
        // Go To Index Dashboard .
        if (!CMAP_Application.config.isHiddenGoToIndexMenu()
                && (CMAP_Application.config.getStartMode().equals("index") || CMAP_Application.config
                .isIndexActivated()) && !CMAP_Application.config.isFastBarActivated())
            if (helper.getMobilityItems() != null
                    && !helper.getMobilityItems().getItems().isEmpty()) {
                Item Index = UtilityClass.get_IndexItem(false, context);
                // Input Index Menu Desc
                Index.setItemDesc(UtilityClass.getLabelByUserLanguageName(
                        context, "L_IndexDesc_Text"));

                // Input Index Menu icon
                Index.setMenu_Icon(UtilityClass.getEmbeddedIcon("INDEX"));

                // Add the item
                menu.add(Index);

                // Menu Count incr menu length.
                menuCount++;
            }

    }

    private void addLogOutOption(ArrayList<Item> menu) {
        if (!LoginUtilityClass.IsUserPublic()
                && !CMAP_Application.config.isHiddenLogginOutMenu()) {
            // The labels are final so the listener can pass the same title and description to the
            // log-out confirmation, which opens only when online.
            final String log_Out_Txt = UtilityClass
                    .getLabelByUserLanguageName(context, "L_LogOutTitle_Text");
            final String log_Out_Desc_Txt = UtilityClass
                    .getLabelByUserLanguageName(context, "L_LogOutDesc_Text");

            // Login out Title
            menu.add(new Item(log_Out_Txt, R.drawable.logout, log_Out_Desc_Txt,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (RemoteUtilityClass.isInternetOn(context))
                                UtilityClass._SetLogOutDialog(context, null,
                                        log_Out_Txt, log_Out_Desc_Txt);

                            else
                                // Connection error : Wireless settings
                                UtilityClass.ErrorToast(context);
                        }
                    }));

            // Menu Count incrim menu length.
            menuCount++;
        }
    }
}
