/*
 * Wraps a ListView in a focusable PopupWindow. The window is sized and coloured once at
 * construction; the caller then supplies the adapter and click listener and shows it under the
 * anchor. The width follows the mode and the current screen width, and update() recomputes it. The
 * background comes from the admin configuration, with white when none is loaded.
 */
package mc.bluewave.cmap.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.dal.Preferences;

/**
 * A pop-up list anchored below a view: the language list (mode 0) or a document list (mode 1).
 * The rows are drawn by the adapter the caller gives; a click goes to the caller's listener, or to
 * the row's own listener when the adapter sets one.
 */
public class QuickAction<T> {
	public static final int MODE_LANGUAGES = 0;
	public static final int MODE_DOCUMENTS = 1;

	private Context mContext;
	private View mAnchor;
	private int mMode;
	private ListView mList;
	private PopupWindow mWindow;

	public QuickAction(Context context, View anchor, int mode) {
		mContext = context;
		mAnchor = anchor;
		mMode = mode;

		mList = new ListView(context);
		// A transparent cache hint keeps the list from painting a solid colour over the pop-up's
		// background while it scrolls.
		mList.setCacheColorHint(Color.TRANSPARENT);
		// Single-choice mode is what lets setItemChecked mark the current entry.
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The last argument makes the window focusable, so it takes key and touch focus from the
		// activity while shown.
		mWindow = new PopupWindow(mList, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the pop-up has a painted background, and outside touches
		// can dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
		mWindow.setOutsideTouchable(true);
	}

	public ListView getListView() {
		return mList;
	}

	public void addItems(ListAdapter<T> adapter, int selectedIndex) {
		mList.setAdapter(adapter);
		// An index out of range, including -1 for none, leaves nothing checked. setSelection
		// scrolls the checked row into view.
		if (selectedIndex >= 0 && selectedIndex < adapter.getCount()) {
			mList.setItemChecked(selectedIndex, true);
			mList.setSelection(selectedIndex);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void show() {
		mWindow.showAsDropDown(mAnchor);
	}

	/** Fits the pop-up to the screen again, e.g. after a rotation. */
	public void update() {
		// A height of -1 keeps the current height, so only the width and the position under the
		// anchor are refreshed.
		mWindow.update(mAnchor, getWidth(), -1);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	/** Languages take half the screen's width, documents most of it. */
	private int getWidth() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Example: on a 1080-pixel-wide screen, the language list is 540 pixels wide and the
		// document list 864.
		return (int) (dm.widthPixels * (mMode == MODE_LANGUAGES ? 0.5f : 0.8f));
	}

	private int getBackgroundColor() {
		// getAdminConfig's return value is not used; the global config is read right after the
		// call.
		new Preferences(mContext).getAdminConfig();
		return CMAP_Application.config != null ? CMAP_Application.config.getBackgroundColor() : Color.WHITE;
	}
}
