/*
 * Routes a tapped catalog item to the screen or external viewer that suits its item type. The
 * click listeners set by onclickLauncher and onclickFastBar call setNextByType, which may first
 * send the user to an account screen for authentication. Otherwise it launches a fragment
 * directly, downloads a folder's missing video or PDF sub-items before launching, or downloads and
 * then opens a single video or PDF. Downloads run on a background thread in download_File and
 * report through a Handler whose message codes (0 retry, 1 ready, other failure) choose the next
 * step. Fragments are pushed into the current activity when the context implements
 * IFragmentActivity, and started in Main_Entry otherwise.
 */
package mc.bluewave.cmap.contentloaders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.FlipView_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.Photo_Album_Fragment;
import mc.bluewave.cmap.fragments.Photo_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.fragments.SQLv_Fragment;
import mc.bluewave.cmap.fragments.Video_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataTab_Fragment;
import mc.bluewave.cmap.fragments.location.Map_Fragment;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.TagRule;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.LoadingDialog;
import mc.bluewave.cmap.ui.ShortCuts_Dialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class NextItemProvider {

	private Context mContext;
	private Items_Helper helper;
	/**
	 * True only while openGetStartedDocument runs: it skips the authentication check and makes
	 * getExtras add full-screen extras.
	 */
	private boolean isGetStartedDoc = false;
	/**
	 * Copied into every bundle as "SideMenuVisible" and kept until setFromSideMenuItem is called
	 * again.
	 */
	private boolean isFromSideMenu = false;
	/**
	 * Replaced on each showProgress, so hideProgress can dismiss only the most recently shown
	 * dialog.
	 */
	private LoadingDialog dialog;

	public NextItemProvider(Context cxt) {

		mContext = cxt;
		new Preferences(mContext).getAdminConfig();

		helper = new Items_Helper(mContext);

	}

	/**
	 * Gives each launcher item a click that opens it and, when customization is on, a long click
	 * that shows the shortcuts dialog for fg. It does nothing when getLauncherItems returns null.
	 */
	public void onclickLauncher(final Fragment fg) {

		CatalogItem launcher = helper.getLauncherItems();
		if (launcher != null) {

			for (final Item item : launcher.getItems()) {
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setNextByType(item, "");
					}
				});

				if (CMAP_Application.config.isCustomizationActivated())
					item.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							new ShortCuts_Dialog(mContext, fg, item);

							// Returning true marks the long press as consumed, so Android does not
							// also deliver the normal click.
							return true;
						}
					});
			}

		}

	}

	/**
	 * Wires one fast-bar item the same way onclickLauncher wires each launcher item.
	 */
	public void onclickFastBar(final Item item, final Fragment fg) {

		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextByType(item, "");
			}

		});

		if (CMAP_Application.config.isCustomizationActivated())
			item.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					new ShortCuts_Dialog(mContext, fg, item);

					return true;
				}
			});

	}

	/**
	 * Returns null for any type not matched here, such as "application/pdf". The startsWith prefix
	 * checks are case-sensitive, unlike the equalsIgnoreCase checks.
	 */
	public Fragment getFragmentByType(String type) {
		Fragment fragment = null;

		if (type.equalsIgnoreCase("Launcher")) {
			fragment = new DashBoard_Fragment();
		} else if (type.equalsIgnoreCase("list")
				|| type.equalsIgnoreCase("RichList")) {
			fragment = new RichList_Fragment();
		} else if (type.equalsIgnoreCase("ImagesView")) {
			fragment = new Photo_Album_Fragment();
		} else if (type.startsWith("image")) {
			fragment = new Photo_Fragment();
		} else if (type.startsWith("video")) {
			fragment = new Video_Fragment();
		} else if (type.equalsIgnoreCase("text/html")) {
			fragment = new HTML_Fragment();
		} else if (type.equalsIgnoreCase("SQLv")) {
			fragment = new SQLv_Fragment();
		} else if (type.equalsIgnoreCase("FlipView")) {
			fragment = new FlipView_Fragment();
		} else if (type.startsWith("Map")) {
			fragment = new Map_Fragment();
		} else if (type.equalsIgnoreCase("MapDataController")) {
			fragment = new MapDataController_Fragment();
		} else if (type.equalsIgnoreCase("MapDataTab")) {
			fragment = new MapDataTab_Fragment();
		} else if (type.equalsIgnoreCase("MapDataList")) {
			fragment = new MapDataList_Fragment();
		}

		return fragment;

	}

	/**
	 * Opens one photo and, through getPhotoExtras, passes the album position when the photo
	 * belongs to an ImagesView parent.
	 */
	public void setAlbumCurrentPhoto(final Item item,
			final String callerAnalyticTag) {
		Fragment fg = new Photo_Fragment();
		Bundle objetbunble = getPhotoExtras(item, callerAnalyticTag);
		if (objetbunble != null)
			fg.setArguments(objetbunble);
		_Start(fg);
	}

	private Bundle getPhotoExtras(Item item, String callerAnalyticTag) {
		Bundle extras = getExtras(item, callerAnalyticTag);

		try {

			// Any exception here, including a failed parent lookup, leaves the plain extras from
			// getExtras unchanged. The album title replaces the item's own caption only when the
			// album has more than one sub-item.
			Item parent = helper.getItemParent(item);
			if (parent.getURLSuffix() != null
					&& parent.getItemType().equalsIgnoreCase(
							"ImagesView")) {

				if (parent.getSubItems().size() > 1)
					extras.putString("title", parent.getItemCaption());

				extras.putInt("currentIndex", item.getItemOrder());
				extras.putString("Parent_URL_Suffix",
						item.getParentURLSuffix());

			}

		} catch (Exception e) {
		}

		return extras;
	}

	public void setNextByType(final Item item, final String callerAnalyticTag) {

		// Current_Auth_Item_Authenticated acts as a one-shot pass: when it is true, the check is
		// skipped once and the flag is reset to false.
		boolean _ShouldAuthenticate = false;

		if (!isGetStartedDoc) {
			if (!CMAP_Application.Current_Auth_Item_Authenticated) {
				_ShouldAuthenticate = _CheckItemAuthenticate(item,
						callerAnalyticTag);
			} else
				CMAP_Application.Current_Auth_Item_Authenticated = false;

		}

		// When authentication has started, nothing opens here. The item and tag are left in
		// CMAP_Application for the account screen to use.
		if (_ShouldAuthenticate == false) {
			String analytic_tag = callerAnalyticTag;
			if (analytic_tag == null)
				analytic_tag = "";

			// Folder-like types and image types go through the sub-document download check. html
			// and SQLv items launch directly, and video and PDF items go through the local-file
			// check. Any other type opens nothing.
			if (item.getItemType().equalsIgnoreCase("list")
					|| item.getItemType().equalsIgnoreCase("RichList")
					|| item.getItemType().equalsIgnoreCase("FlipView")
					|| item.getItemType()
							.equalsIgnoreCase("ImagesView")
					|| item.getItemType().startsWith("image")) {

				_OpenFolderItem(item, analytic_tag);

			} else if (item.getItemType().equalsIgnoreCase("text/html")
					|| item.getItemType().equalsIgnoreCase("SQLv")) {

				_LaunchItem(item, analytic_tag);

			} else if (item.getItemType().startsWith("video")
					|| item.getItemType().equalsIgnoreCase("application/pdf")) {

				try {
					_GetFile(item, analytic_tag);
				} catch (Exception e) {
					Log.e("[FILE]", "Error!", e);
				}
			}

		}

		// Runs on every path, including the authentication path and types that open nothing.
		StyleUtilityClass.HideActionMenu();

	}

	/**
	 * Returns true only when the item has an "authenticate" rule. An exception during the rule
	 * lookup counts as no authentication needed.
	 */
	private boolean _CheckItemAuthenticate(Item item, String callerAnalyticTag) {
		boolean mustAuthenticate = false;
		try {

			TagRule itemTag = item.getRuleByAction("authenticate");
			if (itemTag != null) {

				_AuthenticateItem(item, callerAnalyticTag);
				mustAuthenticate = true;
			}

		} catch (Exception e) {

		}

		return mustAuthenticate;

	}

	/**
	 * With a connection, stores the item and tag in application-wide statics before starting
	 * UserAccount_Activity with "Item_Auth". With no connection, it only shows a toast, and the
	 * item is not opened.
	 */
	public void _AuthenticateItem(Item item, String callerAnalyticTag) {
		if (RemoteUtilityClass.isInternetOn(mContext)) {
			Log.e("[Item Authenticate]", "" + item.getURLSuffix());
			CMAP_Application.Current_Auth_Item = item;
			CMAP_Application.Current_Auth_Item_AnalyticTag = callerAnalyticTag;
			Intent intent = new Intent(mContext, UserAccount_Activity.class);
			intent.putExtra("Item_Auth", true);
			UtilityClass.StartActivity(mContext, intent);
		} else
			Toast.makeText(
					mContext,
					UtilityClass.getLabelByUserLanguageName(mContext,
							"L_No_Conn_Text"), Toast.LENGTH_LONG).show();

	}

	private void _OpenFolderItem(final Item item,
			final String callerAnalyticTag) {
		// Created with no Looper argument, so it is bound to the calling thread's Looper. Messages
		// sent from the download thread are therefore handled on this thread. Code 0 rescans the
		// sub-items, 1 launches the folder, and any other code hides progress and shows a failure
		// toast.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 0: check again, 1: files ready, other: failure
				switch (msg.what) {
				case 0:
					_GetSubDocuments(item, this);
					break;
				case 1:
					_LaunchItem(item, callerAnalyticTag);
					break;

				default:
					hideProgress();
					Toast.makeText(
							mContext,
							UtilityClass.getLabelByUserLanguageName(mContext,
									"L_ConnectionFail_Text"), Toast.LENGTH_SHORT)
							.show();
					break;
				}

			}
		};

		_GetSubDocuments(item, handler);

	}

	/**
	 * Queues only the direct video and PDF sub-items that are not yet stored. For example,
	 * sub-items made of a stored PDF, an unstored video and an html page queue just the video.
	 * With nothing to fetch, it sends 1 at once, so the folder launches without a download.
	 */
	private void _GetSubDocuments(Item item, Handler handler) {
		CatalogItem download_items = new CatalogItem();
		for (Item subItem : item.getSubItems()) {
			if (subItem.getItemType().startsWith("video")
					|| subItem.getItemType().equalsIgnoreCase("application/pdf")) {

				String file_loaded_path = UtilityClass.fileExist(mContext,
						UtilityClass.ItemFileSaveName(subItem));

				// fileExist returns "" when the file is missing, which is the value the next check
				// tests for.
				Log.i("[FILE Path]", file_loaded_path);
				if (file_loaded_path.equalsIgnoreCase(""))
					download_items.add(subItem);

			}

		}

		Log.v("[Emty download list]", "" + download_items.getItems().isEmpty());
		if (!download_items.getItems().isEmpty())
			download_File(download_items, handler);
		else
			handler.sendEmptyMessage(1);
	}

	private void _LaunchItem(Item item, String callerAnalyticTag) {

		Log.i("[FILE DOWNLOAD]", "complited!");
		Fragment fg = getFragmentByType(item.getItemType());
		Bundle objetbunble = getExtras(item, callerAnalyticTag);
		if (objetbunble != null)
			fg.setArguments(objetbunble);

		_Start(fg);
	}

	/**
	 * Builds the argument bundle that every fragment opened here receives. For example, text/html
	 * with suffix "a" and query "q=1" gives Item_URL = HTML_URL + "a&q=1". SQLv gives FILES_URL +
	 * "a&DocQualifier=DOCQ1_MOBILITY&q=1" and adds Cmd 3 with an empty xmlProps.
	 */
	public Bundle getExtras(Item item, String callerAnalyticTag) {

		Bundle extras = new Bundle();
		extras.putString("title", item.getItemCaption());
		extras.putBoolean("HeaderVisible", item.isHeaderVisible());
		extras.putBoolean("SideMenuVisible", isFromSideMenu);
		extras.putBoolean("isHomeScreen", false);

		String type = item.getItemType();

		extras.putString("type", type);

		extras.putString("analytic_tag",
				AnalyticsHelper.getDocumentTag(callerAnalyticTag,
						item.getItemCaption()));

		if (type.equalsIgnoreCase("text/html")
				|| type.equalsIgnoreCase("SQLv")) {
			String URLSuffix = item.getURLSuffix();
			String url = "";
			if (type.equalsIgnoreCase("text/html"))
				url = CMAP_Application.HTML_URL + URLSuffix;
			else if (type.equalsIgnoreCase("SQLv")) {
				extras.putInt("Cmd", 3);
				extras.putString("xmlProps", "");
				url = CMAP_Application.FILES_URL + URLSuffix
						+ "&DocQualifier=DOCQ1_MOBILITY";

			}

			// The query string is appended with "&" only when it is not null or empty.
			url += UtilityClass.IsNullOrEmpty(item.getURLQueryString()) ? ""
					: "&" + item.getURLQueryString();
			extras.putString("Item_URL", url);
			extras.putString("URL_Suffix", URLSuffix);
			extras.putBoolean("offline", item.isOffLine());
			extras.putBoolean("resource_only", item.isOffLineResourceOnly());
			extras.putBoolean("last_cached", item.isOffLineLastCached());
			extras.putString("version", item.getItemVersion());

		} else if (type.startsWith("image")) {
			extras.putBoolean("needConnection", false);
			extras.putString("URL_Suffix", item.getURLSuffix());
		} else {
			extras.putBoolean("needConnection", false);
			extras.putString("URL_Suffix", item.getURLSuffix());

			if (type.equalsIgnoreCase("list"))
				extras.putBoolean("simple_list", true);
		}

		// Added last so the full-screen extras are placed after the type-specific values.
		if (isGetStartedDoc) {
			UtilityClass.addSinglePageDocumentFullScreenExtras(extras);
		}

		return extras;
	}

	/**
	 * The intent is used only when the context is not an IFragmentActivity. Its extras are the
	 * fragment's own arguments, which getExtras always provides for callers in this class.
	 */
	private void _Start(Fragment fg) {
		System.gc();

		Intent intent = new Intent(mContext, Main_Entry.class);

		Bundle extras = fg.getArguments();

		intent.putExtras(extras);

		if (mContext instanceof IFragmentActivity)
			((IFragmentActivity) mContext).pushContent(fg);
		else
			UtilityClass.StartActivity(mContext, intent);

	}

	/**
	 * Opens the item at once when its file is already stored, and downloads it first otherwise.
	 */
	public void _GetFile(Item item, String callerAnalyticTag) {
		String file_loaded_path = UtilityClass.fileExist(mContext,
				UtilityClass.ItemFileSaveName(item));

		if (!file_loaded_path.equals("")) {

			_OpenFile(item, callerAnalyticTag);
		} else {

			_DownloadFile(item, callerAnalyticTag);
		}

	}

	@SuppressLint("HandlerLeak")
	private void _DownloadFile(final Item item, final String callerAnalyticTag) {

		// Hides progress before acting on any result. Code 0 restarts the download of this single
		// item, and 1 opens the file.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				hideProgress();
				// 0: download again, 1: downloaded, other: failure
				switch (msg.what) {
				case 0:
					_DownloadFile(item, callerAnalyticTag);
					break;
				case 1:
					_OpenFile(item, callerAnalyticTag);

					break;
				default:
					UtilityClass
							.show_Toast(
									mContext,
									UtilityClass
											.getLabelByUserLanguageName(
													mContext,
													"L_ConnectionFail_Text"));

					break;
				}
			}
		};

		CatalogItem download_items = new CatalogItem();
		download_items.add(item);
		download_File(download_items, handler);

	}

	/**
	 * PDFs open in an external viewer, and other types, such as video, open as a fragment.
	 */
	private void _OpenFile(Item item, String callerAnalyticTag) {
		if (item.getItemType().equalsIgnoreCase("application/pdf"))
			_OpenPDF(item);
		else
			_LaunchItem(item, callerAnalyticTag);

	}

	/**
	 * Checks the stored path again before building a file Uri. The transition call casts mContext,
	 * so mContext must be an Activity here. A device with no PDF viewer gets a toast instead.
	 */
	private void _OpenPDF(Item item) {

		String pdf_path = UtilityClass.fileExist(mContext,
				UtilityClass.ItemFileSaveName(item));

		if (!pdf_path.equals("")) {
			Log.v("[PDF Path]", "" + pdf_path);
			File file = new File(pdf_path);

			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");

			try {

				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.right_in, R.anim.left_out);
			} catch (ActivityNotFoundException e) {

				Toast.makeText(
						mContext,
						UtilityClass.getLabelByUserLanguageName(mContext,
								"L_No_PDFViewer_Text"), Toast.LENGTH_LONG)
						.show();
			}

		} else {

			Toast.makeText(
					mContext,
					UtilityClass.getLabelByUserLanguageName(mContext,
							"L_Error_Text"), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs the downloads on a new thread and reports through handler: 0 for "SESSION_NEXT", 2 for
	 * other failures or exceptions, either one ending the downloads, and 1 once all succeeded.
	 */
	public void download_File(final CatalogItem items, final Handler handler) {

		// Shown on the calling thread before the worker thread starts.
		showProgress();
		final Runnable getFile = new Runnable() {

			@Override
			public void run() {

				try {

					for (Item subItem : items.getItems()) {

						String URLSuffix = subItem.getURLSuffix();
						String url;
						// A suffix starting with "http" is used as the full URL, and any other
						// suffix is resolved against FILES_URL.
						if (URLSuffix.startsWith("http")) {
							// direct link
							url = URLSuffix;
						} else {
							url = CMAP_Application.FILES_URL + URLSuffix;
						}

						String saveName = UtilityClass.ItemFileSaveName(
								subItem, url);

						String res = RemoteUtilityClass.SaveFile(mContext,
								handler, url, saveName, "public");

						// Called after each file attempt, before its result is checked, so the
						// dialog is dismissed after the first file.
						hideProgress();
						if (!res.equalsIgnoreCase("Download_OK")) {

							if (res.equalsIgnoreCase("SESSION_NEXT"))
								handler.sendEmptyMessage(0);
							else
								handler.sendEmptyMessage(2);
							// Stops the loop, so the remaining items are not attempted.
							return;
						}
					}

					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					Log.e("[FILE DOWNLOAD]", "Error", e);

					handler.sendEmptyMessage(2);

				}

			}
		};

		new Thread(getFile).start();

	}

	/**
	 * The flag is set only for the synchronous part of setNextByType. Steps deferred through a
	 * Handler, such as launching a folder after the download check, run after the flag is cleared
	 * and see false.
	 */
	public void openGetStartedDocument(Item item, String callerAnalyticTag) {
		isGetStartedDoc = true;
		setNextByType(item, callerAnalyticTag);
		isGetStartedDoc = false;

	}

	/**
	 * indicate if the clicked item is from the sidemenu
	 * 
	 * @param isFromSideMenu
	 */
	public void setFromSideMenuItem(boolean isFromSideMenu) {
		this.isFromSideMenu = isFromSideMenu;
	}

	/**
	 * Creates a new dialog on each call and keeps only the latest reference.
	 */
	private void showProgress() {
		dialog = new LoadingDialog(mContext, UtilityClass.getLabelByUserLanguageName(
				mContext, "L_Loading_Text"));
		dialog.show();
	}

	/**
	 * Safe to call when no dialog was ever shown.
	 */
	private void hideProgress() {
		if (dialog != null)
			dialog.dismiss();
	}

}
