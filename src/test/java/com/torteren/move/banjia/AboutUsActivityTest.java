/*
 * Starts the about screen under Robolectric and checks the top bar title and the version text. It
 * then checks that tapping the top bar's back item finishes the activity.
 */
package com.torteren.move.banjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.torteren.move.banjia.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsTitleAndVersionAndBackLeaves() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        QMUITopBarLayout topbar = activity.findViewById(R.id.topbar);
        assertEquals("关于我们", topbar.getTopBar().getTitleView().getText().toString());
        assertEquals("V1.1", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
        // The back item is looked up by the QMUI library's id, not one from the app's own
        // resources.
        activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
