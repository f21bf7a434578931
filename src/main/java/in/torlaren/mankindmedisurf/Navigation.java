/*
 * Finds and hides the footer LinearLayout of the wrapped activity. setfooterView must run before
 * hidePending, because hidePending uses the field it sets and throws NullPointerException
 * otherwise. The no-argument constructor leaves activity null, so setfooterView would fail after
 * it.
 */
package in.torlaren.mankindmedisurf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class Navigation {
	
	public Activity activity;
	LinearLayout linearLayoutFooter;
	 String activityName;
	
	
		public Navigation() {}
		public Navigation(Activity activity) {
			this.activity = activity;
			activityName = activity.getClass().getSimpleName();
		}
		public void setfooterView() {
			System.out.print("In side setfooterView");
			linearLayoutFooter = activity.findViewById(R.id.linearLayoutFooter);
	
		
		}
		
		public void hidePending() {
		System.out.println("hidePemdding");
		linearLayoutFooter.setVisibility(View.GONE);
		}
	
}
