/*
 * Turns the admin configuration into Android view styling, and builds a title bar and side menu in
 * code around whatever layout an activity set. Colour helpers build gradients and state lists. The
 * text, row, tab and widget methods read CMAP_Application.config at call time, so they only take
 * effect once a config is loaded, and restyling after a new config means calling them again.
 * getBar, setTitle, _LIST_BT, _LIST_ZOOM_BT and SetTitleMargins all find the same bar by id and
 * tag. The current side menu is shared through the static CMAP_Application.mSideMenuWrapper.
 */
package mc.bluewave.cmap.ui.styles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.LanguageUpdateLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import shared.ui.actionscontentview.ActionsContentView;

/**
 * Static style helpers: colours, fonts and shapes read from CMAP_Application.config, and the title
 * bar (with the side menu) of Main_Entry. Like SideMenuStyle, the styling methods swallow their
 * exceptions, so a missing config or view leaves the view as it was.
 */
public class StyleUtilityClass {

	/**
	 * Short names for the two layout-size constants used by the views built here.
	 */
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT, WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

	/* ****************************** Colours and drawables ****************************** */

	/** "#rrggbb" (or "#aarrggbb") to an ARGB int; black when it cannot be parsed. Needs no Context. */
	public static int Color(String hex) {
		// The text is trimmed before parsing. Null, an unknown colour name or bad hex all end in
		// the catch and give black.
		try {
			return android.graphics.Color.parseColor(hex.trim());
		} catch (Exception e) {
			return android.graphics.Color.BLACK;
		}
	}

	public static int AdjustColorAlpha(int color, int alpha) {
		// Keeps the RGB bits and replaces the top byte with alpha. Example: 0xFF336699 with alpha
		// 128 gives 0x80336699. Only the low 8 bits of alpha are used, so 300 behaves as 44.
		return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
	}

	public static int AdminFontColor() {
		// Any failure, such as a config not yet loaded, gives black instead of throwing.
		try {
			return CMAP_Application.config.getFontColor();
		} catch (Exception e) {
			return android.graphics.Color.BLACK;
		}
	}

	public static String getHexColor(int color) {
		// Drops the alpha byte, so 0x80336699 and 0xFF336699 both give "#336699". Exactly six hex
		// digits are produced, zero-padded on the left.
		return String.format("#%06X", 0xFFFFFF & color);
	}

	public static String getHexColor(String color) {
		// Normalises any colour text, so " #AA336699 " becomes "#336699"; unparsable text gives
		// "#000000".
		return getHexColor(Color(color));
	}

