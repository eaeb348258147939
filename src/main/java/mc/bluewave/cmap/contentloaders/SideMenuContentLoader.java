/*
 * Builds the side menu and later refreshes it. A loader, run as a Runnable, fills a LinearLayout
 * with optional user and home rows, then one folder row per category with its visible sub-items,
 * and wires each item's click to a NextItemProvider. Static helpers later find those rows by view
 * tag in the side-menu container held on CMAP_Application, then restyle them or update
 * notification counts; each helper posts its work to the UI thread of the Context cast to
 * Activity. The constructor must run before run(), and _ResetSideMenu clears the shared state that
 * _UpdateSideMenuStyle checks first.
 */
package mc.bluewave.cmap.contentloaders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.SideMenuAdapter;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.SideMenuStyle;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * run() adds sections in a fixed order: user, then home, then items and notifications; each
 * section is gated by its config flag or by whether categories exist.
 */
public class SideMenuContentLoader implements Runnable
{
	private Context mContext;
	private SideMenuAdapter mAdapter;

	private Items_Helper mHelper;

	/**
	 * Marked as coming from the side menu; every item click built here goes through it via
	 * setNextByType.
	 */
	private NextItemProvider CPV;
	/**
	 * May be null; each use below checks for null first.
	 */
	private PullToRefreshScrollView mScroll;
	private LinearLayout mSide;

	private Preferences prefs;

	public SideMenuContentLoader(Context cxt, PullToRefreshScrollView ptrSV, LinearLayout sideMenu)
	{
		this.init(cxt, ptrSV, sideMenu);
		this.setAdapter();
	}

	/**
	 * Preferences must exist before its getters are called; the getter results are discarded here,
	 * so they are called only for their effects before run() reads CMAP_Application state.
	 */
	public void init(Context cxt, PullToRefreshScrollView ptrSV, LinearLayout sideMenu)
	{
		this.mContext = cxt;

		this.prefs = new Preferences(this.mContext);

		this.prefs.getAdminConfig();

		this.mHelper = new Items_Helper(this.mContext);
		this.mHelper.getCategoryItems();

		this.prefs.getNotificationsList();

		this.CPV = new NextItemProvider(this.mContext);
		this.CPV.setFromSideMenuItem(true);

		this.mScroll = ptrSV;
		this.mSide = sideMenu;
	}

	private void setAdapter()
	{
		// Clears the layout before styling and building the adapter, so building again does not
		// duplicate rows.
		this.mSide.removeAllViewsInLayout();
		SideMenuStyle.setSideMenu(this.mContext, this.mSide);
		this.mAdapter = new SideMenuAdapter(this.mContext, this.mSide);
	}

	@Override
	public void run()
	{
		try
		{
			// User
			if (CMAP_Application.config.isSideMenuDisplayUser())
			{
				this._SetUserSection();
			}

			// Home
			if (CMAP_Application.config.isSideMenuDisplayHomePage())
			{
				this._SetHomeSection();
			}

			// Items + Notifications
			if (CMAP_Application._categories == null || UtilityClass.IsNullOrEmpty(CMAP_Application._categories.getItems()))
			{
				if (this.mScroll != null)
				{
					this.mScroll.setMode(Mode.DISABLED);
				}
			}
			else
			{
				this._SetItemsSection();
			}
		}
		catch (Exception e)
		{
			// A failure in one section is only logged; rows already added stay in place, and later
			// sections are not built.
			Log.e("[SideMenu]", "something went wrong", e);
		}

	}

	private void _SetItemsSection()
	{
		// The order matters: the notification update looks up item views by tag, so the categories
		// must be added before it runs.
		this._SetPullToRefreshWrapper();
		this._SetCategories();
		this._SetItemsNotificationsSection();
	}

