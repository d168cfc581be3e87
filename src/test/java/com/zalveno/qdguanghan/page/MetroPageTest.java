/*
 * Calls MetroPage's selection and activity-lifecycle callbacks on a bare Activity under a plain
 * Application, so none of the app's own start-up runs. Nothing is asserted: the test passes as
 * long as none of the four calls throws.
 */
package com.zalveno.qdguanghan.page;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetroPageTest {
    /** Selecting, pausing under and leaving a page times its page-view event from its creation on. */
    @Test
    public void pageViewEventRunsFromTheFirstSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An anonymous subclass with no menu data and empty start and stop hooks, so only
        // MetroPage's own handling runs. getPageView returns the page itself.
        MetroPage page = new MetroPage(activity) {
            @Override
            public GetMenuData.Menu getData() {
                return null;
            }

            @Override
            public String getPageName() {
                return "metro";
            }

            @Override
            public View getPageView() {
                return this;
            }

            @Override
            public void onPageStart() {
            }

            @Override
            public void onPageStop() {
            }
        };
        // The order is selected, then paused and resumed while selected, then deselected.
        page.onPageSelected(true);
        page.onActivityPaused(activity);
        page.onActivityResumed(activity);
        page.onPageSelected(false);
    }
}
