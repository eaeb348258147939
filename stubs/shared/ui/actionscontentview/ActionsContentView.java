// Stand-in for the ActionsContentView side-menu container: an actions pane and a content pane, one shown at a time
// (no sliding, no swiping).
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActionsContentView extends FrameLayout {

	private final FrameLayout mActions;
	private final FrameLayout mContent;

	public ActionsContentView(Context context) {
		this(context, null);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContent = new FrameLayout(context);
		mActions = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mActions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showContent();
	}

	public FrameLayout getActionsContainer() {
		return mActions;
	}

	public FrameLayout getContentContainer() {
		return mContent;
	}

	/**
	 * The switch is immediate, and the content pane becomes INVISIBLE rather than GONE, so it
	 * keeps its layout while the actions pane covers it.
	 */
	public void showActions() {
		mActions.setVisibility(VISIBLE);
		mContent.setVisibility(INVISIBLE);
	}

	public void showContent() {
		mContent.setVisibility(VISIBLE);
		mActions.setVisibility(GONE);
	}

	public boolean isActionsShown() {
		return mActions.getVisibility() == VISIBLE;
	}
}
