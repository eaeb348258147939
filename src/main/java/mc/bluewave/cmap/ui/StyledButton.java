package mc.bluewave.cmap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * The styled button class.
 */
public class StyledButton extends Button {
    /**
     * The context.
     */
    Context context;
    /**
     * The button background normal color.
     */
    private int color = Color.parseColor("#FF8000");
    /**
     * The button background normal color 2.
     */
    private int color2 = Color.parseColor("#FC0500");
    /**
     * The button background clicked color.
     */
    private int colorClicked = Color.parseColor("#FF8000");
    /**
     * The button background clicked color 2.
     */
    private int colorClicked2 = Color.parseColor("#FC0500");
    /**
     * The button font normal color.
     */
    private int fontColor = Color.parseColor("#FFFFFF");
    /**
     * The button font clicked color.
     */
    private int fontColorClicked = Color.parseColor("#FFFFFF");
    /**
     * The button font normal name.
     */
    private Typeface fontName = Typeface.SANS_SERIF;
    /**
     * The button font clicked name.
     */
    private Typeface fontNameClicked = Typeface.SANS_SERIF;
    /**
     * The button font normal size.
     */
    private int fontSize = 20;
    /**
     * The button font clicked size.
     */
    private int fontSizeClicked = 20;
    /**
     * The button font normal style.
     */
    private int txtStyle = Typeface.BOLD_ITALIC;
    /**
     * The button font clicked style.
     */
    private int txtStyleClicked = Typeface.BOLD_ITALIC;

    /**
     * Instantiates a new styled button.
     *
     * @param context the context
     */
    public StyledButton(Context context) {
        // Field defaults are already assigned when _setStyle runs, because Java runs field
        // initializers right after super() returns.
        super(context);
        _setStyle(context);
    }

    /**
     * Instantiates a new styled button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _setStyle(context);
    }

    /**
     * Sets the style.
     *
     * @param context the context
     */
    private void _setStyle(Context context) {
        // Configured styling and the icon apply only outside StartManager; that screen keeps the
        // field defaults. The text and shape steps must come after setButtonStyle, since they read
        // the fields it fills.
        this.context = context;
        if (!(context instanceof StartManager)) {
            setButtonStyle();
            setButtonIcon();
        }
        setButtonTextShape(context);
        setButtonShape();

    }

    /**
     * Sets the button icon.
     */
    private void setButtonIcon() {
        Log.d("[Button ID]", " " + getId());
        // The icon is looked up by view id. With the one-argument constructor no id has been set
        // yet, so getId() returns View.NO_ID here.
        Bitmap im = UtilityClass.getButtonIcon(context, getId());
        if (im != null)
            setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), im), null, null, null);
    }

    /**
     * Sets the button style.
     *
     */
    private void setButtonStyle() {
        // The fields are assigned one by one, so an exception partway keeps the values already
        // read and leaves the rest at their defaults. The exception is then swallowed.
        try {
            new Preferences(context).getAdminConfig();
            this.color = CMAP_Application.config.getButtonBackgroundColor();
            this.color2 = CMAP_Application.config.getButtonBackgroundColor2();
            this.colorClicked = CMAP_Application.config.getButtonBackgroundColorClicked();
            this.colorClicked2 = CMAP_Application.config.getButtonBackgroundColor2Clicked();
            this.fontColor = CMAP_Application.config.getButtonFontColor();
            this.fontColorClicked = CMAP_Application.config.getButtonFontColorClicked();
            this.fontName = CMAP_Application.config.getButtonFontName();
            this.fontNameClicked = CMAP_Application.config.getButtonFontNameClicked();
            this.fontSize = CMAP_Application.config.getButtonFontSize();
            this.fontSizeClicked = CMAP_Application.config.getButtonFontSizeClicked();
            this.txtStyle = CMAP_Application.config.getButtonFontStyle();
            this.txtStyleClicked = CMAP_Application.config.getButtonFontStyle();
        } catch (Exception ex) {
        }

    }

    /**
     * Sets the button text shape.
     *
     *
     * @param context the text context
     */
    @SuppressWarnings("deprecation")
    private void setButtonTextShape(Context context) {
        // Only the text colour follows the pressed state later, through the colour state list.
        // Typeface and size are chosen once, from isPressed() at the moment this runs.
        setTextColor(StyleUtilityClass.getTextStates(this.fontColor, this.fontColorClicked));
        setTypeface(isPressed() ? fontNameClicked : fontName, isPressed() ? txtStyleClicked : txtStyle);
        setTextSize(isPressed() ? StyleUtilityClass.buttonTextSize(fontSizeClicked, context) : StyleUtilityClass.buttonTextSize(fontSize, context));
    }

    /**
     * Sets the button shape.
     *
     */
    @SuppressWarnings("deprecation")
    private void setButtonShape() {
        // One radius for all eight values, which are the x/y pair for each of the four corners.
        int padding = UtilityClass.getDimension(context, 5);
        float[] corners = new float[]{padding, padding, padding, padding, padding, padding, padding, padding};
        // The clicked drawable is passed first and the normal one second.
        setBackgroundDrawable(StyleUtilityClass.getStates(StyleUtilityClass.setCorners(on(), corners),
                StyleUtilityClass.setCorners(off(), corners)));
    }

    /**
     * The off ( not clicked) gradient drawable.
     *
     * @return the gradient drawable
     */
    private GradientDrawable off() {
        // Each call builds a new drawable, so the two states never share one. The gradient runs
        // from color at the top to color2 at the bottom.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.color, this.color2});
    }

    /**
     * The on ( clicked) gradient drawable.
     *
     * @return the gradient drawable
     */
    private GradientDrawable on() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.colorClicked, this.colorClicked2});
    }

    /**
     * Sets the button.
     *
     * @param btClass            the bt class
     * @param fg                 the fg
     * @param bt                 the bt
     * @param txt                the txt
     * @param onClickMethodeName the on click methode name
     */
    public static void setButton(final Class btClass, final Fragment fg,
                                 StyledButton bt, String txt, String onClickMethodeName) {
        bt.setText(txt);
        setOnClickListener(btClass, fg, bt, onClickMethodeName);
    }

    /**
     * Sets the on click listener.
     *
     * @param btClass the bt class
     * @param fg      the fg
     * @param bt      the bt
     * @param mthd    the mthd
     */
    public static void setOnClickListener(final Class btClass, final Fragment fg,
                                          Button bt, final String mthd) {
        // The method is looked up again on every click, by name, with no parameters. getMethod
        // finds only public methods, inherited ones included. fg must be an instance of btClass.
        // Lookup and invoke failures are printed and the click otherwise does nothing.
        // InvocationTargetException wraps whatever the target method throws. A null fg makes
        // invoke throw NullPointerException, which is not caught here.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Method method = btClass.getMethod(mthd, null);
                    method.invoke(fg, null);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
