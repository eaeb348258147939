/*
 * Robolectric's parent is used when it has one; otherwise the parent is read from Activity's own
 * mParent field by reflection.
 */
package mc.bluewave.cmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;

/**
 * The host's part for hosted activities: Robolectric answers getParent() from a field of its own, so an activity that
 * a LocalActivityManager starts inside another one would have none. This answers the parent that Android gave it.
 * Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class HostedActivityShadow extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
