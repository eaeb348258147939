package mc.bluewave.cmap.ui.styles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.tools.UtilityClass;

/**
 * The side menu style class.
 */
public class SideMenuStyle {

    /**
     * Sets the side menu style.
     *
     * @param cxt the context
     * @param v   the view
     */
    public static void setSideMenu(Context cxt, View v) {
        // Every method in this class swallows its exceptions, so a failing config read or a null
        // view leaves the view as it was.
        try {
            v.setBackgroundColor(CMAP_Application.config.getSideMenuBackgroundColor());
        } catch (Exception e) {

        }
    }

    /**
     * Sets the side menu pull to refresh .
     *
     * @param cxt the context
     * @param v   the view
     */
    public static void setSideMenuPullToRefresh(Context cxt, PullToRefreshScrollView v) {
        // The steps run in order, so a failure partway keeps the background and any labels already
        // set.
        try {
            v.setBackgroundColor(CMAP_Application.config.getSideMenuBackgroundColor());
            // The colour is turned into a string because it is written into the HTML font tag
            // below.
            String color = StyleUtilityClass.getHexColor(CMAP_Application.config.getSideMenuNotifRefreshFontColor());
            v.getLoadingLayoutProxy().setPullLabel(getPtrText(UtilityClass.getLabelByUserLanguageName(cxt, "L_SideMenuPullToRefresh_Text"), color));
            v.getLoadingLayoutProxy().setReleaseLabel(getPtrText(UtilityClass.getLabelByUserLanguageName(cxt, "L_SideMenuReleaseToRefresh_Text"), color));
            v.getLoadingLayoutProxy().setRefreshingLabel(getPtrText(UtilityClass.getLabelByUserLanguageName(cxt, "L_Loading_Text"), color));

        } catch (Exception e) {

        }
    }

    /**
     * Gets the ptr text.
     *
     * @param txt       the txt
     * @param fontColor the font color
     * @return the ptr text
     */
    private static Spanned getPtrText(String txt, String fontColor) {
        // txt is inserted without escaping, so any markup in a label is interpreted by
        // Html.fromHtml.
        return Html.fromHtml("<font color=\"" + fontColor + "\"><i><b>" + txt + "</i></b></font>");
    }