	/** Normal colour, or the pressed one while pressed or selected. */
	public static ColorStateList getTextStates(int normal, int pressed) {
		// A ColorStateList uses the first set that matches, so the empty catch-all set must come
		// last. Pressed and selected both map to the pressed colour.
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_selected }, {} },
				new int[] { pressed, pressed, normal });
	}

	/** A state drawable: pressed (also selected / checked) first, normal otherwise. */
	public static Drawable getStates(Drawable pressed, Drawable normal) {
		// States are checked in the order added, so the empty catch-all goes last. One pressed
		// drawable serves three states.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { android.R.attr.state_selected }, pressed);
		states.addState(new int[] { android.R.attr.state_checked }, pressed);
		states.addState(new int[] {}, normal);
		return states;
	}

	/** Vertical gradient, top colour to bottom colour. */
	public static GradientDrawable gd(int topColor, int bottomColor) {
		// Equal colours give a flat fill, which is how pressedStates builds its solid rounded
		// shapes.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { topColor, bottomColor });
	}

	public static GradientDrawable setCorners(GradientDrawable gd, float[] radii) {
		// Changes and returns the same drawable, so calls can be nested.
		gd.setCornerRadii(radii);
		return gd;
	}

	/** Corner radii for a row at the given position (_GetPosition): rounded at the list's ends only. */
	private static float[] radii(Context cxt, String position) {
		float r = UtilityClass.getDimension(cxt, 6);
		// Any position not listed, including "middle" and null, gives square corners at both ends.
		float top = ("first".equals(position) || "single".equals(position)) ? r : 0;
		float bottom = ("last".equals(position) || "single".equals(position)) ? r : 0;
		// The array holds x and y radii for top-left, top-right, bottom-right and bottom-left, in
		// that order. The first four values round the top and the last four the bottom. Example:
		// "first" gives r, r, r, r, 0, 0, 0, 0.
		return new float[] { top, top, top, top, bottom, bottom, bottom, bottom };
	}

	/** Background of a clickable row / tile: the list's selected colour while pressed, normal otherwise. */
	private static Drawable pressedStates(float[] radii, int normal) {
		// Throws if config is null. Every caller wraps the call in a try, so the view then keeps
		// its background.
		int selected = CMAP_Application.config.getListBackgroundColorSelected();
		// Two separate drawables with the same radii: the pressed one is a flat fill in the
		// selected colour, the normal one a flat fill in the given colour.
		return getStates(setCorners(gd(selected, selected), radii), setCorners(gd(normal, normal), radii));
	}

	/* ****************************** Text ****************************** */

	public static float buttonTextSize(int size, Context cxt) {
		// A size of 0 or less means 14. On a large screen, 16 becomes 20 and 14 becomes 17.5.
		float s = size > 0 ? size : 14;
		// Large and extra-large screens get a quarter more.
		return (cxt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? s * 1.25f
				: s;
	}

	public static void setTextStyle(Context cxt, TextView tv, String text, int color, Typeface font, int style, int size) {
		// Wraps the single colour in a state list so that both overloads share one body.
		setTextStyle(cxt, tv, text, ColorStateList.valueOf(color), font, style, size);
	}

	public static void setTextStyle(Context cxt, TextView tv, String text, ColorStateList color, Typeface font, int style, int size) {
		tv.setText(text);
		tv.setTextColor(color);
		// The style is applied on top of the given typeface; a null font lets Android pick its
		// default family with that style.
		tv.setTypeface(font, style);
		// A size of 0 or less leaves the view's current size, unlike buttonTextSize, which would
		// turn it into 14.
		if (size > 0)
			tv.setTextSize(buttonTextSize(size, cxt));
	}

	/**
	 * Text on the admin background: admin font colour and font, the given style, the admin size
	 * plus bigger. Sets the text first, so that a failing config read still shows it.
	 */
	private static void text(Context cxt, TextView tv, String text, int style, int bigger) {
		tv.setText(text);
		try {
			// A style below 0 means the admin style. bigger is added to the admin size, so size 14
			// with bigger 6 gives 20 before buttonTextSize scales it for large screens.
			setTextStyle(cxt, tv, text, CMAP_Application.config.getFontColor(), CMAP_Application.config.getFontName(),
					style < 0 ? CMAP_Application.config.getFontStyle() : style, CMAP_Application.config.getFontSize() + bigger);
		} catch (Exception e) {
		}
	}

	/** A title on the title bar's background. */
	public static void setDocTitleTextStyle(Activity act, TextView tv, String text) {
		// Set outside the try, so the title still shows when the config can't be read.
		tv.setText(text);
		try {
			setTextStyle(act, tv, text, CMAP_Application.config.getTitleFontColor(), CMAP_Application.config.getTitleFontName(),
					CMAP_Application.config.getTitleFontStyle(), CMAP_Application.config.getTitleFontSize());
		} catch (Exception e) {
		}
	}

	public static void setDefaultTextStyle(Context cxt, TextView tv, String text) {
		text(cxt, tv, text, -1, 0);
	}

	public static void setLocationTitle(Context cxt, TextView tv, String text) {
		// Bold, and six points above the admin size.
		text(cxt, tv, text, Typeface.BOLD, 6);
	}

	public static void setLocationDesc(Context cxt, TextView tv, String text) {
		// Italic, at the admin size.
		text(cxt, tv, text, Typeface.ITALIC, 0);
	}

	public static void setLocationAddress(Context cxt, TextView tv, String text) {
		text(cxt, tv, text, -1, 0);
	}

	public static void setLocationDescTitle(Context cxt, TextView tv, String text) {
		text(cxt, tv, text, Typeface.BOLD, 0);
	}

	/** Criterion header: bold and larger; the activity sets its text afterwards. */
	public static void setCriterionTitle(Context cxt, TextView tv) {
		// The view's current text is passed back in, so the call restyles it without changing the
		// words.
		text(cxt, tv, tv.getText() + "", Typeface.BOLD, 2);
	}

	/** A progress label: admin font colour, larger on large screens. */
	public static void adjustTextSize(TextView tv) {
		// 16 is the base size, which becomes 20 on large screens.
		tv.setTextColor(AdminFontColor());
		tv.setTextSize(buttonTextSize(16, tv.getContext()));
	}

	/** The caption as HTML, its first match of prefix (the search query) in bold and the button colour. */
	public static String StylePrefixItem(String caption, String prefix, boolean bold) {
		// A null caption gives an empty string, never null.
		if (caption == null)
			return "";
		// Matching ignores case, but the caption's own letters are kept. Example: caption "Paris
		// Nord" with prefix "no" gives i = 6, so the output is "Paris " + coloured "No" + "rd".
		int i = UtilityClass.IsNullOrEmpty(prefix) ? -1 : caption.toLowerCase().indexOf(prefix.toLowerCase());
		// With no prefix or no match, the caption is still escaped, so the result is HTML in every
		// case.
		if (i < 0)
			return TextUtils.htmlEncode(caption);
		// Black is used when the config can't supply the selected list colour.
		String color = "#000000";
		try {
			color = getHexColor(CMAP_Application.config.getListFontColorSelected());
		} catch (Exception e) {
		}
		String match = "<font color=\"" + color + "\">" + TextUtils.htmlEncode(caption.substring(i, i + prefix.length())) + "</font>";
		// Every piece of the caption is escaped on its own, so characters such as < or & in it
		// can't become markup. Only the font and b tags added here are real HTML.
		return TextUtils.htmlEncode(caption.substring(0, i)) + (bold ? "<b>" + match + "</b>" : match)
				+ TextUtils.htmlEncode(caption.substring(i + prefix.length()));
	}

	/* ****************************** Backgrounds, lists, widgets ****************************** */

	public static void setBackgroundColor(Context cxt, View v) {
		try {
			v.setBackgroundColor(CMAP_Application.config.getBackgroundColor());
		} catch (Exception e) {
		}
	}

	/** Header background of Setting / UserAccount_Activity and of Main_Entry's title bar. */
	@SuppressWarnings("deprecation")
	public static void setTitle_BG(Context cxt, View v) {
		try {
			// The gradient runs from the first title colour at the top to the second at the
			// bottom.
			v.setBackgroundDrawable(gd(CMAP_Application.config.getTitleBackgroundColor(), CMAP_Application.config.getTitleBackgroundColor2()));
		} catch (Exception e) {
		}
	}

	public static void setToolBar_BG(Context cxt, RelativeLayout rl) {
		try {
			rl.setBackgroundColor(CMAP_Application.config.getToolBarBackgroundColor());
		} catch (Exception e) {
		}
	}

	/** Landscape: a quarter of the smallest screen side on the left and right; otherwise none. */
	public static void setPadding(Context cxt, int orientation, View root) {
		try {
			// Example: with getScreenMinWidth returning 720, landscape gets 180 on each side. Top
			// and bottom padding are kept in both orientations.
			int p = orientation == Configuration.ORIENTATION_LANDSCAPE ? UtilityClass.getScreenMinWidth(cxt) / 4 : 0;
			root.setPadding(p, root.getPaddingTop(), p, root.getPaddingBottom());
		} catch (Exception e) {
		}
	}

	/** A launcher tile (isDashboard) or fast-bar shortcut. */
	@SuppressWarnings("deprecation")
	public static void setSCUShape(Context cxt, LinearLayout cell, TextView title, int fontSize, boolean isDashboard) {
		try {
			// The default font size here is 10, not the 14 that buttonTextSize uses for 0.
			title.setTextSize(buttonTextSize(fontSize > 0 ? fontSize : 10, cxt));
			title.setTextColor(isDashboard ? CMAP_Application.config.getLauncherItemFontColor() : CMAP_Application.config.getTitleFontColor());
			// Launcher tiles get the launcher colour and fast-bar shortcuts a transparent
			// background. Both show the list's selected colour while pressed, with all four
			// corners rounded.
			cell.setBackgroundDrawable(pressedStates(radii(cxt, "single"), isDashboard ? CMAP_Application.config.getLauncherItemBackgroundColor() : android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
		}
	}

	public static void setLN_Border(GridView grid, Context cxt) {
		int p = UtilityClass.getDimension(cxt, 10);
		// The same value pads the grid and spaces its cells, so the gap at the edges equals the
		// gap between cells.
		grid.setPadding(p, p, p, p);
		grid.setHorizontalSpacing(p);
		grid.setVerticalSpacing(p);
		// A transparent selector hides the default touch highlight.
		grid.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		grid.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	public static void setPagerIndicatorStyle(Context cxt, LinePageIndicator indicator) {
		try {
			indicator.setSelectedColor(CMAP_Application.config.getPagerIndicatorSelectedColor());
			indicator.setUnselectedColor(CMAP_Application.config.getPagerIndicatorColor());
		} catch (Exception e) {
		}
	}

	public static void setPagerTextColor(Activity act, TitlePageIndicator indicator) {
		try {
			indicator.setTextColor(CMAP_Application.config.getPagerIndicatorColor());
			indicator.setSelectedColor(CMAP_Application.config.getPagerIndicatorSelectedColor());
			// The footer line uses the selected colour, so it matches the selected title.
			indicator.setFooterColor(CMAP_Application.config.getPagerIndicatorSelectedColor());
			indicator.setSelectedBold(true);
			indicator.setBackgroundColor(CMAP_Application.config.getBackgroundColor());
		} catch (Exception e) {
		}
	}

	/** Lists of choices and menus: thin divider in the border colour, no selector, see-through. */
	public static void setMenuListShape(Context cxt, ListView list) {
		// A transparent cache hint, selector and background let the parent's colour show through,
		// also while scrolling.
		list.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		list.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		list.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// Only the divider needs the config. Without one, the list stays transparent and keeps its
		// default divider.
		try {
			list.setDivider(new ColorDrawable(CMAP_Application.config.getListBorderColor()));
			list.setDividerHeight(1);
		} catch (Exception e) {
		}
	}

	/** Catalog lists: as menus, on the list background. */
	public static void setListShape(Context cxt, ListView list) {
		setMenuListShape(cxt, list);
		try {
			// Runs after setMenuListShape, so the list colour replaces the transparent background
			// that method set.
			list.setBackgroundColor(CMAP_Application.config.getListBackgroundColor());
		} catch (Exception e) {
		}
	}

	/** "single", "first", "last" or "middle". */
	public static String _GetPosition(int index, int lastIndex) {
		// lastIndex is the highest index, not the count. Examples: (0,0) gives "single", (0,3)
		// "first", (3,3) "last" and (1,3) "middle". An index past lastIndex still counts as
		// "last".
		return lastIndex <= 0 ? "single" : index == 0 ? "first" : index >= lastIndex ? "last" : "middle";
	}

	@SuppressWarnings("deprecation")
	public static void setListRowShape(Context cxt, RelativeLayout row, String position, TextView title, TextView desc) {
		try {
			// Corners follow the row's position, so a run of first, middle and last rows forms one
			// rounded block.
			row.setBackgroundDrawable(pressedStates(radii(cxt, position), CMAP_Application.config.getListBackgroundColor()));
			// Title and description share the selected colour for the pressed state, each with its
			// own normal colour.
			int p = CMAP_Application.config.getListFontColorSelected();
			title.setTextColor(getTextStates(CMAP_Application.config.getListFontColor(), p));
			desc.setTextColor(getTextStates(CMAP_Application.config.getListDescriptionFontColor(), p));
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	public static void setItemShape(Context cxt, RelativeLayout row, String position, TextView title) {
		try {
			// Same background rule as setListRowShape, for rows that have only a title.
			row.setBackgroundDrawable(pressedStates(radii(cxt, position), CMAP_Application.config.getListBackgroundColor()));
			title.setTextColor(getTextStates(CMAP_Application.config.getListFontColor(), CMAP_Application.config.getListFontColorSelected()));
		} catch (Exception e) {
		}
	}

	public static void setDirectionsListRowShape(Context cxt, TextView title, TextView desc) {
		try {
			// Plain colours without pressed or selected states.
			title.setTextColor(CMAP_Application.config.getListFontColor());
			desc.setTextColor(CMAP_Application.config.getListDescriptionFontColor());
		} catch (Exception e) {
		}
	}

	/** Bitmap state drawable (activated while pressed / checked) from the downloaded icons, or null. */
	private static Drawable iconStates(Context cxt, Bitmap normal, Bitmap activated) {
		// No normal icon means no drawable, so callers keep their layout's image. Without an
		// activated icon, the normal one is used in every state.
		if (normal == null)
			return null;
		Drawable n = new BitmapDrawable(cxt.getResources(), normal);
		return activated == null ? n : getStates(new BitmapDrawable(cxt.getResources(), activated), n);
	}

	/** The row arrow from lst_ic.png / lst_ac_ic.png; the layout's own image stays when they are missing. */
	public static void setNextImage(Context cxt, ImageView iv) {
		Drawable d = iconStates(cxt, UtilityClass.getListIcon(cxt), UtilityClass.getListIconActivated(cxt));
		if (d != null) {
			iv.setImageDrawable(d);
			// Duplicating the parent's state makes the arrow switch to the activated icon when the
			// whole row is pressed.
			iv.setDuplicateParentStateEnabled(true);
		}
		// Made visible in every case, with either the downloaded icons or the layout's own image.
		iv.setVisibility(View.VISIBLE);
	}

	public static void setCheckBoxImage(Context cxt, CheckBox cb, boolean multiple) {
		// multiple picks the multiple-choice icon pair, otherwise the single-choice pair. When the
		// normal icon of the pair is missing, the check box keeps its own button.
		Drawable d = multiple ? iconStates(cxt, UtilityClass.getMultipleListIcon(cxt), UtilityClass.getMultipleListIconActivated(cxt))
				: iconStates(cxt, UtilityClass.getSingleListIcon(cxt), UtilityClass.getSingleListIconActivated(cxt));
		if (d != null)
			cb.setButtonDrawable(d);
	}

	/** A language's flag: CCO_FlagIcon names a downloaded file or holds the image in Base64. */
	public static void SetCountryImage(Context cxt, LN_Key key, ImageView iv) {
		Bitmap flag = null;
		String icon = key.getCCO_FlagIcon();
		try {
			// First tries CCO_FlagIcon as a file name in the files dir. A missing or unreadable
			// file leaves flag null.
			flag = BitmapFactory.decodeFile(cxt.getFileStreamPath(icon).getPath());
		} catch (Exception e) {
		}
		try {
			// Then decodes the same text as Base64 image data.
			if (flag == null)
				flag = UtilityClass.FileBase64ToBitmap(icon.getBytes("UTF-8"));
		} catch (Exception e) {
		}
		// With neither source, the view is hidden, so no empty space is left for a missing flag.
		if (flag != null) {
			iv.setImageBitmap(flag);
			iv.setVisibility(View.VISIBLE);
		} else
			iv.setVisibility(View.GONE);
	}

	public static void Setheight(Context cxt, View v, int dimenResId) {
		int h = cxt.getResources().getDimensionPixelSize(dimenResId);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A view not yet in a layout has no params, so new ones are made with full width.
		if (lp == null)
			lp = new ViewGroup.LayoutParams(MATCH, h);
		// On existing params only the height changes; their width and other settings are kept.
		lp.height = h;
		v.setLayoutParams(lp);
	}

	/** Map / web-site buttons of a location: centred bold text. */
	public static void setShowMap(Context cxt, Button bt) {
		bt.setGravity(Gravity.CENTER);
		bt.setTypeface(bt.getTypeface(), Typeface.BOLD);
	}

	public static void setSeekBar(Context cxt, SeekBar seekBar) {
		try {
			int c = CMAP_Application.config.getButtonBackgroundColor();
			// SRC_IN keeps each drawable's shape and alpha but paints it in the button colour; the
			// same filter tints the thumb.
			seekBar.getProgressDrawable().setColorFilter(c, PorterDuff.Mode.SRC_IN);
			seekBar.getThumb().setColorFilter(c, PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
		}
	}

	/** A tab of MapDataTab: left or right half of a rounded pair (or fully rounded alone), button colours when selected. */
	@SuppressWarnings("deprecation")
	public static void setTabShape(Context cxt, LinearLayout tab, boolean right, TextView label, String text, boolean twoTabs) {
		label.setText(text);
		try {
			// With two tabs, the left tab (right false) rounds only its left corners and the right
			// tab only its right ones. A lone tab rounds all four. Example: twoTabs with right
			// true gives L = 0 and R_ = r.
			float r = UtilityClass.getDimension(cxt, 6), L = twoTabs && right ? 0 : r, R_ = twoTabs && !right ? 0 : r;
			// Order is top-left, top-right, bottom-right, bottom-left, each an x and y pair. L
			// covers the left corners and R_ the right corners.
			float[] radii = new float[] { L, L, R_, R_, R_, R_, L, L };
			// Selected, pressed or checked shows the button gradient; otherwise the tab shows the
			// flat page background.
			tab.setBackgroundDrawable(getStates(setCorners(gd(CMAP_Application.config.getButtonBackgroundColor(),
					CMAP_Application.config.getButtonBackgroundColor2()), radii), setCorners(gd(CMAP_Application.config.getBackgroundColor(),
					CMAP_Application.config.getBackgroundColor()), radii)));
			// Text uses the font colour normally and the button font colour when pressed or
			// selected.
			label.setTextColor(getTextStates(CMAP_Application.config.getFontColor(), CMAP_Application.config.getButtonFontColor()));
		} catch (Exception e) {
		}
	}

	/**
	 * Window of a dialog: its animation, full width (fullWidth) or wrapped, centred (centered) or at
	 * the bottom. Works before and after show().
	 */
	public static AlertDialog setDialogStyle(Context cxt, AlertDialog dialog, boolean fullWidth, boolean centered, int windowAnimStyle) {
		try {
			Window w = dialog.getWindow();
			w.setWindowAnimations(windowAnimStyle);
			WindowManager.LayoutParams lp = w.getAttributes();
			// Only centre or bottom are possible, and the height is left as the window had it.
			lp.gravity = centered ? Gravity.CENTER : Gravity.BOTTOM;
			lp.width = fullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
			// setAttributes applies the changed parameters to the window, which is what lets the
			// call work on a dialog already shown.
			w.setAttributes(lp);
		} catch (Exception e) {
		}
		return dialog;
	}

	/* ****************************** Title bar and side menu ****************************** */

	/** Closes the side menu (shows the content pane) if it is open. */
	public static void HideActionMenu() {
		ActionsContentView menu = CMAP_Application.mSideMenuWrapper;
		// Nothing happens before a side menu exists, or when the menu is already closed.
		if (menu != null && menu.isActionsShown())
			menu.showContent();
	}

	/** Opens the side menu (open), or switches it between open and closed. */
	public static void toggle(Context cxt, boolean open) {
		ActionsContentView menu = CMAP_Application.mSideMenuWrapper;
		if (menu == null)
			return;
		// open true always leaves the menu open; false flips its current state.
		if (open || !menu.isActionsShown())
			menu.showActions();
		else
			menu.showContent();
	}

	/**
	 * Builds (once per activity) and refreshes Main_Entry's title bar: back button off the home
	 * screen, side-menu button on home screens and screens opened from the side menu, the title or,
	 * on home screens and without title, the header image; on home screens the language pop-up,
	 * the about document and the notifications badge; elsewhere a home button. titleOnly keeps only
	 * the title, !headerVisible hides the bar. The side menu is built the first time when the
	 * configuration activates it.
	 */
	public static void setTitle(final Activity act, String title, boolean isHomeScreen, boolean headerVisible, boolean titleOnly,
			boolean sideMenuVisible, RelativeLayout fsbContainer) {
		try {
			// getBar creates the bar on the first call and finds it on later ones, so this can run
			// on every refresh.
			ViewGroup bar = getBar(act);
			bar.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
			setTitle_BG(act, bar);

			boolean noTitle = UtilityClass.IsNullOrEmpty(title);
			setDocTitleTextStyle(act, (TextView) bar.findViewById(R.id.title_text), noTitle ? "" : title);
			// Title and logo are exact opposites. The logo shows on a home screen outside
			// titleOnly mode, or when there is no title; otherwise the title shows. Example: a
			// home screen with titleOnly false and title "News" shows the logo only.
			bar.findViewById(R.id.title_text).setVisibility(isHomeScreen && !titleOnly || noTitle ? View.GONE : View.VISIBLE);
			ImageView logo = (ImageView) bar.findViewById(R.id.title_icon);
			logo.setImageBitmap(UtilityClass.getHeaderBackgroundImage(act));
			logo.setVisibility(isHomeScreen && !titleOnly || noTitle ? View.VISIBLE : View.GONE);

			// The wrapper is built before the menu button's visibility is decided, because that
			// test looks for it through wrapperOf.
			if (CMAP_Application.config.isActivateSideMenu())
				setSideMenu(act, bar);
			// The menu button also needs a side menu under the bar; without one it stays hidden,
			// even on a home screen.
			show(bar, "menu", !titleOnly && wrapperOf(bar) != null && (isHomeScreen || sideMenuVisible));
			show(bar, "back", !titleOnly && !isHomeScreen);
			show(bar, "home", !titleOnly && !isHomeScreen);
			show(bar, "language", !titleOnly && isHomeScreen && !CMAP_Application.config.isHiddenLanguageSetting());
			final Item about = UtilityClass._GetHeaderAboutItem(act);
			show(bar, "about", !titleOnly && isHomeScreen && about != null);
			// The listener is replaced on every call so that it opens the current about item. When
			// there is no item, the button is hidden.
			bar.findViewWithTag("about").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new NextItemProvider(act).setNextByType(about, "");
				}
			});
			TextView notif = (TextView) bar.findViewById(R.id.title_notif);
			notif.setVisibility(!titleOnly && isHomeScreen && !CMAP_Application.config.isNotificationHidden() && !LoginUtilityClass.IsUserPublic()
					? View.VISIBLE : View.GONE);
			// Refreshed even while hidden, and without animation, so the count is already current
			// when the badge appears.
			_SetNotificationsBT(act, notif, false);

			// The fast bar's shortcuts keep the fragment they were built with: rebuild it for the
			// new one once it exists.
			CMAP_Application._ShouldRefreshFooter = fsbContainer != null;
		} catch (Exception e) {
			// A failure leaves the bar as far as the steps before it got; the activity itself
			// keeps running.
			android.util.Log.e("[Title]", "Error", e);
		}
	}

	private static void show(ViewGroup bar, String tag, boolean visible) {
		// Each tag must exist in the bar. An unknown tag throws, and setTitle's catch absorbs it.
		bar.findViewWithTag(tag).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The title bar (R.id.header, with R.id.title_text, R.id.title_icon and R.id.title_notif),
	 * built once above the activity's content.
	 */
	private static ViewGroup getBar(final Activity act) {
		View found = act.findViewById(R.id.header);
		// A layout's own R.id.header without the menu tag is not reused. A new bar is built and,
		// being first in the frame, is the one found by later lookups.
		if (found instanceof ViewGroup && found.findViewWithTag("menu") != null)
			return (ViewGroup) found;

		// The bar is 48 units high through getDimension, and every icon button gets the
		// title_bt_width dimension.
		int h = UtilityClass.getDimension(act, 48), bt = act.getResources().getDimensionPixelSize(R.dimen.title_bt_width);
		RelativeLayout bar = new RelativeLayout(act);
		bar.setId(R.id.header);

		LinearLayout left = new LinearLayout(act), right = new LinearLayout(act);
		// Ids 1 and 2 place the logo and title between the two button groups. _LIST_BT and
		// _LIST_ZOOM_BT also use them to find the right-hand group.
		left.setId(1);
		right.setId(2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WRAP, MATCH);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar.addView(left, lp);
		lp = new RelativeLayout.LayoutParams(WRAP, MATCH);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(right, lp);

		// Logo and title share the space between the groups; setTitle shows only one of them at a
		// time.
		ImageView logo = new ImageView(act);
		logo.setId(R.id.title_icon);
		logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		lp = new RelativeLayout.LayoutParams(MATCH, MATCH);
		lp.addRule(RelativeLayout.RIGHT_OF, 1);
		lp.addRule(RelativeLayout.LEFT_OF, 2);
		bar.addView(logo, lp);

		TextView title = new TextView(act);
		title.setId(R.id.title_text);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		lp = new RelativeLayout.LayoutParams(MATCH, MATCH);
		lp.addRule(RelativeLayout.RIGHT_OF, 1);
		lp.addRule(RelativeLayout.LEFT_OF, 2);
		bar.addView(title, lp);

		addButton(left, "menu", android.R.drawable.ic_menu_sort_by_size, bt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wrapper is looked up at click time, so the button acts on this activity's
				// menu even after another activity made its own menu the global one.
				CMAP_Application.mSideMenuWrapper = wrapperOf(act.findViewById(R.id.header));
				toggle(act, false);
			}
		});
		addButton(left, "back", android.R.drawable.ic_menu_revert, bt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilityClass._CallBackButtonEvent(act);
			}
		});
		addButton(right, "home", R.drawable.home, bt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideActionMenu();
				UtilityClass.StartHomePage(act);
			}
		});
		addButton(right, "language", R.drawable.globalization, bt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LanguageUpdateLoader(act, v).work();
			}
		});
		// Added without a listener; setTitle attaches one that knows the current about item.
		addButton(right, "about", R.drawable.about, bt, null);

		// The bar's badge is the one R.id.title_notif finds (PushCount_Parser).
		View old = act.findViewById(R.id.title_notif);
		// Removing the earlier view, rather than hiding it, keeps two views with the same id from
		// existing in the activity.
		if (old != null)
			((ViewGroup) old.getParent()).removeView(old);
		TextView notif = new TextView(act);
		notif.setId(R.id.title_notif);
		notif.setGravity(Gravity.CENTER);
		notif.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notifications, 0, 0, 0);
		notif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilityClass.Go_Notifications(act);
			}
		});
		LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(WRAP, WRAP);
		nlp.gravity = Gravity.CENTER_VERTICAL;
		nlp.rightMargin = UtilityClass.getDimension(act, 5);
		right.addView(notif, nlp);

		// The bar goes on top of the layout the activity set.
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		// The activity's layout is the content view's first child. It is moved into a vertical
		// frame below the bar and given all the remaining height.
		View root = content.getChildAt(0);
		LinearLayout frame = new LinearLayout(act);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.addView(bar, new LinearLayout.LayoutParams(MATCH, h));
		// With no layout set yet, the frame holds only the bar.
		if (root != null) {
			content.removeView(root);
			frame.addView(root, new LinearLayout.LayoutParams(MATCH, 0, 1f));
		}
		content.addView(frame, MATCH, MATCH);
		return bar;
	}

	private static View addButton(LinearLayout group, String tag, int icon, int width, View.OnClickListener listener) {
		ImageButton b = new ImageButton(group.getContext());
		b.setTag(tag);
		b.setImageResource(icon);
		b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// A translucent white overlay while pressed, and nothing otherwise.
		b.setBackgroundDrawable(getStates(new ColorDrawable(0x40FFFFFF), new ColorDrawable(android.graphics.Color.TRANSPARENT)));
		b.setOnClickListener(listener);
		// Every button starts hidden; setTitle or the caller decides which ones show.
		b.setVisibility(View.GONE);
		group.addView(b, new LinearLayout.LayoutParams(width, MATCH));
		return b;
	}

	/** The side menu under the title bar, or null. */
	private static ActionsContentView wrapperOf(View bar) {
		// Relies on the frame built by getBar: child 0 is the bar, and child 1 is the layout or,
		// once setSideMenu has run, the ActionsContentView around it.
		View v = ((ViewGroup) bar.getParent()).getChildAt(1);
		return v instanceof ActionsContentView ? (ActionsContentView) v : null;
	}

	/**
	 * The first time, puts the activity's layout (under the title bar) into the content pane of a
	 * new ActionsContentView and fills its actions pane with the side menu; later, makes the
	 * activity's menu the current one again.
	 */
	private static void setSideMenu(Activity act, ViewGroup bar) {
		ActionsContentView wrapper = wrapperOf(bar);
		// Set on every call, so the global button always refers to this activity's bar.
		CMAP_Application.SideMenu_BT = (ImageButton) bar.findViewWithTag("menu");
		// An existing wrapper means this activity built its menu before, so it only becomes the
		// global current menu again.
		if (wrapper != null) {
			CMAP_Application.mSideMenuWrapper = wrapper;
			CMAP_Application.SideMenuReady = true;
			return;
		}
		ViewGroup frame = (ViewGroup) bar.getParent();
		// Child 1 is the activity's layout. It moves into the wrapper's content pane, and the
		// wrapper takes its place with the remaining height.
		View root = frame.getChildAt(1);
		wrapper = new ActionsContentView(act);
		frame.removeView(root);
		wrapper.getContentContainer().addView(root, MATCH, MATCH);
		frame.addView(wrapper, new LinearLayout.LayoutParams(MATCH, 0, 1f));

		// The side menu's rows go into a vertical LinearLayout inside a pull-to-refresh scroll
		// view, which SideMenuContentLoader then fills.
		PullToRefreshScrollView scroll = new PullToRefreshScrollView(act);
		LinearLayout side = new LinearLayout(act);
		side.setOrientation(LinearLayout.VERTICAL);
		scroll.getRefreshableView().addView(side, MATCH, WRAP);
		wrapper.getActionsContainer().addView(scroll, MATCH, MATCH);

		// The global is set before the loader runs, so it already refers to this menu while the
		// menu is being filled.
		CMAP_Application.mSideMenuWrapper = wrapper;
		new SideMenuContentLoader(act, scroll, side).run();
		CMAP_Application.SideMenuReady = true;
	}

	/** Title-bar list button (created once, hidden until the caller shows it). */
	public static Button _LIST_BT(Activity act, String caption) {
		// findViewById(2) is the right-hand button group that getBar builds.
		ViewGroup right = (ViewGroup) getBar(act).findViewById(2);
		Button b = (Button) right.findViewWithTag("list");
		if (b == null) {
			b = new Button(act);
			b.setTag("list");
			b.setSingleLine(true);
			b.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(act.getResources().getDimensionPixelSize(R.dimen.title_large_bt_width), WRAP);
			lp.gravity = Gravity.CENTER_VERTICAL;
			// Inserted at index 0, so it sits left of the other right-hand buttons.
			right.addView(b, 0, lp);
		}
		// The spaces pad the caption inside the button.
		b.setText(" " + caption + " ");
		try {
			b.setTextColor(getTextStates(CMAP_Application.config.getTitleFontColor(), CMAP_Application.config.getListFontColorSelected()));
			// Transparent until pressed, then the list's selected colour with rounded corners.
			b.setBackgroundDrawable(pressedStates(radii(act, "single"), android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
		}
		return b;
	}

	/** Title-bar zoom button (created once, hidden until the caller shows it). */
	public static ImageButton _LIST_ZOOM_BT(Activity act) {
		ViewGroup right = (ViewGroup) getBar(act).findViewById(2);
		ImageButton b = (ImageButton) right.findViewWithTag("zoom");
		// A new button is created without a listener, so the caller must attach one.
		return b != null ? b : (ImageButton) addButton((LinearLayout) right, "zoom", R.drawable.full_screen,
				act.getResources().getDimensionPixelSize(R.dimen.title_bt_width), null);
	}

	/**
	 * Keeps the title centred while a list button of the given width is shown on the right
	 * (minimum = the button is hidden again).
	 */
	public static void SetTitleMargins(Activity act, int dimenResId, boolean minimum) {
		try {
			View title = getBar(act).findViewById(R.id.title_text);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
			// minimum resets the margin to 0. Otherwise the margin equals the given dimension,
			// offsetting the space the shown button takes on the right.
			lp.leftMargin = minimum ? 0 : act.getResources().getDimensionPixelSize(dimenResId);
			title.setLayoutParams(lp);
		} catch (Exception e) {
		}
	}

	/** The title-bar badge shows CMAP_Application.Notif_Count; animate bounces it when the count changed. */
	@SuppressWarnings("deprecation")
	public static void _SetNotificationsBT(Context cxt, TextView tv, boolean animate) {
		String count = CMAP_Application.Notif_Count + "";
		// The change is judged against the text shown before this call, so on a fresh badge the
		// first call counts as a change even when the count is 0.
		boolean changed = !count.equals(tv.getText() + "");
		tv.setText(count);
		try {
			int r = UtilityClass.getDimension(cxt, 3);
			// A flat rounded badge in the side-menu notification colours, with padding r on the
			// left and 2r on the right.
			tv.setBackgroundDrawable(setCorners(gd(CMAP_Application.config.getSideMenuNotifBackgroundColor(),
					CMAP_Application.config.getSideMenuNotifBackgroundColor()), new float[] { r, r, r, r, r, r, r, r }));
			tv.setTextColor(CMAP_Application.config.getSideMenuNotifFontColor());
			tv.setPadding(r, 0, 2 * r, 0);
		} catch (Exception e) {
		}
		// Bounces only when asked to, when the number changed and when the badge is on screen, so
		// refreshes of a hidden or unchanged badge don't move.
		if (animate && changed && tv.isShown())
			tv.startAnimation(AnimationUtils.loadAnimation(cxt, R.anim.bounce));
	}
}