	private void _SetCategories()
	{
		// Every category gets a folder row, but a sub-container only when at least one sub-item is
		// visible; its tag is the caption plus "_wrapper", e.g. "Reports" gives "Reports_wrapper",
		// which _UpdateSideCategoriesStyle later looks up.
		for (final Item folder : CMAP_Application._categories.getItems())
		{
			this.mAdapter.addFolderItem(folder);

			ArrayList<Item> folderSubList = this.mHelper._GetVisibileItems(folder.getSubItems());

			if (folderSubList.size() > 0)
			{
				ViewGroup subContainer = this.mAdapter.addFolderItemContainer(folder.getItemCaption() + "_wrapper");

				for (final Item item : folderSubList)
				{
					// The listener is attached to the Item before the adapter adds its view.
					this.setOnClickListener(item);

					this.mAdapter.addItem(subContainer, item, this.setIcon(item));
				}
			}
		}
	}

	private void _SetItemsNotificationsSection()
	{
		// Public users get no notification counts.
		if (!LoginUtilityClass.IsUserPublic())
		{
			SideMenuContentLoader._UpdateSideMenuNotifications(this.mContext, false);
		}
	}

	private void _SetPullToRefreshWrapper()
	{
		if (this.mScroll != null)
		{
			// Public users cannot pull to refresh; other users trigger a remote fetch of document
			// notification counts, passed the scroll view.
			if (LoginUtilityClass.IsUserPublic())
			{
				this.mScroll.setMode(Mode.DISABLED);
			}
			else
			{
				SideMenuStyle.setSideMenuPullToRefresh(this.mContext, this.mScroll);

				this.mScroll.setOnRefreshListener(new OnRefreshListener<ScrollView>()
				{
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
					{
						// REFRESH DOCUMENT NOTIFICATION COUNTS
						RemoteUtilityClass.getDocumentsNotifsCounts(SideMenuContentLoader.this.mContext, SideMenuContentLoader.this.mScroll, null);
					}
				});
			}
		}
	}

	private void _SetHomeSection()
	{
		this.mAdapter.setMenuHome();

		SideMenuContentLoader._UpdateSideMenuHome(this.mContext);
	}

	private void _SetUserSection()
	{
		// User data is requested before the adapter builds the row, and the update then runs with
		// both data and style enabled.
		this.prefs.getUser();

		this.mAdapter.setUserSection();

		SideMenuContentLoader._UpdateSideMenuUser(this.mContext, true, true);
	}

	private String setIcon(Item item)
	{
		// The save name gets the "_ctrg" suffix; the BitmapIconesHas result is ignored, and the
		// name returned is what addItem receives.
		String IconSaveName = UtilityClass.ItemIconSaveName(item, "_ctrg");

		UtilityClass.BitmapIconesHas(this.mContext, item, IconSaveName);

		return IconSaveName;
	}