    /**
     * Sets the side menu user style.
     *
     * @param cxt      the context
     * @param rl       the RelativeLayout
     * @param tB       the border
     * @param bB       the border
     * @param tv       the text view
     * @param InnerTxt the inner txt
     */
    public static void setUser(Context cxt, View rl, View tB, View bB, TextView tv, String InnerTxt) {
        try {
            rl.setBackgroundColor(CMAP_Application.config.getSideMenuUserBackgroundColor());
            // A null InnerTxt throws here, after the background is set, so the borders are
            // skipped.
            StyleUtilityClass.setTextStyle(cxt, tv, InnerTxt.toUpperCase(),
                    CMAP_Application.config.getSideMenuUserFontColor(),
                    CMAP_Application.config.getSideMenuUserFontName(),
                    CMAP_Application.config.getSideMenuUserFontStyle(),
                    CMAP_Application.config.getSideMenuUserFontSize()
            );
            setBorder(tB, bB);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the side menu home style.
     *
     * @param context   the context
     * @param rl        the RelativeLayout
     * @param tB        the border
     * @param bB        the border
     * @param tv        the text view
     * @param InnerText the inner text
     */
    public static void setHome(Context context, View rl, View tB, View bB, TextView tv, String InnerText) {
        try {
            // Vertical gradient from the home top colour to the home bottom colour.
            rl.setBackgroundDrawable(StyleUtilityClass.gd(CMAP_Application.config.getSideMenuHomeTopBackgroundColor(),
                    CMAP_Application.config.getSideMenuHomeBottomBackgroundColor()));

            // The text colour switches between the home colour and the shared selected colour by
            // state.
            StyleUtilityClass.setTextStyle(context, tv, InnerText, StyleUtilityClass.getTextStates((CMAP_Application.config.getSideMenuHomeFontColor()),
                    (CMAP_Application.config.getSideMenuFontColorSelected())),
                    (CMAP_Application.config.getSideMenuHomeFontName()),
                    (CMAP_Application.config.getSideMenuHomeFontStyle()),
                    (CMAP_Application.config.getSideMenuHomeFontSize())
            );
            setBorder(tB, bB);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the side menu folder style.
     *
     * @param context   the context
     * @param rl        the RelativeLayout
     * @param tB        the border
     * @param bB        the border
     * @param tv        the text view
     * @param InnerText the inner text
     * @param setHeight the set height?
     */
    public static void setFolder(Context context, View rl, View tB, View bB, TextView tv, String InnerText, boolean setHeight) {
        try {
            rl.setBackgroundColor(CMAP_Application.config.getSideMenuCategoryBackgroundColor());

            // The height is set only when asked, from the sm_folder_height dimension.
            if (setHeight) StyleUtilityClass.Setheight(context, rl, R.dimen.sm_folder_height);
            StyleUtilityClass.setTextStyle(context, tv, InnerText.toUpperCase(), CMAP_Application.config.getSideMenuCategoryFontColor(),
                    CMAP_Application.config.getSideMenuCategoryFontName(),
                    CMAP_Application.config.getSideMenuCategoryFontStyle(),
                    CMAP_Application.config.getSideMenuCategoryFontSize()
            );
            setBorder(tB, bB);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the side menu container style.
     *
     * @param context   the context
     * @param container the container
     */
    public static void setContainer(Context context, View container) {
        try {
            container.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{CMAP_Application.config.getSideMenuItemTopBackgroundColor(),
                    CMAP_Application.config.getSideMenuItemBottomBackgroundColor()}));
        } catch (Exception e) {

        }
    }

    /**
     * Sets the side menu borders style.
     *
     * @param tB the top border
     * @param bB the bottom border
     */
    public static void setBorder(View tB, View bB) {
        try {
            // If the top border throws, the bottom border is not coloured.
            tB.setBackgroundColor(CMAP_Application.config.getSideMenuTopBorderColor());
            bB.setBackgroundColor(CMAP_Application.config.getSideMenuBottomBorderColor());
        } catch (Exception e) {

        }
    }

    /**
     * Sets the side menu item style.
     *
     * @param cxt       the context
     * @param rl        the RelativeLayout
     * @param tB        the border
     * @param bB        the border
     * @param tv        the text view
     * @param InnerText the inner text
     * @param setHeight the set height?
     */
    public static void setItem(Context cxt, View rl, View tB, View bB, TextView tv, String InnerText, boolean setHeight) {
        try {
            // A fully transparent ARGB colour, so the item shows the container's background.
            rl.setBackgroundColor(Color.TRANSPARENT);
            if (setHeight) StyleUtilityClass.Setheight(cxt, rl, R.dimen.sm_item_height);
            StyleUtilityClass.setTextStyle(cxt, tv, InnerText, StyleUtilityClass.getTextStates((CMAP_Application.config.getSideMenuItemFontColor()),
                    (CMAP_Application.config.getSideMenuFontColorSelected())),
                    (CMAP_Application.config.getSideMenuItemFontName()),
                    (CMAP_Application.config.getSideMenuItemFontStyle()),
                    (CMAP_Application.config.getSideMenuItemFontSize())
            );
            setBorder(tB, bB);
        } catch (Exception e) {

        }

    }

    /**
     * Sets the side menu item notification count style.
     *
     * @param cxt   the context
     * @param tv    the text view
     * @param count the count, which is the number shown in the notifications
     * @return true if the shown count changed
     */
    public static boolean setItemNotificationCount(Context cxt, TextView tv, int count) {
        boolean flag = false;
        try {
            // This comparison must run before setTextStyle overwrites the text. For example, if
            // the view shows "3", a count of 3 gives false and no bounce, while a count of 4 gives
            // true.
            flag = !UtilityClass.IsEqualString(count + "", tv.getText() + "");
            int padding = UtilityClass.getDimension(cxt, 3);
            float[] radii = new float[]{padding, padding, padding, padding, padding, padding, padding, padding};
            // Both gradient colours are the same, so the badge is a solid fill with rounded
            // corners.
            tv.setBackgroundDrawable(StyleUtilityClass.setCorners(StyleUtilityClass.gd(CMAP_Application.config.getSideMenuNotifBackgroundColor(),
                    CMAP_Application.config.getSideMenuNotifBackgroundColor()), radii));
            // The font style is fixed at BOLD here rather than read from the config.
            StyleUtilityClass.setTextStyle(cxt, tv, count + "", CMAP_Application.config.getSideMenuNotifFontColor(),
                    CMAP_Application.config.getSideMenuNotifFontName(), Typeface.BOLD,
                    CMAP_Application.config.getSideMenuNotifFontSize());
            // Shown on every successful call, even when the count did not change.
            tv.setVisibility(View.VISIBLE);
            if (flag) {
                tv.startAnimation(AnimationUtils.loadAnimation(cxt, R.anim.bounce));
            }
        } catch (Exception ex) {

            // On any failure the badge is hidden and the method reports no change, even if the
            // count differed.
            tv.setVisibility(View.GONE);
            flag = false;
        }
        return flag;
    }

}
