/*
 * Static helpers shared by the app's activities and fragments: navigation to the home, launcher,
 * index, notification and web pages, start-mode resolution, file, icon and bitmap storage,
 * localized labels, dialogs, toasts and screen metrics. Navigation builds an argument bundle that
 * becomes either the arguments of a fragment pushed onto an IFragmentActivity or the extras of an
 * intent for Main_Entry. Much state lives in CMAP_Application statics (config, user,
 * mBitmapIcones, get-started documents, auth-item flags), which many methods read and write. Most
 * methods cast the Context to Activity, so they need an activity context. The storage helpers
 * expect File_Storage to be set first, as setLocalParameter does.
 */
package mc.bluewave.cmap.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Setting;
import mc.bluewave.cmap.activities.Splash;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.FooterContentLoader;
import mc.bluewave.cmap.contentloaders.LanguageUpdateLoader;
import mc.bluewave.cmap.contentloaders.ListContentLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.AuthDoc_Fragment;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.models.GetStartedDocument;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.MultipartFileEntity;
import mc.bluewave.cmap.models.Version;
import mc.bluewave.cmap.tools.location.Locations_Helper;
import mc.bluewave.cmap.ui.CustomDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class UtilityClass {
	/**
	 * Screen metrics filled on the first getScreenMetrics call and reused for every later call,
	 * whatever activity is passed afterwards.
	 */
	private static DisplayMetrics metrics;

	/**
	 * Maps an item type to a bundled drawable id and returns 0 when no branch matches. Exact names
	 * compare case-insensitively, but the "image" and "video" prefix tests are case-sensitive. So
	 * "image/png" gets the image icon, while "ImagesView" falls through to its own branch. HOME
	 * and Launcher use ids held in CMAP_Application rather than R.drawable. A null type throws.
	 */
	public static int getEmbeddedIcon(String type) {
		int icon = 0;
		if (type.equalsIgnoreCase("list")) {
			icon = R.drawable.open_dir;
		} else if (type.equalsIgnoreCase("RichList")) {
			icon = R.drawable.richlist;
		} else if (type.equalsIgnoreCase("text/html")) {
			icon = R.drawable.htmldoc;
		} else if (type.equalsIgnoreCase("application/pdf")) {
			icon = R.drawable.pdf;
		} else if (type.equalsIgnoreCase("HOME")) {
			icon = CMAP_Application.res_Home;
		} else if (type.startsWith("image")) {
			icon = R.drawable.image;
		} else if (type.equalsIgnoreCase("ImagesView")) {
			icon = R.drawable.images;
		} else if (type.startsWith("video")) {
			icon = R.drawable.video;
		} else if (type.equalsIgnoreCase("INDEX")) {
			icon = R.drawable.webpart;
		} else if (type.equalsIgnoreCase("SQLv")) {
			icon = R.drawable.sqlreport;
		} else if (type.equalsIgnoreCase("Launcher")) {
			icon = CMAP_Application.res_Launcher;
		}
		return icon;
	}

	public static Bitmap ResourceBitMap(Context mContext, int ResID) {
		return BitmapFactory.decodeResource(mContext.getResources(), ResID);
	}

	/**
	 * Changes the default only in the opposite direction. With default true, only "false" (any
	 * case) or "0" make it false. With default false, only "true" or "1" make it true. Example:
	 * ("0", true) gives false, ("0", false) stays false, ("yes", true) stays true. Null or empty
	 * input returns the default.
	 */
	public static boolean _StringToBoolean(String newValue, boolean deftValue) {
		if (!IsNullOrEmpty(newValue)) {
			if (deftValue) {
				if (newValue.equalsIgnoreCase("false") || newValue.equals("0")) {
					deftValue = false;
				}
			} else {
				if (newValue.equalsIgnoreCase("true") || newValue.equals("1")) {
					deftValue = true;
				}
			}
		}
		return deftValue;
	}

	/**
	 * True only for the exact strings "1" to "5"; any other value, including "0" or "6", gives
	 * false, and null throws.
	 */
	public static boolean ItemCacheStringToBoolean(String st) {
		boolean b = false;
		if (st.equalsIgnoreCase("1") || st.equalsIgnoreCase("2") || st.equalsIgnoreCase("3") || st.equalsIgnoreCase("4")
				|| st.equalsIgnoreCase("5")) {
			b = true;
		}
		return b;
	}

	public static void hideFooter(Context mContext) {
		// Looks up the footer container by R.id.sculiste in the given activity, so the context
		// must be an Activity.
		hideFooter(mContext, (RelativeLayout) ((Activity) mContext).findViewById(R.id.sculiste));
	}

	/**
	 * Rebuilds the fast-bar footer from scratch, always emptying the container first.
	 * FooterContentLoader fills it only when fast-bar items exist, HeaderVisible is true, the
	 * admin config enables the fast bar and isHomeOnly(..., true) agrees. Every other path hides
	 * it. Errors are logged and the container is still returned; it is null if the lookup itself
	 * failed.
	 */
	public static RelativeLayout setFSB(Context mContext, final Fragment fg,
			final NextItemProvider CPV, boolean HeaderVisible) {
		RelativeLayout rl = null;
		try {
			rl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.sculiste);
			rl.removeAllViews();

			if (new Items_Helper(mContext).getFastBarItems() != null) {
				if (!HeaderVisible) {
					hideFooter(mContext, rl);
				} else {
					if (new Preferences(mContext).getAdminConfig().isFastBarActivated() && isHomeOnly(mContext, true)) {
						StyleUtilityClass.setToolBar_BG(mContext, rl);
						// run() is called directly, so the footer is filled synchronously on the
						// calling thread.
						new FooterContentLoader(rl, CPV, mContext, fg).run();
					} else {
						hideFooter(mContext, rl);
					}
				}
			} else {
				hideFooter(mContext, rl);
			}
		} catch (Exception e) {
			Log.e("[FSB]", "Error: ", e);
		}
		return rl;
	}

	/**
	 * Empties and collapses the footer, then clears the padding of content_frame so the content
	 * takes back the space. The padding step is skipped silently when the context is not a
	 * FragmentActivity or the frame is absent.
	 */
	public static void hideFooter(Context mContext, RelativeLayout rl) {
		rl.removeAllViews();
		rl.setVisibility(android.view.View.GONE);
		try {
			((FragmentActivity) mContext).findViewById(R.id.content_frame)
					.setPadding(0, 0, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Decides whether navigation beyond the home page is available. It returns false when fastBar
	 * is not asked for and the start mode is not "home" with a home item. Otherwise it starts true
	 * and turns false only when home is the sole content: no launcher items, no fast-bar items
	 * when fastBar is set, and no mobility items when the index is activated. Example: fastBar
	 * true, mode "home", home present, empty launcher and fast bar, index off gives false.
	 */
	public static boolean isHomeOnly(Context mContext, boolean fastBar) {
		boolean res = false;
		Preferences prefs = new Preferences(mContext);
		Items_Helper item_helper = new Items_Helper(mContext);
		// Refreshes the shared CMAP_Application.config as a side effect, so later readers see the
		// current admin config.
		CMAP_Application.config = prefs.getAdminConfig();

		boolean isHome = CMAP_Application.config
				.getStartMode().equalsIgnoreCase("home")
				&& item_helper.getHomeItem() != null;
		if (fastBar || isHome) {
			res = true;
			boolean noLauncher = (item_helper.getLauncherItems() == null || item_helper
					.getLauncherItems().getItems().isEmpty());
			boolean noFastBar = item_helper.getFastBarItems() == null || item_helper.getFastBarItems().getItems().isEmpty();
			boolean noContent = item_helper.getMobilityItems() == null || item_helper.getMobilityItems().getItems().isEmpty();
			boolean onlyHome = isHome;
			if (fastBar) {
				onlyHome = onlyHome && noLauncher && noFastBar;
			} else {
				onlyHome = onlyHome && noLauncher;
			}
			if (CMAP_Application.config.isIndexActivated()) {
				onlyHome = onlyHome && noContent;
			}
			if (onlyHome) {
				res = false;
			}
		}
		return res;
	}

	/**
	 * Hit test in screen coordinates with inclusive edges: a 100x50 view at (10,20) contains
	 * (110,70) but not (111,70).
	 */
	public static boolean isViewContains(View view, int rx, int ry) {
		int[] l = new int[2];
		view.getLocationOnScreen(l);
		int x = l[0];
		int y = l[1];
		int w = view.getWidth();
		int h = view.getHeight();

		if (rx < x || rx > x + w || ry < y || ry > y + h) {
			return false;
		}
		return true;
	}

	/**
	 * Opens the map controller fragment with a copy of the caller's arguments, so the map screen
	 * does not change the caller's bundle. For a home-screen caller, the copy is replaced by a
	 * fresh bundle typed MapDataController and flagged non-home, which also drops any fromFlipView
	 * flag. When the caller has no arguments, the map gets none and fromFlipView stays false.
	 */
	public static void Go_GeoLocations(Context mContext, Fragment caller) {
		Fragment mapFg = new MapDataController_Fragment();
		boolean fromFlipView = false;
		Bundle args = caller.getArguments();
		Bundle bundle = args != null ? (Bundle) args.clone() : null;
		if (bundle != null) {
			boolean isHomeScreen = bundle.getBoolean("isHomeScreen", false);
			if (isHomeScreen) {
				bundle = new Bundle();
				bundle.putString("type", "MapDataController");
				bundle.putBoolean("isHomeScreen", false);
			}
			fromFlipView = bundle.getBoolean("fromFlipView", false);
			mapFg.setArguments(bundle);
		}
		_StartFragment(mContext, caller, mapFg, fromFlipView);
	}

	/**
	 * Pushes the fragment into the context if it is an IFragmentActivity, then repeats the push on
	 * each parent activity up the chain, so nested activities each receive it. The fromFlipView
	 * form also passes the old fragment. The getParent cast requires an Activity context.
	 */
	public static void _StartFragment(Context mContext, Fragment old_fg, Fragment new_fg, boolean fromFlipView) {
		if (mContext instanceof IFragmentActivity) {
			if (fromFlipView) {
				((IFragmentActivity) mContext).pushContent(old_fg, new_fg);
			} else {
				((IFragmentActivity) mContext).pushContent(new_fg);
			}
		}
		Activity parent = ((Activity) mContext).getParent();
		if (parent != null) {
			_StartFragment(parent, old_fg, new_fg, fromFlipView);
		}
	}

	/**
	 * The three map entry points share one gate: with no connection they show the localized
	 * no-connection toast and never call Locations_Helper.
	 */
	public static void StartMap(Context context, Fragment caller) {
		if (RemoteUtilityClass.isInternetOn(context)) {
			Locations_Helper.StartMap(context, caller);
		} else {
			show_Toast(context,getLabelByUserLanguageName(context,"L_No_Conn_Text"));

		}
	}

	public static void StartMapDataTab(Context context, Fragment caller) {
		if (RemoteUtilityClass.isInternetOn(context)) {
			Locations_Helper.StartMapDataTab(context, caller);
		} else {
			show_Toast(context,getLabelByUserLanguageName(context,"L_No_Conn_Text"));
		}
	}

	public static void StartMapDataList(Context context, Fragment caller,
			String destination) {
		if (RemoteUtilityClass.isInternetOn(context)) {
			Locations_Helper.StartMapDataList(context, caller, destination);
		} else {
			show_Toast(context,getLabelByUserLanguageName(context,"L_No_Conn_Text"));
		}
	}

	/**
	 * Opens Setting with the "setting" extra and a right-in/left-out transition; the transition
	 * needs an Activity context.
	 */
	public static void GoSettings(final Context context) {
		Intent intent = new Intent(context, Setting.class);
		intent.putExtra("setting", true);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.right_in,
				R.anim.left_out);
	}

	/**
	 * Builds home arguments from the stored home item. If homeExtras fails, for instance with no
	 * home item, the bundle is null. The fragment then gets no arguments, and the activity path
	 * starts Main_Entry without extras.
	 */
	public static void Go_Home(final Context mContext) {
		Item home = new Items_Helper(mContext).getHomeItem();
		Bundle objetbundle = homeExtras(mContext, new Preferences(mContext), home);
		if (mContext instanceof IFragmentActivity) {
			HTML_Fragment fg = new HTML_Fragment();
			if (objetbundle != null) {
				fg.setArguments(objetbundle);
			}
			((IFragmentActivity) mContext).pushContent(fg);
		} else {
			StartActivity(mContext, getMainIntent(mContext, objetbundle));
		}
	}
	
	/**
	 * Starts the intent with a fade transition, then requests a garbage collection on a background
	 * thread. A null context or intent makes it a no-op, and a non-Activity context throws.
	 */
	public static void StartActivity(Context cxt, Intent i) {
		if (cxt!=null && i != null) {
			((Activity) cxt).startActivity(i);
			((Activity) cxt).overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			SystemGC();
		}
	}
	
	/**
	 * Same as StartActivity but waits for a result; only the intent is null-checked.
	 */
	public static void startActivityForResult(Context cxt, Intent i,int requestCode) {
		if (i != null) {
			((Activity) cxt).startActivityForResult(i, requestCode);
			((Activity) cxt).overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			SystemGC();
		}
	}

	/**
	 * Start launcher view
	 * 
	 * @param mContext
	 */
	public static void Go_Launcher(final Context mContext) {
		// Inside a fragment shell the launcher goes straight to DashBoard_Fragment; other contexts
		// restart Main_Entry through getMainIntent with CLEAR_TOP.
		Bundle extras = launcherExtras(mContext);
		if (mContext instanceof IFragmentActivity) {
			DashBoard_Fragment fg = new DashBoard_Fragment();
			if (extras != null) {
				fg.setArguments(extras);
			}
			((IFragmentActivity) mContext).pushContent(fg);
		} else {
			StartActivity(mContext, getMainIntent(mContext, extras));
		}
	}

	/**
	 * Arguments for the index screen: a RichList loaded from the "index" URL suffix, marked as
	 * home screen and readable without a connection.
	 */
	private static Bundle indexExtras(final Context mContext) {
		Bundle objetbunble = new Bundle();
		objetbunble.putString("title", "");
		objetbunble.putBoolean("isHomeScreen", true);
		objetbunble.putString("type", "RichList");
		objetbunble.putString("URL_Suffix", "index");
		objetbunble.putString("analytic_tag", "");
		objetbunble.putBoolean("needConnection", false);
		return objetbunble;
	}

	public static void Go_Index(final Context mContext) {
		Bundle extras = indexExtras(mContext);
		if (mContext instanceof IFragmentActivity) {
			RichList_Fragment fg = new RichList_Fragment();
			if (extras != null) {
				fg.setArguments(extras);
			}
			((IFragmentActivity) mContext).pushContent(fg);
		} else {
			StartActivity(mContext, getMainIntent(mContext, extras));
		}
	}

	/**
	 * Builds the side-menu notifications entry with a localized caption and description; a click
	 * routes through Go_Notifications.
	 */
	public static Item get_NotificationItem(final Context mContext) {
		String caption = getLabelByUserLanguageName(mContext,"L_NotificationsTitle_Text");
		Item notification = new Item(caption, R.drawable.notifications,
				getLabelByUserLanguageName(mContext,"L_NotificationsDesc_Text"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Go_Notifications(mContext);
					}
				});
		return notification;
	}

	public static void Go_Notifications(Context mContext) {
		// _ShouldNotify is true when the pending count is zero or negative, and that case only
		// shows a toast. The toast falls back to a built-in English message when no label is
		// found. The notifications page opens only when the count is positive.
		if (_ShouldNotify()) {
			String No_Notifications = getLabelByUserLanguageName(mContext,"L_No_Notifications_Text");
			if (IsNullOrEmpty(No_Notifications)) {
				No_Notifications = "No Notifications Messages For The Moment !";
			}
			show_Toast(mContext, No_Notifications);
		} else {
			Bundle extras = notificationsExtras(mContext);
			if (mContext instanceof IFragmentActivity) {
				HTML_Fragment fg = new HTML_Fragment();
				if (extras != null) {
					fg.setArguments(extras);
				}
				((IFragmentActivity) mContext).pushContent(fg);
			} else {
				StartActivity(mContext, getNotificationsIntent(mContext, extras));
			}
		}
	}

	private static boolean _ShouldNotify() {
		return CMAP_Application.Notif_Count <= 0;
	}

	/**
	 * Unlike getMainIntent, this sets no CLEAR_TOP flag and copies the extras without a null
	 * check.
	 */
	public static Intent getNotificationsIntent(final Context mContext,Bundle extras) {
		Intent intent = new Intent(mContext, Main_Entry.class);
		intent.putExtras(extras);
		return intent;
	}
	
	/**
	 * Notification page arguments: an offline-capable, full-screen HTML page loaded from
	 * CMAP_Application.PUSH_NOTIFS, with Restart and Push set.
	 */
	public static Bundle notificationsExtras(final Context mContext) {
		Bundle extras = new Bundle();
		extras.putString("type", "text/html");
		extras.putBoolean("Restart", true);
		extras.putString("title",getLabelByUserLanguageName(mContext,"L_NotificationsTitle_Text"));
		extras.putBoolean("offline", true);
		extras.putBoolean("Push", true);
		extras.putString("Item_URL", CMAP_Application.PUSH_NOTIFS);
		extras.putBoolean("isHomeScreen", false);
		extras.putBoolean("isFullScreenOnly", true);
		return extras;
	}

	// ////////////////////********ANIMATIONS********///////////////////////////

	/**
	 * Left Right Animation
	 * 
	 * @param duration
	 * @param left
	 * @return
	 */
	public static Animation getRightLeftAnimation(int duration, boolean left) {
		// Both directions use offsets relative to the view's own width. left=true starts one full
		// width to the right (+1.0) and slides into place; left=false starts one width to the left
		// (-1.0). Vertical offsets stay 0.
		Animation animation = null;
		if (left) { // Left->Right
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					+1.0f, Animation.RELATIVE_TO_SELF, +0.0f,
					Animation.RELATIVE_TO_SELF, +0.0f,
					Animation.RELATIVE_TO_SELF, +0.0f);
		} else {// right->LEft
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					-1.0f, Animation.RELATIVE_TO_SELF, +0.0f,
					Animation.RELATIVE_TO_SELF, +0.0f,
					Animation.RELATIVE_TO_SELF, +0.0f);
		}
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * UP-->Down Animation
	 * 
	 * @param duration
	 * @param up
	 * @return
	 */
	public static Animation getUpDownAnimation(int duration, boolean up) {
		// up=true slides in from one own height below (+1.0 to 0); up=false slides from its place
		// down by one height (0 to +1.0). Horizontal offsets stay 0.
		Animation animation = null;
		if (up) { // UP->DOWN
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					+0.0f, Animation.RELATIVE_TO_SELF, +0.0f,
					Animation.RELATIVE_TO_SELF, +1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		} else {// Down->Up
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					+0.0f, Animation.RELATIVE_TO_SELF, +0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, +1.0f);
		}
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * Wraps the animation in a set that shares one interpolator and hands it to a layout
	 * controller. The delay is the fraction of the animation duration between successive children.
	 */
	public static LayoutAnimationController setLayoutAnimationController(
			Animation anim, float delay) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);
		return new LayoutAnimationController(set, delay);
	}

	/**
	 * Styles the list, then installs a 500 ms slide with a 0.25 delay, so each row starts 125 ms
	 * after the one before. The layout animation is set before the adapter so the first filled
	 * layout is animated.
	 */
	public static void _SetListAnimation(final Context context, ListView list,
			BaseAdapter adapter, final boolean left) {
		StyleUtilityClass.setMenuListShape(context, list);
		list.setLayoutAnimation(setLayoutAnimationController(
				getRightLeftAnimation(500, left), 0.25f));
		list.setAdapter(adapter);
	}

	/**
	 * Home entry for menus: a click navigates home, then hides the action menu.
	 */
	public static Item get_HomeItem(final boolean isFSB, final Context mContext) {
		String home_text = getLabelByUserLanguageName(mContext,"L_HomeTitle_Text");
		Item home = new Item(home_text);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Go_Home(mContext);
				StyleUtilityClass.HideActionMenu();
			}
		});
		return home;
	}

	/**
	 * Launcher arguments: full-screen, marked as home screen, no connection needed, empty title.
	 */
	private static Bundle launcherExtras(final Context mContext) {
		Bundle objetbunble = new Bundle();
		objetbunble.putString("type", "Launcher");
		objetbunble.putBoolean("isHomeScreen", true);
		objetbunble.putString("title","");
		objetbunble.putBoolean("isFullScreenOnly", true);
		objetbunble.putBoolean("needConnection", false);
		return objetbunble;
	}

	/**
	 * Intent for Main_Entry with optional extras. CLEAR_TOP makes an existing Main_Entry on the
	 * back stack receive it, with the activities above it removed, instead of stacking another
	 * copy.
	 */
	public static Intent getMainIntent(Context mContext,Bundle extras) {
		Intent intent = new Intent(mContext, Main_Entry.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	public static Item get_LauncherItem(final boolean isFSB,
			final Context mContext) {
		String launcher_text = getLabelByUserLanguageName(mContext,"L_Launcher_Text");
		Item launcher = new Item(launcher_text);

		launcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Go_Launcher(mContext);
				StyleUtilityClass.HideActionMenu();
			}
		});
		return launcher;
	}

	public static Item get_IndexItem(final boolean isFSB,final Context mContext) {
		String index_text = getLabelByUserLanguageName(mContext,"L_Index_Text");
		Item index = new Item(index_text);
		index.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Go_Index(mContext);
				StyleUtilityClass.HideActionMenu();
			}
		});
		return index;
	}

	/**
	 * Returns the about item only when all of these hold: the admin config names a suffix, the
	 * catalog has an item for it with a suffix and type, and that item is visible to the user. Any
	 * exception also gives null.
	 */
	public static Item _GetHeaderAboutItem(Context cxt) {
		Item about = null;
		try {
			Preferences prefs = new Preferences(cxt);
			prefs.getAdminConfig();
			if (!IsNullOrEmpty(CMAP_Application.config.getHeaderAboutURLSuffix())) {
				Items_Helper helper = new Items_Helper(cxt);
				about = helper.getItemByURLSuffix(
						CMAP_Application.config.getHeaderAboutURLSuffix());
				if (!IsCatalogItemNullOrEmpty(about) && helper._IsVisibile(about)) {
					return about;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Same lookup as _GetHeaderAboutItem, but for the get-started suffix and using the caller's
	 * Preferences and Items_Helper.
	 */
	public static Item _GetGetStartedItem(Context cxt, Preferences prefs, Items_Helper helper) {
		Item getStarted = null;
		try {
			prefs.getAdminConfig();
			if (!IsNullOrEmpty(CMAP_Application.config.getGetStartedURLSuffix())) {
				getStarted = helper.getItemByURLSuffix(CMAP_Application.config.getGetStartedURLSuffix());
				if (!IsCatalogItemNullOrEmpty(getStarted) && helper._IsVisibile(getStarted)) {
					return getStarted;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Records that the user should see the get-started document. It loads the stored list through
	 * prefs and creates an empty list if none exists. It appends an entry for the user with the
	 * current suffix only when no entry for that user, matched ignoring case, is already there,
	 * and saves right after. Nothing happens when the config names no get-started suffix.
	 */
	public static void mAddGetStartedDocuments(Preferences prefs, String user) {
		if (!IsNullOrEmpty(CMAP_Application.config.getGetStartedURLSuffix())) {
			prefs.getGetStartedDocuments();
			if(CMAP_Application.mGetStartedDocuments==null){
				CMAP_Application.mGetStartedDocuments=new ArrayList<GetStartedDocument>();
			}
			if(!getStartedDocumentsHas(user)){
				CMAP_Application.mGetStartedDocuments.add(new GetStartedDocument(user,CMAP_Application.config.getGetStartedURLSuffix()));
				prefs.saveGetStartedDocuments();
			}
		}
	}
	
	
	/**
	 * Expects mGetStartedDocuments to be non-null, which mAddGetStartedDocuments ensures before it
	 * calls here.
	 */
	private static boolean getStartedDocumentsHas(String user) {
		boolean found = false;
		if(!CMAP_Application.mGetStartedDocuments.isEmpty()){
			for(GetStartedDocument doc:CMAP_Application.mGetStartedDocuments){
				if(!IsNullOrEmpty(doc.user) && doc.user.equalsIgnoreCase(user)){
					found= true;
					return found;
				}
			}
		}
		return found;
	}
	
	private static GetStartedDocument getStartedDocuments(String user) {
		if(CMAP_Application.mGetStartedDocuments!=null && !CMAP_Application.mGetStartedDocuments.isEmpty()){
			for(GetStartedDocument doc:CMAP_Application.mGetStartedDocuments){
				if(!IsNullOrEmpty(doc.user) && doc.user.equalsIgnoreCase(user)){
					return doc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Public users never get the document. For a private user with a stored entry: if the
	 * configured suffix changed, the entry is updated and saved and the document shows again;
	 * otherwise it shows only while not yet marked displayed. A user with no entry gets false.
	 */
	public static boolean shouldDisplayDocument(Preferences prefs) {
		boolean shouldLoad = false;
		if(!LoginUtilityClass.IsUserPublic()){
			GetStartedDocument doc = getStartedDocuments(CMAP_Application.user.getUserName());
			if(doc!=null){
				if(!doc.docId.equalsIgnoreCase(CMAP_Application.config.getGetStartedURLSuffix())){
					doc.docId=CMAP_Application.config.getGetStartedURLSuffix();
					prefs.saveGetStartedDocuments();
					shouldLoad =true;
				}else{
					if(doc.displayed){
						shouldLoad=false;
					}else{
						shouldLoad=true;
					}
				}
			}
			Log.v("[getStarted]",""+shouldLoad);
		}
		return shouldLoad;
	}

	/**
	 * Marks the current user's entries as displayed, resets every other user's entry to not
	 * displayed, then saves the whole list.
	 */
	public static void mUpdateGetStartedDocuments(Preferences prefs) {
		if(CMAP_Application.mGetStartedDocuments!=null && !CMAP_Application.mGetStartedDocuments.isEmpty()){
			for(GetStartedDocument doc:CMAP_Application.mGetStartedDocuments){
				if(!IsNullOrEmpty(doc.user) && doc.user.equalsIgnoreCase(CMAP_Application.user.getUserName())){
					doc.displayed = true;
				}else{
					doc.displayed = false;
				}
			}
			prefs.saveGetStartedDocuments();
		}
	}
	
	/**
	 * An item counts as empty when it is null or lacks either a URL suffix or an item type.
	 */
	public static boolean IsCatalogItemNullOrEmpty(Item i) {
		if (i == null || IsNullOrEmpty(i.getURLSuffix()) || IsNullOrEmpty(i.getItemType())) {
			return true;
		}
		return false;
	}

	/**
	 * Get Home extras bundle
	 * 
	 * @param context
	 * @param prefs
	 * @param home
	 * @return
	 */
	private static Bundle homeExtras(final Context context, final Preferences prefs, Item home) {
		// Any failure, such as a null home item, is logged and returns null instead of a partial
		// bundle. Item_URL joins HOME_URL with the item's suffix, and the item's offline flags are
		// copied through.
		Bundle bundle;
		try {
			bundle = new Bundle();
			bundle.putString("title", home.getItemCaption());
			bundle.putString("type", "text/html");

			bundle.putBoolean("Restart", true);

			bundle.putBoolean("HeaderVisible", home.isHeaderVisible());
			bundle.putBoolean("isHomeScreen", true);
			bundle.putString("URL_Suffix", home.getURLSuffix());
			bundle.putString("Item_URL", CMAP_Application.HOME_URL + home.getURLSuffix());
			bundle.putBoolean("offline", home.isOffLine());
			bundle.putBoolean("resource_only", home.isOffLineResourceOnly());
			bundle.putBoolean("last_cached", home.isOffLineLastCached());
			bundle.putString("version", home.getItemVersion());
		} catch (Exception e) {
			Log.e("[Home Extras]", "Error", e);
			bundle = null;
		}
		return bundle;
	}

	/**
	 * @param context
	 * @param startMode
	 * @return
	 */
	public static String setStartMode(Context context, String startMode) {
		// Resolves the effective start mode. If a home item exists and there are no mobility
		// items, "home" wins outright. Otherwise "home" falls back to "launcher" when there is no
		// home item, "launcher" falls back to "index" when there are no launcher items, "index"
		// stays, and any other value becomes "launcher". Each fallback recurses through this
		// method.
		Preferences prefs = new Preferences(context);
		Items_Helper item_helper = new Items_Helper(context);
		prefs.getAdminConfig();
		try {
			// A non-null mobility start mode on the stored user replaces the argument. A missing
			// user throws a NullPointerException, which is ignored so the argument is kept.
			prefs.getUser();
			if (CMAP_Application.user.getMobilityStartMode() != null) {
				startMode = CMAP_Application.user.getMobilityStartMode();
				Log.v("[User Start Mode]", ":" + startMode);
			}
		} catch (NullPointerException e) {
		}
		if (item_helper.getHomeItem() != null && (item_helper.getMobilityItems() == null || item_helper.getMobilityItems().getItems().isEmpty())) {
			startMode = "home";
		} else if (startMode.equalsIgnoreCase("home")) {
			if (item_helper.getHomeItem() == null) {
				startMode = setStartMode(context, "launcher");
			} else {
				startMode = "home";
			}
		} else if (startMode.equalsIgnoreCase("launcher")) {
			if (item_helper.getLauncherItems() != null && !item_helper.getLauncherItems().getItems().isEmpty()) {
				startMode = "launcher";
			} else {
				startMode = setStartMode(context, "index");
			}
		} else if (startMode.equalsIgnoreCase("index")) {
			startMode = "index";
		} else {
			startMode = "launcher";
		}
		return startMode;
	}

	public static String getStartMode(Context context) {
		// Feeds the admin config's start mode into setStartMode.
		String StartMode = setStartMode(context, new Preferences(context).getAdminConfig().getStartMode());
		Log.e("[Start Mode]", StartMode);
		return StartMode;
	}

	/**
	 * @param mContext
	 * @return
	 */
	private static Intent getStartHomeIntent(Context mContext, Preferences prefs) {
		Item home = new Items_Helper(mContext).getHomeItem();
		Bundle objetbundle = homeExtras(mContext, prefs, home);
		return getMainIntent(mContext, objetbundle);
	}

	/**
	 * Get Start Item
	 * 
	 * @param mContext
	 * @return
	 */
	public static Item getStartItem(final Context mContext) {
		// Creates a placeholder item whose type is the start intent's "type" extra and whose click
		// starts that intent. The intent is resolved once, when the item is created.
		Item StartPage = new Item();
		final Intent intent = get_Start_Intent(mContext);
		Bundle objetbunble = intent.getExtras();
		if (objetbunble != null) {
			StartPage.setItemType(objetbunble.getString("type"));
		}
		StartPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartActivity(mContext, intent);
			}
		});
		return StartPage;
	}

	/**
	 * Get Start Intent
	 * 
	 * @param context
	 * @return
	 */
	public static Intent get_Start_Intent(Context context) {
		// Builds the Main_Entry intent for the resolved start mode. A mode other than home,
		// launcher or index leaves the intent null. CLEAR_TOP is set again, replacing any flags
		// already on the intent.
		String StartMode = getStartMode(context);
		Intent intent = null;
		if (StartMode.equalsIgnoreCase("home")) {
			intent = getStartHomeIntent(context, new Preferences(context));
		} else if (StartMode.equalsIgnoreCase("launcher")) {
			intent = getMainIntent(context, launcherExtras(context));
		} else if (StartMode.equalsIgnoreCase("index")) {
			intent = getMainIntent(context, indexExtras(context));
		}
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	/**
	 * Start Home page
	 * 
	 * @param context
	 */
	public static void StartHomePage(Context context) {
		// The current activity is finished only when there is a start intent to open.
		Intent intent = get_Start_Intent(context);
		if (intent != null) {
			((Activity) context).finish();
			StartActivity(context, intent);
		}
	}

	/**
	 * Scales to the exact target size through a matrix, so the aspect ratio is not kept: 200x100
	 * to 50x50 uses scales 0.25 and 0.5.
	 */
	public static Bitmap getresizedBitMap(Bitmap bMap, int newWidth, int newHeight) {
		int width = bMap.getWidth();
		int height = bMap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bMap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Two-pass decode. The first pass reads only the bounds. The second decodes with a sample size
	 * equal to the larger integer ratio: 4000x3000 into 800x600 gives max(5, 5) = 5. A CENTER
	 * rect-to-rect matrix then fits the rough bitmap inside the target, keeping its aspect ratio.
	 * values[0] and values[4] are the matrix's x and y scale factors.
	 */
	public static Bitmap getResizedBitmap(String path, int dstWidth,int dstHeight) throws IOException {
		InputStream in = new FileInputStream(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int inWidth = options.outWidth;
		int inHeight = options.outHeight;
		InputStream in1 = new FileInputStream(path);
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inSampleSize = Math.max(inWidth / dstWidth, inHeight / dstHeight);
		Bitmap roughBitmap = BitmapFactory.decodeStream(in1, null, options1);
		Matrix m = new Matrix();
		RectF inRect = new RectF(0, 0, roughBitmap.getWidth(),
				roughBitmap.getHeight());
		RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
		m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
		float[] values = new float[9];
		m.getValues(values);
		return Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]),
				(int) (roughBitmap.getHeight() * values[4]), true);
	}

	/**
	 * Check if String Value is False
	 * 
	 * @param value
	 * @return
	 */

	public static boolean _IsFalse(String value) {
		// True only for a non-empty value equal to "false" ignoring case; anything else, including
		// "0", is false.
		if (!IsNullOrEmpty(value) && value.equalsIgnoreCase("False")) {
			return true;
		}
		return false;
	}

	/**
	 * Show Error Toast
	 * 
	 * @param context
	 */
	public static void ErrorToast(Context context) {
		show_Toast(context, ErrorString(context));
	}

	/**
	 * Picks the no-connection label when offline and the generic error label otherwise.
	 */
	public static String ErrorString(Context context) {
		if (!RemoteUtilityClass.isInternetOn(context)) {
			return getLabelByUserLanguageName(context,"L_No_Conn_Text");
		} else {
			return getLabelByUserLanguageName(context,"L_Error_Text");
		}
	}

	public static boolean isSdPresent() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * hasStorage
	 * 
	 * @param requireWriteAccess
	 * @return
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
		// Operator precedence makes this read as: mounted, or mounted read-only when write access
		// is not required.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || !requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Formats free and total space of the data partition as " : [Free = (free / total) ]".
	 * isSpaceAvailableOnDisk parses this exact shape, so the text between ':' and '/' must hold
	 * the free size.
	 */
	public static String get_InternalSpaceOnDisk(Context mContext) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalSize = stat.getBlockCount();
		long freeSize = stat.getFreeBlocks();
		return " : [Free = (" + Formatter.formatFileSize(mContext, freeSize * blockSize) + " / "
				+ Formatter.formatFileSize(mContext, totalSize * blockSize) + ") ]";
	}

	/**
	 * Same format for external storage. An IllegalArgumentException from StatFs returns "removed",
	 * which has no ':' or '/'.
	 */
	public static String get_ExternalSpaceOnDisk(Context mContext) {
		String res = "";
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalSize = stat.getBlockCount();
			long freeSize = stat.getFreeBlocks();
			res = res + " : [Free = (" + Formatter.formatFileSize(mContext, freeSize * blockSize) + " / "
					+ Formatter.formatFileSize(mContext, totalSize * blockSize) + ") ]";
		} catch (IllegalArgumentException e) {
			Log.i("[SD CARD]", "removed");
			res = "removed";
		}
		return res;

	}

	/**
	 * Compares free space in kilobytes with fileSize, which SaveFile passes as Content-Length /
	 * 1024. Storage under the app package checks the internal partition; anything else checks
	 * external storage. Example: " : [Free = (1.20 GB / 8.00 GB) ]" gives "[Free = (1.20 GB",
	 * which convert_kilo turns into 1.2 * 1048576 = 1258291.2. Any exception, including a parse
	 * failure, returns true so the caller goes ahead.
	 */
	public static boolean isSpaceAvailableOnDisk(Context context, float fileSize) {
		try {
			// Defaults the storage path to the internal files directory when none has been set.
			if (CMAP_Application.File_Storage == null) {
				CMAP_Application.File_Storage = context.getFilesDir().getPath();
			}
			if (CMAP_Application.File_Storage.contains(CMAP_Application.PACKAGE)) {
				String spaceST = get_InternalSpaceOnDisk(context);
				String tmp = spaceST.substring(spaceST.indexOf(':') + 1, spaceST.indexOf('/')).trim();
				Float freespace = convert_kilo(tmp);
				Log.e("[Space available]", "" + freespace);
				Log.e("[file size]", "" + fileSize);
				return freespace >= fileSize;
			}
			String spaceST = get_ExternalSpaceOnDisk(context);
			String tmp = spaceST.substring(spaceST.indexOf(':') + 1, spaceST.indexOf('/')).trim();
			Float freespace = convert_kilo(tmp);
			Log.e("[Space available]", "" + freespace);
			Log.e("[file size]", "" + fileSize);
			return freespace >= fileSize;
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Converts a formatted size to kilobytes by its unit letter: "512 MB" gives 512 * 1024 =
	 * 524288, and "1,5 GB" gives 1.5 * 1048576. The unit is found by searching the whole string
	 * for 'M', then 'G'. Any other unit returns null.
	 */
	private static Float convert_kilo(String filesize) {
		final long MEGABYTE = 1024;
		final long GEGABYTE = MEGABYTE * 1024;
		Float freespace = getOnlyNumerics(filesize);
		if (filesize.contains("M")) {
			return freespace * MEGABYTE;
		} else if (filesize.contains("G")) {
			return freespace * GEGABYTE;
		}
		return null;
	}

	public static void showInstallGSFDialog(Context context) {
		String msg = "Inorder to Receive Push Messages:\n" + "1. Market application has to be installed on the device\n"
				+ "2. You must be signed in with your google account.";
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Caches one decoded bitmap per save name in CMAP_Application.mBitmapIcones and does nothing
	 * when the key is already there. Image items and items without a Base64 icon are read from the
	 * stored file, and videos get a micro thumbnail instead. All other items have their Base64
	 * icon decoded. Failures are ignored, and a null bitmap is never stored.
	 */
	public static void addIconToList(Context mContext, Item item, String IconSaveName) {
		if (!CMAP_Application.mBitmapIcones.containsKey(IconSaveName)) {
			Bitmap bMap = null;
			try {
				if (item.getItemType().startsWith("image")|| IsNullOrEmpty(item.getBase64_ItemIcon())) {
					String path = fileExist(mContext, IconSaveName);
					if (!path.equalsIgnoreCase("")) {
						Log.i("[File]", "" + path);
						if (item.getItemType().startsWith("video")) {
							bMap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
						} else {
							bMap = BitmapFactory.decodeFile(path);
						}
					}
				} else {
					bMap = FileBase64ToBitmap(item.getBase64_ItemIcon().getBytes("UTF-8"));
				}
			} catch (Exception e) {
			}
			if (bMap != null) {
				CMAP_Application.mBitmapIcones.put(IconSaveName, bMap);
			}
		}
	}
	
	/**
	 * Also reloads when the key maps to null.
	 */
	public static void BitmapIconesHas(Context cxt, Item item, String iconSaveName) {
		if (!CMAP_Application.mBitmapIcones.containsKey(iconSaveName) || CMAP_Application.mBitmapIcones.get(iconSaveName) == null) {
			addIconToList(cxt, item, iconSaveName);
		}
	}
	
	/**
	 * Returns the path of fileName under File_Storage, or the empty string when it is not there.
	 * The other directories, the external app directory or the internal files directory, are tried
	 * only when the first lookup throws.
	 */
	public static String fileExist(Context mContext,String fileName) {
		String res = "";
		String file_path = CMAP_Application.File_Storage;
		try {
			File file = new File(file_path, fileName);
			if (file.exists()) {
				res = file.getPath();
			}
		} catch (Exception e) {
			if (!file_path.contains(CMAP_Application.PACKAGE)) {
				file_path = Environment.getExternalStorageDirectory().getPath()
						+ "/" + CMAP_Application.External_Directory;
				File file = new File(file_path, fileName);
				if (file.exists()) {
					res = file.getPath();
				}
			} else {
				file_path = mContext.getFilesDir().getPath();
				File file = new File(file_path, fileName);
				if (file.exists()) {
					res = file.getPath();
				}
			}
		}
		return res;
	}

	/**
	 * Shorter overload that passes an empty prefix.
	 */
	public static ListAdapter<Item> _SetListAdapter(Context mContext,
			ArrayList<Item> listItems, ListView list, boolean simple_list) {
		return _SetListAdapter(mContext, listItems, list, simple_list, "");
	}

	/**
	 * A simple list gets a plain "item-list" adapter set directly. Otherwise ListContentLoader
	 * runs synchronously and its adapter is returned.
	 */
	public static ListAdapter<Item> _SetListAdapter(Context mContext,
			ArrayList<Item> listItems, ListView list, boolean simple_list,String prefix) {
		ListAdapter<Item> adapter = null;
		if (simple_list) {
			adapter = new ListAdapter<Item>(mContext, listItems, "item-list",
					false, false, prefix);
			list.setAdapter(adapter);
		} else {
			ListContentLoader listLoader = new ListContentLoader(mContext, list,listItems, prefix);
			listLoader.run();
			adapter = listLoader.getAdapter();
		}
		return adapter;
	}

	/**
	 * Creates the directory under the storage root and returns its path, or "" when mkdirs fails.
	 * When storage is the external root itself, the directory is nested under External_Directory,
	 * so "icons" becomes External_Directory/icons.
	 */
	public static String createDir(Context context, String dir_name) {
		String path = "";
		String app_file;
		if (CMAP_Application.File_Storage == null) {
			app_file = context.getFilesDir().getPath();
		} else {
			app_file = CMAP_Application.File_Storage;
		}
		String external_dir = Environment.getExternalStorageDirectory().getPath();
		if (app_file.equals(external_dir)) {
			dir_name = CMAP_Application.External_Directory + "/" + dir_name;
		}
		File dir = new File(app_file + "/" + dir_name);
		if (dir.exists()) {
			path = dir.getPath();
		} else {
			if (dir.mkdirs()) {
				path = dir.getPath();
				Log.e("[Dir Path]", "" + path);
			}
		}
		return path;
	}

	public static InputStream StringToInputStream(String st, String encoding)
			throws UnsupportedEncodingException {
		return new ByteArrayInputStream(st.getBytes(encoding));
	}

	public static InputStream StringToInputStream_UTF8(String st)
			throws UnsupportedEncodingException {
		return StringToInputStream(st, "UTF-8");
	}

	/**
	 * Writes the icon string as UTF-8 bytes to the internal files directory. It skips an existing
	 * file unless replace is set, and ignores errors.
	 */
	public static void SaveIcon(Context cxt, String icon, String save_name,boolean replace) {
		try {
			String fileDir = cxt.getFilesDir().getPath();
			File file = new File(fileDir, save_name);
			if (!file.exists() || replace) {
				InputStream is = StringToInputStream_UTF8(icon);
				if (is != null) {
					saveFile(cxt, save_name, is);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes each listed path that is a regular file. Directories and missing files are skipped,
	 * and any exception quietly stops the loop.
	 */
	public static void _ClearCachedFileList(ArrayList<String> files) {
		try {
			if (files != null) {
				for (String fileName : files) {
					File file = new File(fileName);
					if (file.exists() && !file.isDirectory()) {
						file.delete();
						Log.v("[File Destroyed]", "" + file.getPath());
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resolves the name through fileExist, so only a file present in the storage directory is
	 * deleted.
	 */
	public static void deleteFile(Context cxt,String fileName) {
		String path = fileExist(cxt, fileName);
		if (!IsNullOrEmpty(path)) {
			File file = new File(path);
			file.delete();
			Log.v("[File Destroyed]", "" + path);
		}
	}

	/**
	 * Unlike createDir, the root here depends on the external flag, not on File_Storage, and no
	 * External_Directory nesting is added.
	 */
	public static String createDirIfNotExists(Context context, String dir_name,boolean external) {
		String path = "";
		String dir;
		if (external) {
			dir = Environment.getExternalStorageDirectory().getPath();
		} else {
			dir = CMAP_Application.File_Storage;
		}
		File file = new File(dir, dir_name);
		if (file.exists()) {
			path = file.getPath();
		} else {
			if (file.mkdirs()) {
				path = file.getPath();
				Log.e("[External Path]", "" + path);
			}
		}
		return path;
	}

	/**
	 * Decodes a file from the internal files directory. Exceptions and OutOfMemoryError are logged
	 * and give null.
	 */
	private static Bitmap getStoredBitmap(Context context, String name) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(context.getFileStreamPath(name).getPath());
		} catch (Exception e) {
			Log.e("[Bitmap]", "Error", e);
		} catch (OutOfMemoryError e) {
			Log.e("[Bitmap]", "Error", e);
		}
		return bmp;
	}

	/**
	 * Prefers the downloaded splash in the files directory. Falls back to the bundled res_splash
	 * when the file is absent or loading throws.
	 */
	public static Drawable getSplash(Context context) {
		Drawable dr = null;
		try {
			String fileDir = context.getFilesDir().getPath();
			File file = new File(fileDir, CMAP_Application.splash);
			if (file.exists()) {
				dr = new BitmapDrawable(BitmapFactory.decodeFile(file.getPath()));
			}
		} catch (Exception e) {
		}
		if (dr == null) {
			Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), CMAP_Application.res_splash);
			dr = new BitmapDrawable(bMap);
		}
		return dr;
	}

	/**
	 * Posts the background change to the UI thread, since the caller may be on a worker thread.
	 * Nothing happens for a null view or when shouldRefresh is false.
	 */
	public static void refreshSplashOnUI(final Context context,final View rl, final boolean shouldRefresh) {
		if (rl != null && shouldRefresh) {
			try {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rl.setBackgroundDrawable(getSplash(context));
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Location icons are stored in the files directory under the location id. Returns null for an
	 * empty id, a missing file or a decode failure.
	 */
	public static Bitmap getLocationIcon(Context context, String locID) {
		try {
			if ((locID != null) && !locID.equals("")) {
				String fileDir = context.getFilesDir().getPath();
				File file = new File(fileDir, locID);
				if (file.exists()) {
					return BitmapFactory.decodeFile(file.getPath());
				}
			}
		} catch (Exception e) {
			Log.e("[Bitmap]", "Error", e);
		} catch (OutOfMemoryError e) {
			Log.e("[Bitmap]", "Error", e);
		}
		return null;
	}

	/**
	 * Uses the downloaded default icon when present, else the bundled icon for the item type. type
	 * must be non-null, and an unknown type resolves to id 0.
	 */
	public static Bitmap getDefaultIcon(Context context, String type) {
		Bitmap bmp;
		try {
			bmp = getStoredBitmap(context, CMAP_Application.default_icon);
			if (bmp != null) {
				return bmp;
			}
		} catch (Exception e) {
			Log.e("[Bitmap]", "Error", e);
		} catch (OutOfMemoryError e) {
			Log.e("[Bitmap]", "Error", e);
		}
		bmp = BitmapFactory.decodeResource(context.getResources(),getEmbeddedIcon(type));
		return bmp;
	}
	
	/**
	 * Decodes the user's Base64 side-menu icon. A missing user or icon, or bad data, gives null.
	 */
	public static Bitmap getSideMenuUserIcon(Context cxt) {
		Bitmap bMap = null;
		try {
			if (!IsNullOrEmpty(CMAP_Application.user.getBase64_UserSideMenuIcon())) {
				bMap = FileBase64ToBitmap(CMAP_Application.user.getBase64_UserSideMenuIcon().getBytes("UTF-8"));
			}
		} catch (Exception e) {
		}
		return bMap;
	}

	/**
	 * Downloaded logo first, bundled res_logo as the fallback.
	 */
	public static Bitmap getHeaderBackgroundImage(Context context) {
		Bitmap bmp = getStoredBitmap(context, CMAP_Application.logo);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(),CMAP_Application.res_logo);
		}
		return bmp;
	}

	public static Bitmap getListIcon(Context context) {
		return getStoredBitmap(context, CMAP_Application.listIcon);
	}

	public static Bitmap getListIconActivated(Context context) {
		return getStoredBitmap(context, CMAP_Application.listActivIcon);
	}

	public static Bitmap getSingleListIcon(Context context) {
		return getStoredBitmap(context, CMAP_Application.singleListIcon);
	}

	public static Bitmap getSingleListIconActivated(Context context) {
		return getStoredBitmap(context, CMAP_Application.singleListActivIcon);
	}

	public static Bitmap getMultipleListIcon(Context context) {
		return getStoredBitmap(context, CMAP_Application.multipleListIcon);
	}

	public static Bitmap getMultipleListIconActivated(Context context) {
		return getStoredBitmap(context,CMAP_Application.multipleListActivIcon);
	}

	/**
	 * Maps a location button id to a stored icon file name. Unknown ids return null without
	 * touching storage.
	 */
	public static Bitmap getButtonIcon(Context context, int id) {
		String name = "";
		if (id == R.id.location_phone) {
			name = "phone.png";
		} else if (id == R.id.location_mphone) {
			name = "mobile.png";
		} else if (id == R.id.location_email) {
			name = "email.png";
		} else if (id == R.id.location_site) {
			name = "web.png";
		} else if (id == R.id.map) {
			name = "maps.png";
		}
		Bitmap bmp = null;
		if (!name.equals("")) {
			Log.d("[Button Name]", " " + name);
			bmp = getStoredBitmap(context, name);
		}
		return bmp;
	}

	public static String _DecodeURL(String st, String encodage) {
		try {
			URL url = new URL(URLDecoder.decode(st, encodage));
			URI uri = new URI(url.getProtocol(), url.getUserInfo(),
					url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef());
			st = uri.toASCIIString();
		} catch (UnsupportedEncodingException e) {
		} catch (MalformedURLException e) {
		} catch (URISyntaxException e) {
		} catch (Exception e) {
		}
		return st;
	}

	private static String getResourcePath(String url) {
		
		int q = url.indexOf("?");
		if (q > -1) {
			url = url.substring(q);
		}
		int docIdIndex = url.indexOf("documentid=");
		if (docIdIndex > -1) {
			url = url.substring(docIdIndex);
		}
		return url;
	}

	public static String getResourceName(String res_path) {
		return removePunc(getResourcePath(res_path));
	}

	public static String removePunc(String sentence) {
		return sentence.replaceAll("\\p{Punct}+", "_");
	}

	public static String removeUnderScore(String sentence) {
		try {
			sentence = sentence.replaceAll("_", " ");
		} catch (Exception e) {
		}
		return sentence;
	}

	@SuppressLint("DefaultLocale")
	public static String getViewTagfromDocId(String Id) {
		return removePunc(Id).toLowerCase();
	}

	/**
	 * Decodes the Base64 text bytes into image bytes, then into a bitmap. BitmapFactory returns
	 * null for image data it cannot decode.
	 */
	public static Bitmap FileBase64ToBitmap(byte[] icon_data) {
		byte[] imageAsBytes = FileBase64ToByte(icon_data);
		return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	}

	public static byte[] FileBase64ToByte(byte[] icon_data) {
		return Base64.decode(icon_data, Base64.DEFAULT);
	}

	/**
	 * Get Item File Save Name
	 * 
	 * @param item
	 * @return
	 */
	public static String ItemFileSaveName(Item item) {
		// Builds the stored file name in three steps. A suffix starting with http is used as the
		// full URL; any other suffix gets FILES_URL in front. Punctuation is then collapsed, and
		// "_version" is added when a version exists, plus ".pdf" for PDF items. Example: suffix
		// "doc/1", version "3", type PDF gives removePunc(FILES_URL + "doc/1") + "_3.pdf".
		// Changing this scheme means files already saved are no longer found.
		String URLSuffix = item.getURLSuffix();
		String url;
		if (URLSuffix.startsWith("http")) {
			url = URLSuffix;
		} else {
			url = CMAP_Application.FILES_URL + URLSuffix;
		}
		return removePunc(url)
				+ ((item.getItemVersion().equals("")) ? "" : "_" + item.getItemVersion())
				+ ((item.getItemType().equalsIgnoreCase("application/pdf")) ? ".pdf" : "");
	}

	/**
	 * Get Item File Save Name
	 * 
	 * @param item
	 * @param url
	 * @return
	 */
	public static String ItemFileSaveName(Item item, String url) {
		// Same naming as the other overload, but with a URL supplied by the caller.
		return removePunc(url)
				+ ((item.getItemVersion().equals("")) ? "" : "_" + item.getItemVersion())
				+ ((item.getItemType().equalsIgnoreCase("application/pdf")) ? ".pdf" : "");
	}

	/**
	 * Get Item Icon Save Name
	 * 
	 * @param item
	 * @return
	 */
	public static String ItemIconSaveName(Item item, String type) {
		// Builds icon file names by item kind. Image items use their file URL and version, so a
		// new version gets a new name. Items with a large icon use suffix plus type when a Base64
		// icon exists, else the environment URL plus the large-icon path. All other items use
		// suffix plus type.
		String url;
		String version = "";
		if (item.getItemType().startsWith("image")) {
			url = CMAP_Application.FILES_URL + item.getURLSuffix();
			version = item.getItemVersion();
		} else if (!IsNullOrEmpty(item.getItemLargeIcon())) {
			if(!IsNullOrEmpty(item.getBase64_ItemIcon())){
				url = item.getURLSuffix() + type;
			}else{
				url = CMAP_Application.CURRENT_ENVIRONMENT.getUrl() + item.getItemLargeIcon();
			}
		} else {
			url = item.getURLSuffix() + type;
		}
		String SaveName = removePunc(url)
				+ (version.equals("") ? "" : "_" + version);
		Log("[File Save Name]", SaveName, Log.VERBOSE);
		return SaveName;
	}

	/**
	 * @param context
	 * @param file
	 * @return
	 */
	public static Uri FileToUri(Context context, File file) {
		// Tries to register the file in the media store and return its content URI. On any
		// exception it falls back to a plain file URI.
		final Uri uri;
		try {
			uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), null, null));
		} catch (Exception e) {
			return Uri.fromFile(file);
		}
		return uri;
	}
	
	/**
	 * Writes a download and reports "Download_OK", "No_Space" (after a toast), or "CONN_KO" on any
	 * exception. A Content-Length header triggers the space check in kilobytes; without one the
	 * check is skipped. Storage inside the app package uses openFileOutput, private or
	 * world-readable per saveMode. Otherwise the external app directory is created and the file
	 * goes under File_Storage.
	 */
	public static String SaveFile(Context mContext, HttpResponse res_get,
			InputStream in_get, String saveName, String saveMode) {
		try {
			boolean hasSpace = true;
			Header header = res_get.getLastHeader("Content-Length");
			if (header != null) {
				hasSpace = isSpaceAvailableOnDisk(mContext, Long.valueOf(header.getValue()) / 1024);
			}
			if (hasSpace) {
				FileOutputStream fos;
				if (CMAP_Application.File_Storage.contains(CMAP_Application.PACKAGE)) {
					fos = mContext.openFileOutput(saveName,saveMode.equalsIgnoreCase("private") ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
				} else {
					try {
						new File(Environment.getExternalStorageDirectory().getPath(),	CMAP_Application.External_Directory).mkdirs();
					} catch (Exception e) {
						new File(Environment.getExternalStorageDirectory().getPath(),CMAP_Application.External_Directory).mkdirs();
					}
					File file = new File(CMAP_Application.File_Storage,saveName);
					fos = new FileOutputStream(file);
				}

				if (fos != null) {
					// readBytesAndClose buffers the whole body in memory and always closes the
					// input stream.
					byte[] data = readBytesAndClose(in_get);
					if (data != null) {
						fos.write(data);
					}
				}
				fos.close();
				return "Download_OK";
			} else {
				show_Toast(mContext, getLabelByUserLanguageName(mContext,"L_No_Space_Text"));
				return "No_Space";
			}

		} catch (Exception e) {
			Log.e("[FILE DOWNLOAD]", "Error", e);
			return "CONN_KO";
		}
	}

	/**
	 * Log-out confirmation that uses the localized title and text when none are given. Cancel
	 * reports completion through methodWrp; OK starts Authenticate in log-out mode.
	 */
	public static void _SetLogOutDialog(final Context cxt,
			final CmdTransferObject.MethodsWrapper methodWrp,final String title,final String message) {
		CustomDialog dialog = new CustomDialog(cxt,
				((IsNullOrEmpty(title)) ? getLabelByUserLanguageName(cxt,"L_LogOutTitle_Text") : title),
				((IsNullOrEmpty(message)) ? getLabelByUserLanguageName(cxt,"L_LogOutDesc_Text") : message),
				getLabelByUserLanguageName(cxt,"L_Cancel_Text"), "", "OK") {
			@Override
			public void onNegativeClick() {
				super.onNegativeClick();
				if (methodWrp != null) {
					methodWrp.onFinish();
				}
			}

			@Override
			public void onPositiveClick() {
				super.onPositiveClick();
				Authenticate(cxt, true);
			}
		};
		dialog.show();
	}

	/**
	 * Log-out opens StartManager and log-in opens UserAccount_Activity. In public authentication
	 * mode, log-out switches back to the public user, finishes the current activity and sets
	 * LogOutPublic. Every other case sets LogIn.
	 */
	public static void Authenticate(final Context cxt, boolean logOut) {
		Intent i = new Intent(cxt, logOut ? StartManager.class : UserAccount_Activity.class);
		Bundle objetbunble = new Bundle();
		if (logOut) {
			if (CMAP_Application.config
					.getAuthenticationMode().equalsIgnoreCase("public")) {
				LoginUtilityClass.setPublicUser();
				objetbunble.putBoolean("LogOutPublic", true);
				((Activity) cxt).finish();
			} else {
				objetbunble.putBoolean("LogIn", true);
			}
		} else {
			objetbunble.putBoolean("LogIn", true);
		}
		i.putExtras(objetbunble);
		StartActivity(cxt, i);
	}

	/**
	 * Always writes privately into the internal files directory, replacing any existing file.
	 */
	public static void saveFile(final Context mContext, String name,InputStream is) {
		int mode = Context.MODE_PRIVATE;
		try {
			FileOutputStream fos = mContext.openFileOutput(name, mode);
			if (fos != null) {
				fos.write(readBytesAndClose(is));
			}
			fos.close();
			File file = new File(mContext.getFilesDir(), name);
			if (file.exists()) {
				Log.e("[Icon:Save]", " " + file.getPath());
			}
		} catch (Exception e) {
			Log.e("[Icon:Save]", " " + e);
		}
	}

	/**
	 * Copies the stream in 4096-byte blocks into memory until read returns -1. Every failure,
	 * including OutOfMemoryError, is rethrown as IOException. The finally block closes the stream
	 * in all cases.
	 */
	public static byte[] readBytesAndClose(InputStream in) throws IOException {
		byte bs[] = null;
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			int block = 4096;
			final byte[] buff = new byte[block];
			while (true) {
				final int len = in.read(buff, 0, block);
				if (len >= 0) {
					out.write(buff, 0, len);
				} else {
					bs = out.toByteArray();
					break;
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		} catch (OutOfMemoryError e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		return bs;
	}

	/**
	 * Reads the whole file into one array, so lengths that do not fit an int are rejected, since
	 * array sizes are ints.
	 */
	public static byte[] readFileToByteArray(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			long longlength = f.length();
			// Example: a 3 GB length casts to a negative int, so the check below throws.
			int length = (int) longlength;
			if (length != longlength) {
				throw new IOException("File size >= 2 GB");
			}
			byte[] data = new byte[length];
			f.readFully(data);
			return data;
		} finally {
			f.close();
		}
	}

	/**
	 * Shows a toast only from an Activity context, posted to its UI thread so worker threads can
	 * call it; other contexts show nothing.
	 */
	public static void show_Toast(final Context context, final String msg) {
		try {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(context, msg,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String date() {
		// Timestamp in the device's default time zone with the zone name, built fresh on each
		// call.
		String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")
				.format(new Date());
		Log.v("[Date]", dateText);
		return dateText;
	}

	/**
	 * True when at least one installed activity can view application/pdf.
	 */
	public static boolean canDisplayPdf(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		if (packageManager
				.queryIntentActivities(testIntent,
						PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Opens Splash in password mode. When finish is set, the current activity is finished before
	 * the new one starts.
	 */
	public static void ShowChangePassDialog(Context cxt, boolean wantchange,boolean finish) {
		Intent i = new Intent(cxt, Splash.class);
		i.putExtra("password", true);
		i.putExtra("wantchange", wantchange);
		if (finish) {
			((Activity) cxt).finish();
		}
		StartActivity(cxt, i);
	}

	/**
	 * Sets the storage path before resolving the start intent.
	 */
	public static Intent getdbExist_Intent(Context context) {
		setLocalParameter(context);
		return get_Start_Intent(context);
	}

	/**
	 * Prefers the server-supplied message for the id, then a string resource of the same name.
	 * Literal "\n" sequences become line separators. When neither source has the id, the result
	 * stays null.
	 */
	public static String getLabelByUserLanguageName(Context mContext,
			String msgId) {
		String result = new Preferences(mContext).getMessage(msgId);
		if(IsNullOrEmpty(result)) {
			int id = _GetResourceStringId(mContext,msgId);
			if(id != 0) 
				result = mContext.getString(id);
		}
	    return  normalizeString(result);
	}

	public static String normalizeString(String origin) {
		try {
			origin = origin.replace("\\n", System.getProperty("line.separator"));
		} catch (Exception e) {
		}
		return origin;
	}

	@SuppressLint("DefaultLocale")
	private static int _GetResourceStringId(Context context,String msgId) {
		// getIdentifier returns 0 when the package has no string of that name.
		int resourceString = 0;
		try {
			resourceString = context.getResources().getIdentifier(msgId, "string", context.getPackageName());
		} catch (Exception e) {
		}
		return resourceString;
	}

	/**
	 * Mark Fragment as On Onfinish, Not On Active Activity
	 * 
	 * @param mFg
	 */
	public static void _MarkFragmentAsFinish(Fragment mFg) {
		// Sets FinishOnBack in the fragment's arguments, creating them when absent;
		// _IsFragmentFinishing reads it back.
		if (mFg != null) {
			Bundle args = mFg.getArguments();
			if (args != null) {
				mFg.getArguments().putBoolean("FinishOnBack", true);
			} else {
				Bundle newArgs = new Bundle();
				newArgs.putBoolean("FinishOnBack", true);
				mFg.setArguments(newArgs);
			}
		}
	}

	/**
	 * Check if Fragment Will Finish
	 * 
	 * @param mFg
	 * @return
	 */
	public static boolean _IsFragmentFinishing(Fragment mFg) {
		if (mFg != null) {
			Bundle args = mFg.getArguments();
			if (args != null) {
				return args.getBoolean("FinishOnBack", false);
			}
		}
		return false;
	}

	/**
	 * Reads the "saveProperty" preference, default "Internal". Sets File_Storage to the external
	 * app directory, created on demand, or to the internal files directory. Later file helpers
	 * depend on this path.
	 */
	public static void setLocalParameter(Context context) {
		String save_path = PreferenceManager.getDefaultSharedPreferences(
				context).getString("saveProperty", "Internal");
		if (save_path.equalsIgnoreCase("External")) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath(), CMAP_Application.External_Directory);
			file.mkdirs();
			CMAP_Application.File_Storage = file.getPath();
		} else {
			CMAP_Application.File_Storage = context.getFilesDir().getPath();
		}
	}

	public static void WIRELESS_SETTINGS(final Context cxt) {
		StartActivity(cxt, new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * open Start Manager to Check Start Flux
	 */
	public static void _Start(Context context) {
		// Clears the from-background flag before restarting the start flow, so StartManager does
		// not treat this as a return from background.
		Intent intent = new Intent(context, StartManager.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		new Preferences(context).setFromBg(false);
		((Activity) context).finish();
		context.startActivity(intent);
	}

	/**
	 * Schedules StartManager through an alarm 100 ms ahead, then ends the process. The finally
	 * block makes sure the exit happens even if scheduling fails.
	 */
	public static void _ReStart_Application(Context mContext) {
		try {
			Intent mStartActivity = new Intent(mContext, StartManager.class);
			int mPendingIntentId = 123456;
			PendingIntent mPendingIntent = PendingIntent.getActivity(mContext,
					mPendingIntentId, mStartActivity,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			int delay = 100;
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
					mPendingIntent);
		} catch (Exception e) {
		} finally {
			System.exit(2);
		}
	}

	/**
	 * Finishes the current activity and reopens UserAccount_Activity with the Settings extra to
	 * reload user data.
	 */
	public static void _UpdateData(final Context mContext) {
		try {
			Intent intent = new Intent(mContext, UserAccount_Activity.class);
			Bundle objetbunble = new Bundle();
			objetbunble.putBoolean("Settings", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(objetbunble);
			((Activity) mContext).finish();
			((Activity) mContext).startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
		} catch (Exception e) {
			Log.e("[Refresh Data]", "Error", e);
		}
	}

	public static void clearData(Context context, boolean shouldDestroydata) {
		new Items_Helper(context).Truncate(shouldDestroydata);
	}

	/**
	 * Reset the current authenticated item flags
	 */

	public static void _ClearItemAuthflags() {
		// Resets all three auth-item statics together, so a later check cannot see a partly
		// cleared state.
		CMAP_Application.Current_Auth_Item_Success = false;
		CMAP_Application.Current_Auth_Item_AnalyticTag = "";
		CMAP_Application.Current_Auth_Item = null;
		SystemGC();
	}

	/**
	 * Makes sure mBitmapIcones exists and is empty; addIconToList relies on it being non-null.
	 */
	public static void _ClearBitMapList() {
		if (CMAP_Application.mBitmapIcones == null) {
			CMAP_Application.mBitmapIcones = new Hashtable<String, Bitmap>();
		} else {
			CMAP_Application.mBitmapIcones.clear();
		}
	}

	/**
	 * Get Only Float Number From String
	 * 
	 * @param str
	 * @return
	 */
	public static Float getOnlyNumerics(String str) {
		// Keeps digits and dots, turns commas into dots and drops everything else: "[Free = (1,20
		// GB" becomes "1.20" and parses to 1.2. A non-null string with no digits throws
		// NumberFormatException; null returns null.
		if (str != null) {
			StringBuffer strBuff = new StringBuffer();
			char c;
			for (int i = 0; i < str.length(); i++) {
				c = str.charAt(i);
				if (Character.isDigit(c) || c == '.') {
					strBuff.append(c);
				} else if (c == ',') {
					strBuff.append('.');
				}
			}
			return Float.parseFloat(strBuff.toString());
		}
		return null;
	}

	/**
	 * Kills the current process, then calls System.exit.
	 */
	public static void exit() {
		final int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}

	/**
	 * When the app is no longer in the foreground, it saves the workspace, geo data and geo
	 * command. It records fromBg as true unless the activity is finishing, and drops all cached
	 * icons. _IsAppBg later consumes this flag.
	 */
	public static void checkBg(Context cxt) {
		if (!isFg(cxt)) {
			try {
				Preferences prefs = new Preferences(cxt);
				Items_Helper helper = new Items_Helper(cxt);
				helper.StoreWorkSpace();
				prefs.setGeoData();
				prefs.setGeoCommand();
				prefs.setFromBg(!((Activity) cxt).isFinishing());
				_ClearBitMapList();
				Log.e("[Truncate]", "All Bitmaps");
				Log.v("[App Data]", "Stored");
			} catch (Exception e) {
				Log.e("[Store App Data]", "Error", e);
			}
		}
	}

	/**
	 * Move task to background, then kill the process
	 * 
	 * @param context
	 */
	public static void movetaskToBg(Context context) {
		// Clears fromBg so the next launch is not seen as a return from background, moves the task
		// back and ends the process.
		new Preferences(context).setFromBg(false);
		((Activity) context).moveTaskToBack(true);
		System.gc();
		UtilityClass.exit();
	}

	/**
	 * Check that activity has direct extras (Open document)
	 * 
	 * @param i
	 * @return
	 */
	public static boolean hasExtras(Intent i) {
		// True only for a non-empty extras bundle.
		if (i.getExtras() != null && !i.getExtras().isEmpty()) {
			return true;
		}
		return false;
	}

	private static boolean isScreenOn(Context cxt) {
		boolean screenOn = false;
		try {
			PowerManager pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
			screenOn = pm.isScreenOn();
		} catch (Exception e) {
			Log.e("[Forground Package]", "Error", e);
		}
		return screenOn;
	}

	/**
	 * Foreground means the screen is on and the top activity of the most recent task belongs to
	 * this package. Screen off, a null context or any failure all count as background.
	 */
	public static boolean isFg(Context cxt) {
		if (cxt != null) {
			try {
				if (isScreenOn(cxt)) {
					ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.RunningTaskInfo fgTaskInfo = mActivityManager.getRunningTasks(1).get(0);
					String fgPck = fgTaskInfo.topActivity.getPackageName();
					Log.e("[Forground Package]", "" + fgPck);
					return fgPck.equalsIgnoreCase(cxt.getPackageName());
				}
			} catch (Exception e) {
				Log.e("[Forground Package]", "Error", e);
			}
		}
		return false;
	}

	/**
	 * Opens a URL with the system viewer, using the MIME type when one is given. Null, empty and
	 * the internal webkit asset URL are ignored; failures show an error toast.
	 */
	public static void StartSysIntent(Context context, String url,
			String mimeType) {
		try {
			if (url != null && !url.equals("")
					&& !url.equalsIgnoreCase("file:///android_asset/webkit/")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (mimeType != null) {
					intent.setDataAndType(Uri.parse(url), mimeType);
				} else {
					intent.setData(Uri.parse(url));
				}
				UtilityClass.StartActivity(context, intent);
			}
		} catch (Exception e) {
			_ShowErrorToast(context);
		}
	}

	/**
	 * Show Error Toast From UI Thread
	 * 
	 * @param context
	 */
	public static void _ShowErrorToast(final Context context) {
		// Runs on the UI thread and picks the no-connection or generic error text; show_Toast then
		// posts to the same thread again.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String Error_Msg;
					if (!RemoteUtilityClass.isInternetOn(context)) {
						Error_Msg = getLabelByUserLanguageName(context,"L_No_Conn_Text");
					} else {
						Error_Msg = getLabelByUserLanguageName(context,"L_Error_Text");
					}
					UtilityClass.show_Toast(context, Error_Msg);
				}
			});
		}
	}

	/**
	 * Arguments for the authentication error screen: the message, whether the button shows and its
	 * text, and the item's caption and suffix so the document can be reopened.
	 */
	public static Fragment _AuthenticateDocumentFg(final Context mContext,
			Item item, String callerAnalyticTag, String msg,
			boolean openDocBt, String btTxt) {
		Fragment fg = new AuthDoc_Fragment();
		Bundle objetbunble = new Bundle();
		objetbunble.putString("message", msg);
		objetbunble.putBoolean("button", openDocBt);
		objetbunble.putString("buttonTxt", btTxt);
		objetbunble.putString("type", "Auth_Error");
		objetbunble.putBoolean("isFullScreenOnly", true);
		objetbunble.putString("title", item.getItemCaption());
		objetbunble.putString("URL_Suffix", item.getURLSuffix());
		objetbunble.putString("analytic_tag", callerAnalyticTag);
		fg.setArguments(objetbunble);
		return fg;
	}

	public static void _OpenAuthenticateDocumentFg(final Context mContext,
			Item item, String callerAnalyticTag, String msg,
			boolean bt_visible, String btTxt) {
		Fragment fg = _AuthenticateDocumentFg(mContext, item,
				callerAnalyticTag, msg, bt_visible, btTxt);
		// Outside a fragment shell the screen cannot be shown, so only an error toast appears.
		if (mContext instanceof IFragmentActivity) {
			((IFragmentActivity) mContext).pushContent(fg);
		} else {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					show_Toast(mContext,getLabelByUserLanguageName(mContext,"L_Error_Text"));
				}
			});
		}
	}

	/**
	 * Get LostPassWord Web PageUrl ,Set The Login Json Language ID To rebuild
	 * page in Selected langage
	 * 
	 * @param cxt
	 */
	private static String getLostPassWordWebPageUrl(Context cxt) {
		// Appends ?userLanguage= with the language's CCO_ID when known, so the page renders in
		// that language.
		String url = CMAP_Application.LOSTPASSWORD_URL;
		new Preferences(cxt).getLanguage();
		if (CMAP_Application.LN != null
				&& !IsNullOrEmpty(CMAP_Application.LN.getCCO_ID())) {
			String CCO_ID = CMAP_Application.LN.getCCO_ID();
			url = url + "?userLanguage=" + CCO_ID;
		}
		return url;
	}

	public static void OpenLostPassWordWebPage(Context cxt, boolean finish) {
		Bundle webExtras = new Bundle();
		webExtras.putString("title", getLabelByUserLanguageName(cxt,"L_ForgotPwdWebTitle_Text"));
		webExtras.putString("Item_URL", getLostPassWordWebPageUrl(cxt));
		OpenBrowserForSinglePage(cxt, webExtras, finish);
	}
	
	public static void OpenAuthenticationWebPage(Context cxt, boolean finish) {
		Bundle webExtras = new Bundle();
		webExtras.putString("title", getLabelByUserLanguageName(cxt,"L_Loggin_Text"));
		webExtras.putString("Item_URL", CMAP_Application.WEB_PAGE_AUTH_URL);
		webExtras.putBoolean("loginPage", true);
		OpenBrowserForSinglePage(cxt, webExtras, finish);
	}

	public static void OpenExternalChangePassWordWebPage(Context cxt, boolean finish) {
		Bundle webExtras = new Bundle();
		webExtras.putString("title", getLabelByUserLanguageName(cxt,"L_MustChangePass_Title_Text"));
		webExtras.putString("Item_URL", CMAP_Application.EXTERNAL_WEB_PAGE_AUTH_URL);
		OpenBrowserForSinglePage(cxt, webExtras, finish);
	}
	
	public static void OpenExternalAuthenticationWebPage(Context cxt, boolean finish) {
		Bundle webExtras = new Bundle();
		webExtras.putString("title", getLabelByUserLanguageName(cxt,"L_Loggin_Text"));
		webExtras.putString("Item_URL", CMAP_Application.EXTERNAL_WEB_PAGE_AUTH_URL);
		webExtras.putBoolean("loginPage", true);
		OpenBrowserForSinglePage(cxt, webExtras, finish);
	}
	
	public static void OpenUpdateUserProfileWebPage(Context cxt, boolean finish) {
		Bundle webExtras = new Bundle();
		webExtras.putString("title", getLabelByUserLanguageName(cxt,"L_UpdateProfileWebTitle_Text"));
		webExtras.putString("Item_URL", CMAP_Application.WEB_PAGE_UPDATE_USER_PROFILE_URL);
		OpenBrowserForSinglePage(cxt, webExtras, finish);
	}
	
	/**
	 * Marks the get-started document as displayed for the current user before asking the provider
	 * to open it. Nothing happens when no visible item matches.
	 */
	public static void OpenGetStartedDocument(Context cxt, Preferences prefs, Items_Helper helper, NextItemProvider CPV) {
		Item getStarted = _GetGetStartedItem(cxt, prefs, helper);
		if (getStarted != null) {
			mUpdateGetStartedDocuments(prefs);
			CPV.openGetStartedDocument(getStarted, "");
		}
	}
	
	/**
	 * Applies the single-page full-screen flags in place; a null bundle is ignored.
	 */
	public static void addSinglePageDocumentFullScreenExtras(Bundle extras) {
		if (extras != null) {
			extras.putBoolean("HeaderVisible", true);
			extras.putBoolean("TitleOnly", true);
			extras.putBoolean("SideMenuVisible", false);
			extras.putBoolean("isFullScreenOnly", true);
			extras.putBoolean("appMenu", false);
			extras.putBoolean("CatalogItemsNavigation", false);
		}
	}

	/**
	 * Forces the single-page web layout flags, overwriting any the caller set, and starts
	 * Main_Entry. A null bundle does nothing.
	 */
	public static void OpenBrowserForSinglePage(Context cxt, Bundle webExtras,boolean finish) {
		if (webExtras != null) {
			Intent i = new Intent(cxt, Main_Entry.class);
			webExtras.putString("type", "text/html");
			webExtras.putBoolean("HeaderVisible", true);
			webExtras.putBoolean("TitleOnly", true);
			webExtras.putBoolean("SideMenuVisible", false);
			webExtras.putBoolean("isFullScreenOnly", true);
			webExtras.putBoolean("offline", false);
			webExtras.putBoolean("CatalogItemsNavigation", false);
			webExtras.putBoolean("noUserTruck", true);
			webExtras.putBoolean("appMenu", false);
			i.putExtras(webExtras);
			if (finish) {
				((Activity) cxt).finish();
			}
			StartActivity(cxt, i);
		}
	}

	/**
	 * Store Session Web Cookies
	 * 
	 * @param cxt
	 */
	public static void setSessionCookies(Context cxt) {
		// Saves the HTTP client's cookies as the session cookie, and marks the session id as set
		// when internal web cookies are used.
		new Preferences(cxt).setSessionCookie(
				RemoteUtilityClass._SyncHttpClientCookies(cxt, ""));
		if (LoginUtilityClass.isInternalWebCookies()) {
			CMAP_Application.SetSessionId = true;
		}
	}

	/**
	 * Cookies are stored before the current activity finishes and UserAccount_Activity opens to
	 * load the user context.
	 */
	public static void GetValidatedUserCxt(Context cxt) {
		Log.e("[CMD]", "Authentication Web Page validated");
		setSessionCookies(cxt);
		((Activity) cxt).finish();
		StartActivity(cxt, GetUserCxtIntent(cxt));
	}

	/**
	 * GetUserCxtIntent
	 * 
	 * @param cxt
	 * @return
	 */
	private static Intent GetUserCxtIntent(Context cxt) {
		// Pending private-session extras are used once and then cleared, so a later call gets only
		// getUserCxt.
		Intent intent = new Intent(cxt, UserAccount_Activity.class);
		try {
			if (CMAP_Application.PrivateSessionWebExtras != null) {
				CMAP_Application.PrivateSessionWebExtras.putBoolean("getUserCxt", true);
				intent.putExtras(CMAP_Application.PrivateSessionWebExtras);
				CMAP_Application.PrivateSessionWebExtras = null;
			} else {
				Bundle extras = new Bundle();
				extras.putBoolean("getUserCxt", true);
				intent.putExtras(extras);
			}
		} catch (Exception e) {
		}
		return intent;
	}

	/**
	 * Records the query in the recent-suggestions store under SEARCH_AUTHORITY.
	 */
	public static void setSearchSuggestions(Context mContext, String queryString) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext, CMAP_Application.SEARCH_AUTHORITY,
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		suggestions.saveRecentQuery(queryString, null);
	}

	/**
	 * Arguments for the search results list. The fixed "URL_Query" suffix and fromQuery mark it as
	 * a query rather than a catalog item.
	 */
	public static Bundle _SearchItemExtras() {
		Bundle args = new Bundle();
		args.putString("title", "Query Results");
		args.putString("type", "list");
		args.putString("analytic_tag", "QueryResults");
		args.putString("URL_Suffix", "URL_Query");
		args.putBoolean("fromQuery", true);
		args.putBoolean("isHomeScreen", false);
		args.putBoolean("needConnection", false);
		args.putBoolean("SideMenuVisible", true);
		return args;
	}

	/**
	 * Uses SEND_MULTIPLE when the email lists files. Recipients, subject and body come from email,
	 * but the attachment URIs come from data_cmd's post files, so attachments need both.
	 */
	public static Intent emailIntent(Command data_cmd, Email email) {
		String action = Intent.ACTION_SEND;
		if (data_cmd != null && email != null) {
			try {
				if (email.getmFileList() != null
						&& email.getmFileList().size() > 0) {
					action = Intent.ACTION_SEND_MULTIPLE;
				}
			} catch (Exception e) {
			}
		}
		Intent emailIntent = new Intent(action);
		emailIntent.setType("message/rfc822");
		if (email != null) {
			emailIntent.putExtra(Intent.EXTRA_EMAIL, email.getmTo());
			emailIntent.putExtra(Intent.EXTRA_CC, email.getmCc());
			emailIntent.putExtra(Intent.EXTRA_BCC, email.getmBcc());
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, email.getmSubject());
			emailIntent.putExtra(Intent.EXTRA_TEXT, email.getmBody());
			if (data_cmd != null && email.getmFileList() != null && email.getmFileList().size() > 0) {
				ArrayList<Uri> uri_list = new ArrayList<Uri>();
				for (MultipartFileEntity file : data_cmd.getPost_Files()) {
					uri_list.add(file.uri);
				}
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri_list);
			}
		}
		return emailIntent;
	}

	public static void _StartEmail(Context mContext, Command data_cmd,Email email) {
		try {
			mContext.startActivity(Intent.createChooser(emailIntent(data_cmd, email), "Choose an Email client :"));
			((Activity) mContext).overridePendingTransition(R.anim.fade,R.anim.hold);
		} catch (Exception e) {
			Log.e("[Email Intent]", "Error", e);
		}
	}

	/**
	 * One-shot read: returns the stored flag and resets it, so only the first call after returning
	 * from background sees true.
	 */
	public static boolean _IsAppBg(Context context) {
		Preferences prefs = new Preferences(context);
		boolean isBackground = prefs.isFromBg();
		if (isBackground) {
			prefs.setFromBg(false);
		}
		return isBackground;
	}

	/**
	 * Restart the start flow to check admin updates when coming back from background
	 */

	public static void _CheckAdminUpdate(Context cxt) {
		// Consumes the background flag. When online it restarts StartManager with finish=true to
		// check admin updates; when offline it shows a toast instead.
		if (_IsAppBg(cxt)) {
			if(RemoteUtilityClass.isInternetOn(cxt)){
				Intent i = new Intent(cxt, StartManager.class);
				Bundle extras = new Bundle();
				extras.putBoolean("finish", true);
				i.putExtras(extras);
				StartActivity(cxt, i);
			}else{
				show_Toast(cxt,getLabelByUserLanguageName(cxt,"L_No_Conn_Text"));
			}
		}
	}

	/**
	 * A Play store URL goes through _PlayStoreApp. Any other download URL opens in a viewer, then
	 * the process exits. A failure finishes the activity.
	 */
	public static void _UpdateVersion(Context mContext) {
		try {
			new Preferences(mContext).getAdminConfig();
			String url = CMAP_Application.config.getUrlDownload();
			if (url.contains("play.google.com")) {
				_PlayStoreApp(mContext);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				StartActivity(mContext, intent);
				UtilityClass.exit();
			}
		} catch (Exception e) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * Resets request managers and clears stored preferences on the calling thread. It then
	 * truncates all data, destroying it, on a new thread, and returns as soon as that thread
	 * starts.
	 */
	public static void InitApplicationData(final Context cxt) {
		try {
			RemoteUtilityClass.ResetRequestManagers(cxt);
			new Preferences(cxt).clearStoredData();
			Thread t = new Thread() {
				@Override
				public void run() {
					clearData(cxt,true);
				}
			};
			t.start();
		} catch (Exception e) {
			Log.e("[Init ]", "Error", e);
		}
	}

	public static boolean IsNullOrEmpty(String str) {
		if (str == null) {
			return true;
		} else if (str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean IsEqualString(String newType, String oldType) {
		if ((newType == null && oldType == null)|| (newType.length() == 0 && oldType.length() == 0)) {
			return true;
		}
		return newType.equalsIgnoreCase(oldType);
	}

	public static boolean IsNullOrEmpty(ArrayList list) {
		if (list == null) {
			return true;
		} else if (list.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Encodes the string's default-charset bytes with line-wrapped Base64. Null or empty input
	 * comes back unchanged.
	 */
	public static String _EncodeBase64(String data) {
		try {
			if (data != null && !data.equals("")) {
				data = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Decodes Base64 into a string in the default charset. Null, empty or undecodable input comes
	 * back unchanged.
	 */
	public static String _DecodeBase64(String encoded) {
		try {
			if (encoded != null && !encoded.equals("")) {
				encoded = new String(Base64.decode(encoded,Base64.DEFAULT));
			}
		} catch (Exception e) {
		}
		return encoded;
	}

	/**
	 * On the UI thread, replaces the root's children with one error text rendered from HTML and
	 * colored with the admin font color. The layout params are RelativeLayout params, so root is
	 * expected to be a RelativeLayout.
	 */
	public static void _ShowTextViewError(final Context mContext,
			final ViewGroup root, final String description) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				root.removeAllViews();
				TextView errorTextView = new TextView(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 20, 10, 20);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				root.addView(errorTextView, params);

				errorTextView.setTextSize(18);
				errorTextView.setTextColor(new Preferences(mContext).getAdminConfig().getFontColor());
				errorTextView.setText(Html.fromHtml(description));
				errorTextView.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Prefers the market: scheme and falls back to the Play web URL when no activity handles it. A
	 * missing handler is sent into the same catch by throwing. The package name is filled in when
	 * absent.
	 */
	public static void _PlayStoreApp(Context mContext) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String MARKET_URL = "market://details?id=";
		String GOOGLE_PLAY_URL = "http://play.google.com/store/apps/details?id=";
		if (CMAP_Application.PACKAGE == null) {
			CMAP_Application.PACKAGE = mContext.getPackageName();
		}
		try {
			intent.setData(Uri.parse(MARKET_URL + CMAP_Application.PACKAGE));
			if (intent.resolveActivity(mContext.getPackageManager()) == null) throw new ActivityNotFoundException();
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse(GOOGLE_PLAY_URL + CMAP_Application.PACKAGE));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity) mContext).finish();
		StartActivity(mContext, intent);
	}

	/**
	 * True means an update is required: the running version is below the configured minimum.
	 * Unparsable versions or a missing config give false.
	 */
	public static boolean _CheckLatestVersion() {
		try {
			Version currentVersion = new Version(CMAP_Application.CMAP_Version);
			Version minVersion = new Version(CMAP_Application.config.getMinVersion());
			Log("[App Update]", " " + currentVersion.get() + "/" + minVersion.get(), Log.VERBOSE);
			if (_CheckVersionToBool(currentVersion, minVersion)) {
				return true;
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean _CheckVersionToBool(Version currentVersion,
			Version minVersion) {
		boolean result = false;
		// Only a result of exactly -1 counts as older.
		if (currentVersion.compareTo(minVersion) == -1) {
			result = true;
		}
		Log("Check Updates", "Response: " + result, Log.VERBOSE);
		return result;
	}

	/**
	 * Update prompt that cannot be cancelled. Update runs _UpdateVersion; cancel sends the app to
	 * the background and ends the process.
	 */
	public static AlertDialog _UpdateDialog(final Context mContext) {
		return new AlertDialog.Builder(mContext).setTitle(getLabelByUserLanguageName(mContext,"L_VersionUpdateTitle_Text"))
				.setIcon(R.drawable.alert)
				.setMessage(getLabelByUserLanguageName(mContext,"L_VersionUpdateMsg_Text"))
				.setCancelable(false)
				.setPositiveButton(getLabelByUserLanguageName(mContext,"L_VersionUpdateBt_Text"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								_UpdateVersion(mContext);
							}
						})
				.setNegativeButton(getLabelByUserLanguageName(mContext,"L_Cancel_Text"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								UtilityClass.movetaskToBg(mContext);
							}
						}).create();
	}

	/**
	 * Refreshes the language popup only while it is showing.
	 */
	public static void UpdateLanguagePopUp() {
		if (LanguageUpdateLoader.quickAction != null
				&& LanguageUpdateLoader.quickAction.isShowing()) {
			LanguageUpdateLoader.quickAction.update();
		}
	}

	public static void HideLanguagePopUp() {
		if (LanguageUpdateLoader.quickAction != null
				&& LanguageUpdateLoader.quickAction.isShowing()) {
			LanguageUpdateLoader.quickAction.dismiss();
		}
	}

	/**
	 * Checks if system shared library is installed.
	 * 
	 * @param libaryName the name of shared library to check.
	 * @return <code>true</code> if shared library is installed.
	 */
	public static boolean HasSystemSharedLibraryInstalled(Context context,String libaryName) {
		// Exact, case-sensitive match against the system shared library names; an empty name
		// returns false.
		if (!TextUtils.isEmpty(libaryName)) {
			String[] installedLibraries = context.getPackageManager()
					.getSystemSharedLibraryNames();

			if (installedLibraries != null) {
				for (String s : installedLibraries) {
					if (libaryName.equals(s)) {
						return true;
					}
				}
			}
		}
		return false;
	}



	/**
	 * The key material is the telephony device id as characters.
	 */
	private static char[] publicKey(Context context) {
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Key That Will Used For Encryption
		return telephonyManager.getDeviceId().toCharArray();
	}

	// Method For Encrypting The Given Input
	public static String encrypt(Context context, String value) {
		// Password-based encryption with PBEWithMD5AndDES. The key comes from the device id, the
		// salt is the ANDROID_ID bytes and the iteration count is 20. The ciphertext is Base64
		// without line breaks. Any failure returns the input unchanged, so the return value alone
		// does not tell encrypted output from plain text. The result only decrypts with the same
		// device values.
		String encryptedValue = value;
		try {
			if (!encryptedValue.equals("") && encryptedValue != null) {
				byte []utf8 = encryptedValue != null ? encryptedValue.getBytes("UTF8") : new byte[0];

				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("PBEWithMD5AndDES");
				SecretKey key = keyFactory.generateSecret(new PBEKeySpec(
						publicKey(context)));
				Cipher pbeCipher = Cipher
						.getInstance("PBEWithMD5AndDES");

				pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(
						Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("UTF8"), 20));
				encryptedValue = new String(Base64.encode(
						pbeCipher.doFinal(utf8), Base64.NO_WRAP), "UTF8");
			}

		} catch (Exception e) {
		}
		return encryptedValue;
	}

	// Method For Decrypting The Given Value
	public static String decrypt(Context context, String value) {
		// Mirror of encrypt with the same key and salt sources. DEFAULT Base64 decoding also
		// accepts the unwrapped output of encrypt. Failures return the input unchanged.
		String decryptedValue = value;
		try {
			if (!decryptedValue.equals("") && decryptedValue != null) {
				byte []encrypted = decryptedValue != null ? Base64.decode(decryptedValue, Base64.DEFAULT) : new byte[0];

				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("PBEWithMD5AndDES");
				SecretKey key = keyFactory.generateSecret(new PBEKeySpec(
						publicKey(context)));
				Cipher pbeCipher = Cipher
						.getInstance("PBEWithMD5AndDES");

				pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(
						Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("UTF8"), 20));
				decryptedValue = new String(pbeCipher.doFinal(encrypted),
						"UTF8");
			}

		} catch (Exception e) {
		}
		return decryptedValue;
	}

	/**
	 * System GC
	 */
	public static void SystemGC() {
		// Requests a collection on a short-lived thread, so callers do not block.
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						System.gc();
					} catch (Exception e) {
					}
				}
			};
			t.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Walks up parent activities until one implements IFragmentActivity; each step requires an
	 * Activity.
	 */
	public static Context _SetMainContext(Context context) {
		if (!(context instanceof IFragmentActivity)) {
			return _SetMainContext(((Activity) context).getParent());
		}
		return context;
	}

	/**
	 * Converts dp to px with rounding: 10 at density 1.5 gives (int)(15.5) = 15, and at density
	 * 2.25 gives (int)(23.0) = 23.
	 */
	public static int getDimension(Context context, final int px) {
		Resources res = context.getResources();
		float scale = res.getDisplayMetrics().density;
		return (int) (px * scale + 0.5f);
	}

	/**
	 * Multiplies the resource dimension by the density and adds 0.5 before truncating.
	 */
	public static int _Dimension(Context context, final int id) {
		Resources res = context.getResources();
		float scale = res.getDisplayMetrics().density;
		return (int) (res.getDimension(id) * scale + 0.5f);
	}

	/**
	 * Wraps the text in a minimal HTML page in grey, bold italic type, with newlines turned into
	 * <br>.
	 */
	public static String _DocumentText(Context context, String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=2, user-scalable=no\">"
				+ "<head><meta http-equiv=\"content-type\" "
				+ "content=\"text/html; charset=utf-s8\" /><head>"
				+ "<body><br/><font  text-align=\"center\""
				+ " color=\""+StyleUtilityClass.getHexColor("#a8a5a1")+"\"><i><b>"
				+  NormalizeHtmlText(text)
				+ "</b></i>"
				+ "</font></body></html>";
	}
	
	/**
	 * First turns literal "\n" sequences into line separators, then every line separator into
	 * <br>. A null text is returned as null.
	 */
	public static String NormalizeHtmlText(String txt) {
		try {
			txt= normalizeString(txt);
			txt = txt.replace(System.getProperty("line.separator"), "<br>");
		} catch (Exception e) {
		}
		return txt;
	}

	public static String _DocumentErrorText(Context context) {
		return _DocumentText(context, ErrorString(context));
	}

	public static void _ExitApplication(final Context context) {
		 String title = getLabelByUserLanguageName(context,"L_ExitTitleDg_Text");
		 String msg = getLabelByUserLanguageName(context,"L_ExitMsgDg_Text");
		 showDialog(context,title,msg);
	}
	
	/**
	 * Yes sets the shared _Exit flag and then finishes the activity.
	 */
	private static void showDialog(final Context context,String title,String message) {
		CustomDialog dialog = new CustomDialog(context,title,message,getLabelByUserLanguageName(context,"L_Cancel_Text"),"",getLabelByUserLanguageName(context,"L_Yes_Text")){
				@Override
				public void onPositiveClick() {
					super.onPositiveClick();
						CMAP_Application._Exit = true;
						((Activity)context).finish();
				}
		};
		dialog.show();
	}

	/**
	 * Tests if the string starts with the specified prefix.
	 * 
	 * @param str
	 *            the string to check.
	 * @param prefix
	 *            the prefix to find.
	 * @param ignoreCase
	 *            indicates if the compare operation should ignore the case.
	 * @return {@code true} only if {@code prefix} is a prefix of {@code str};
	 *         {@code false} otherwise.
	 */
	public static boolean StartsWith(String str, String prefix,
			boolean ignoreCase) {
		// Two nulls count as a match and one null as no match. A prefix longer than the string
		// fails before regionMatches runs.
		if (str == null || prefix == null) {
			return (str == null && prefix == null);
		}
		if (prefix.length() > str.length()) {
			return false;
		}
		return str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}
	
	/**
	 * Checks if a string contains another string
	 * @param str
	 * @param cnt
	 * @param ignoreCase
	 * @return
	 */
	public static boolean ContainString(String str, String cnt,boolean ignoreCase) {
		// Empty strings on either side return false, unlike String.contains, which accepts an
		// empty search string.
		boolean isSub=false;
		if(str==null || cnt == null || str.length()==0 || cnt.length()==0){
			return isSub;
		}
		if (cnt.length() > str.length()) {
			return isSub;
		}
		if(ignoreCase){
			str=str.toLowerCase();
			cnt=cnt.toLowerCase();
		}
		return str.contains(cnt);
	}
	
	/**
	 * Matches the key as a query parameter name ignoring case: "a?ID=3" with key "id" is true,
	 * "a?xid=3" is false.
	 */
	public static boolean UrlHasQuery(String url,String key) {
		return ContainString(url,"?"+key+"=", true)|| ContainString(url, "&"+key+"=", true);
	}

	/**
	 * Manage Back Button Press Event
	 * 
	 * @param cxt
	 */
	public static void _CallBackButtonEvent(Context cxt) {
		// Sends only a key-down back event to the activity.
		try {
			((Activity) cxt).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		} catch (Exception e) {
			_ShowErrorToast(cxt);
		}
	}

	public static void _ManageAuthenticatedItem(final Context mContext,Items_Helper helper, NextItemProvider CPV) {
		// When the user changed, the item is looked up again by suffix in the new user's catalog.
		// If it is visible, the authenticated flag is set and the provider opens it. Otherwise the
		// authentication screen offers to reopen it for another user.
		if (CMAP_Application.Current_Auth_Item != null) {
			Item Auth_Item;
			if (CMAP_Application.User_Changed) {
				Auth_Item = helper.getItemByURLSuffix(CMAP_Application.Current_Auth_Item.getURLSuffix());
			} else {
				Auth_Item = CMAP_Application.Current_Auth_Item;
			}
			if (Auth_Item != null && helper._IsVisibile(Auth_Item)) {
				CMAP_Application.Current_Auth_Item_Authenticated = true;
				CPV.setNextByType(Auth_Item,CMAP_Application.Current_Auth_Item_AnalyticTag);
			} else {
				String ErrorMsg = "- Error Loading Document For User - <br/>"+ CMAP_Application.user.getUserFullName();
				String ErrorBtMsg = "Open Document For A Different User ?";
				_OpenAuthenticateDocumentFg(mContext,CMAP_Application.Current_Auth_Item,CMAP_Application.Current_Auth_Item_AnalyticTag, ErrorMsg,true, ErrorBtMsg);
			}
		} else {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					show_Toast(mContext,getLabelByUserLanguageName(mContext,"L_Error_Text"));
				}
			});
		}
	}

	/**
	 * On the UI thread, a fragment shell pops the current content with the error flag. Otherwise a
	 * fragment manager receives the error for an IFragment.
	 */
	public static void onFragmentFinish(Context cxt, final Fragment fg,final boolean error, final String errorDesc) {
		if (cxt != null) {
			try {
				final Context context = cxt;
				((Activity) cxt).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (context instanceof IFragmentActivity) {
							((IFragmentActivity) context).popContent(error);
						} else if (context instanceof IFragmentManager
								&& fg instanceof IFragment) {
							((IFragmentManager) context).delegateFgErrorHandler((IFragment) fg, errorDesc);
						}
					}
				});
			} catch (Exception e) {
				Log.e("[Finish Fragment]", "Error", e);
			}
		}
	}
	
	/**
	 * The message depends on whether the user is public or private. Confirming clears application
	 * data and restarts the start flow.
	 */
	public static void _ResetApplication(final Context cxt) {
		String message;
		if(LoginUtilityClass.IsUserPublic()){
			message = getLabelByUserLanguageName(cxt,"L_ResetDialogPublic_Msg_Text");
		}else{
			message = getLabelByUserLanguageName(cxt,"L_ResetDialogPrivate_Msg_Text");
		}
		CustomDialog dialog = new CustomDialog(cxt,
				getLabelByUserLanguageName(cxt,"L_ResetDialogTitle_Text"),
				message,
				getLabelByUserLanguageName(cxt,"L_No_Text"),
				"",
				getLabelByUserLanguageName(cxt,"L_Yes_Text")){
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
                InitApplicationData(cxt);
            	_Start(cxt);
            }
		};
		dialog.show();
	}

	/**
	 * Read INPutStream
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String InputStreamtoString(InputStream is) throws IOException {
		// Reads the stream as UTF-8 into a string and closes it. A null stream, an exception or
		// OutOfMemoryError gives the empty string.
		String s = "";
		if (is == null)
			return s;
		try {
			final Writer writer = new StringWriter();
			final char[] buffer = new char[1024];
			try {
				final Reader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			s = writer.toString();
		}catch(OutOfMemoryError m){
			Log.e("[Error Time Out]", "",m);
		}catch(Exception e){
			Log.e("[Error]", "",e);
		}
		return s;
	}
	
	/**
	 * Finds all views TAged with string value in the given root view and all
	 * its children.
	 * 
	 * @param root
	 *            the root view.
	 * @param tag
	 *            string value of the desired tag.
	 * @return list of view with the tag.
	 */
	public static List<View> getViewsByTag(ViewGroup root, String tag) {
		// Depth-first search that lists a group's matching descendants before the group itself;
		// tags are compared with equals.
		List<View> views = new ArrayList<View>();
		if (root != null) {
			final int childCount = root.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = root.getChildAt(i);
				if (child instanceof ViewGroup) {
					views.addAll(getViewsByTag((ViewGroup) child, tag));
				}
				final Object tagObj = child.getTag();
				if (tagObj != null && tagObj.equals(tag)) {
					views.add(child);
				}
			}
			return views;
		}
		return views;
	}

	public static void OnInternetActivated(Context cxt){
		try{
			// Reports the offline-tag event through AnalyticsHelper. Failures are ignored, so
			// connectivity handling continues.
			AnalyticsHelper._TagOffLine(cxt);
		}catch(Exception e){
		}
	}
	
	public static void OnInternetDisactivated(Context cxt){
	}

	/**
	 * Writes the location fields through Log, which produces no output.
	 */
	public static void _Log(Location location) {
		if (location != null) {
			Log("[Location Provider]", " " + location.getProvider(),Log.VERBOSE);
			Log("[Location Latitude]", " " + location.getLatitude(),Log.VERBOSE);
			Log("[Location Longitude]", " " + location.getLongitude(),Log.VERBOSE);
			Log("[Location Altitude]", " " + location.getAltitude(),Log.VERBOSE);
			Log("[Location Accuracy]", " " + location.getAccuracy(),Log.VERBOSE);
			Log("[Location Bearing]", " " + location.getBearing(),Log.VERBOSE);
		}
	}

	/**
	 * Logging hook; output is disabled.
	 * 
	 * @param title
	 * @param msg
	 * @param mode
	 */
	public static void Log(String title, String msg, int mode) {
	}
	
	/**
	 * Metrics come from the first activity's default display and are reused for every later call.
	 */
	public static DisplayMetrics getScreenMetrics(Activity cxt) {
		if (metrics == null) {
			metrics = new DisplayMetrics();
			cxt.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}

	public static float getScreenDensity(Context cxt) {
		return getScreenMetrics((Activity) cxt).density;
	}

	public static int getScreenDensityDpi(Context cxt) {
		return getScreenMetrics((Activity) cxt).densityDpi;
	}

	public static int getScreenHeight(Context cxt) {
		return getScreenMetrics((Activity) cxt).heightPixels;
	}

	public static int getScreenWidth(Context cxt) {
		return getScreenMetrics((Activity) cxt).widthPixels;
	}

	/**
	 * Shorter screen side, whatever the orientation; getScreenMaxWidth gives the longer one.
	 */
	public static int getScreenMinWidth(Context cxt) {
		return Math.min(getScreenWidth(cxt), getScreenHeight(cxt));
	}

	public static int getScreenMaxWidth(Context cxt) {
		return Math.max(getScreenWidth(cxt), getScreenHeight(cxt));
	}
}
