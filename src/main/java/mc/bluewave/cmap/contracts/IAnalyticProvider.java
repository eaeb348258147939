/*
 * Reports page views and actions to an analytics service, with overloads that add a sub-site id,
 * and records the offline state; initialize takes a Context.
 */
package mc.bluewave.cmap.contracts;

import android.content.Context;

/**
 * An analytics service that pages and actions are tagged with.
 */
public interface IAnalyticProvider {
    public void initialize(Context context);

    public void tagPage(String page);

    public void tagPage(String subSiteID, String page);

    public void tagAction(String action, String level2);

    public void tagAction(String action, String level2, String subSiteId);

    public void tagOffLine();
}