	private void setOnClickListener(final Item item)
	{
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SideMenuContentLoader.this.CPV.setNextByType(item, "");
			}
		});
	}

	/**
	 * Depth-first, pre-order: each child comes before its descendants, so a root with children A
	 * (holding a1) and B yields [A, a1, B]; a null root gives an empty list.
	 */
	public static List<View> getViews(ViewGroup root)
	{
		List<View> views = new ArrayList<View>();
		if (root == null)
		{
			return views;
		}

		for (int i = 0, childCount = root.getChildCount(); i < childCount; i++)
		{
			View child = root.getChildAt(i);
			views.add(child);
			if (child instanceof ViewGroup)
			{
				views.addAll(SideMenuContentLoader.getViews((ViewGroup) child));
			}
		}

		return views;
	}

	/**
	 * A non-Activity Context throws on the cast and is logged; exceptions inside the posted
	 * Runnable reach this catch only when already on the UI thread, since runOnUiThread then runs
	 * it at once.
	 */
	public static void _UpdateSideMenuUser(final Context cxt, final boolean data, final boolean style)
	{
		try
		{
			((Activity) cxt).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					View user_cntr = CMAP_Application.mSideMenuWrapper.getActionsContainer().findViewWithTag("User");

					if (user_cntr != null)
					{

						if (CMAP_Application.config.isSideMenuDisplayUser())
						{
							TextView userName = (TextView) user_cntr.findViewById(R.id.label);
							ImageView userImage = (ImageView) user_cntr.findViewById(R.id.rightImage);

							// Default label, kept only for public users.
							String name = "LOGIN FOR FULL ACCESS";

							if (!LoginUtilityClass.IsUserPublic())
							{
								name = CMAP_Application.user.getUserFullName();

								// The picture is shown only for a non-public user when config
								// allows it and data is true; with data false the image is left as
								// it was.
								if (CMAP_Application.config.isSideMenuDisplayUserPicture())
								{
									if (data)
									{
										Bitmap bmp;
										if ((bmp = UtilityClass.getSideMenuUserIcon(cxt)) != null)
										{
											userImage.setImageBitmap(bmp);
										}
										else
										{
											userImage.setVisibility(View.GONE);
										}
									}
								}
								else
								{
									userImage.setVisibility(View.GONE);
								}
							}
							else
							{
								userImage.setVisibility(View.GONE);
							}

							// With style on, the name goes to setUser; with style off, the label
							// is set directly only when data is true, so both false leaves it
							// untouched.
							if (style)
							{
								View top = user_cntr.findViewById(R.id.topBorder);
								View bottom = user_cntr.findViewById(R.id.bottomBorder);

								SideMenuStyle.setUser(cxt, user_cntr, top, bottom, userName, name);
							}
							else
							{
								if (data)
								{
									userName.setText(name.toUpperCase());
								}
							}
						}
						else
						{
							user_cntr.setVisibility(View.GONE);
						}
					}
					Log.v("[Side Menu User]", "Updated");
				}
			});
		}
		catch (Exception e)
		{
			Log.e("[Side Menu User]", "Error", e);
		}
	}

	public static void _UpdateSideMenuHome(final Context cxt)
	{
		try
		{
			((Activity) cxt).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					View home_cntr = CMAP_Application.mSideMenuWrapper.getActionsContainer().findViewWithTag("Home");

					if (home_cntr != null)
					{
						// Get back to Home

						if (CMAP_Application.config.isSideMenuDisplayHomePage())
						{
							// Without a start item the home row is left unstyled and gets no click
							// listener; when it exists, a click runs the start item's listener.
							Item startItem = UtilityClass.getStartItem(cxt);

							if (startItem != null)
							{
								TextView home = (TextView) home_cntr.findViewById(R.id.label);
								ImageView homeImage = (ImageView) home_cntr.findViewById(R.id.leftImage);

								View top = home_cntr.findViewById(R.id.topBorder);
								View bottom = home_cntr.findViewById(R.id.bottomBorder);

								homeImage.setImageResource(R.drawable.home);

								SideMenuStyle.setHome(cxt, home_cntr, top, bottom, home, UtilityClass.getLabelByUserLanguageName(cxt,
										"L_HomeTitle_Text"));

								home_cntr.setOnClickListener(startItem.getListener());
							}
						}
						else
						{
							home_cntr.setVisibility(View.GONE);
						}
					}
					Log.v("[Side Menu Home]", "Updated");
				}
			});
		}
		catch (Exception e)
		{
			Log.e("[Side Menu User]", "Error", e);
		}
	}

	/**
	 * Uses a fresh Items_Helper on the UI thread; every view tagged with a category caption is
	 * restyled, and a failure in one category is swallowed so the others still run.
	 */
	public static void _UpdateSideCategoriesStyle(final Context cxt)
	{
		try
		{
			((Activity) cxt).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Items_Helper helper = new Items_Helper(cxt);
					helper.getCategoryItems();

					if (CMAP_Application._categories == null || UtilityClass.IsNullOrEmpty(CMAP_Application._categories.getItems()))
						return;
					else
					{
						for (Item category : CMAP_Application._categories.getItems())
						{
							try
							{
								ArrayList<View> views = (ArrayList<View>) UtilityClass.getViewsByTag(CMAP_Application.mSideMenuWrapper.getActionsContainer(), category
										.getItemCaption());

								for (View catWrapper : views)
								{

									if (catWrapper != null)
									{
										SideMenuStyle.setFolder(cxt, catWrapper, catWrapper.findViewById(R.id.topBorder), catWrapper.findViewById(R.id.bottomBorder),
											(TextView) catWrapper.findViewById(R.id.label), category.getItemCaption(), false);

										ArrayList<Item> categorySubs = helper._GetVisibileItems(category.getSubItems());

										// The wrapper is looked up only when the category has
										// sub-items, but only visible ones are styled, each
										// matched by the tag made from its URL suffix.
										if (!UtilityClass.IsNullOrEmpty(category.getSubItems()))
										{
											View docWrapper = CMAP_Application.mSideMenuWrapper.getActionsContainer().findViewWithTag(
													category.getItemCaption() + "_wrapper");

											if (docWrapper != null)
											{
												SideMenuStyle.setContainer(cxt, docWrapper);

												for (Item item : categorySubs)
												{
													// Item views are tagged by the tag derived from the
													// URL suffix, the same scheme the notification
													// update uses for document ids.
													View doc = docWrapper.findViewWithTag(UtilityClass.getViewTagfromDocId(item.getURLSuffix()));

													if (doc != null)
													{
														SideMenuStyle.setItem(cxt, doc, doc.findViewById(R.id.topBorder), doc.findViewById(R.id.bottomBorder),
															(TextView) doc.findViewById(R.id.label), item.getItemCaption(), false);
													}
												}
											}
										}
									}

								}

								Log.v("[Side Menu Documents]", "Style Updated");
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.e("[Side Menu User]", "Error", e);
		}
	}

	/**
	 * countChanged becomes true only when shouldOpen is true and setItemNotificationCount reports
	 * true; toggle is then called once, after all documents.
	 */
	public static void _UpdateSideMenuNotifications(final Context cxt, final boolean shouldOpen)
	{
		try
		{
			((Activity) cxt).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					boolean countChanged = false;

					for (DocumentNotification doc : CMAP_Application.mDocumentNotification)
					{
						TextView t = null;

						try
						{
							// Every view with the document's tag is updated, so a document shown
							// under several categories gets each badge set.
							ArrayList<View> views = (ArrayList<View>) UtilityClass.getViewsByTag(CMAP_Application.mSideMenuWrapper.getActionsContainer(),
									UtilityClass.getViewTagfromDocId(doc.documentId));

							for (View v : views)
							{
								if (v != null)
								{
									if ((t = (TextView) v.findViewById(R.id.notif)) != null)
									{
										// A count of zero or less hides the badge instead of
										// showing a number.
										if (doc.count > 0)
										{
											if (SideMenuStyle.setItemNotificationCount(cxt, t, doc.count))
											{
												countChanged = shouldOpen;
											}
										}
										else
										{
											t.setVisibility(View.GONE);
										}
									}
								}
							}
						}
						catch (Exception e)
						{
							Log.e("[Document Notif Count]", "Error", e);
						}
					}

					if (countChanged)
					{
						StyleUtilityClass.toggle(cxt, true);
					}
					Log.v("[Side Menu Document Notif Count]", "Updated");
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	public static void _UpdateSideMenuStyle(Context cxt)
	{
		// Does nothing unless the ready flag is set and both shared references are non-null; the
		// user update passes data false, so only styling is reapplied, not the picture or label
		// text.
		if (CMAP_Application.SideMenuReady && CMAP_Application.SideMenu_BT != null && CMAP_Application.mSideMenuWrapper != null)
		{
			SideMenuContentLoader._UpdateSideMenuUser(cxt, false, true);
			SideMenuContentLoader._UpdateSideMenuHome(cxt);
			SideMenuContentLoader._UpdateSideCategoriesStyle(cxt);
		}
	}

	public static void _ResetSideMenu()
	{
		// After this reset, _UpdateSideMenuStyle returns without doing anything until the three
		// fields are set again.
		CMAP_Application.mSideMenuWrapper = null;
		CMAP_Application.SideMenu_BT = null;
		CMAP_Application.SideMenuReady = false;

		UtilityClass.SystemGC();
	}
}
