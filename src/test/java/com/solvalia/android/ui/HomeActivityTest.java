/*
 * Checks the empty home screen: the toolbar's three actions, the empty view shown for each list
 * and one child in the ad layout. It then draws the whole window into a PNG file.
 */
package com.solvalia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvalia.android.TitanTestBase;
import com.solvalia.android.titanmessage.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HomeActivityTest extends TitanTestBase {

    /**
     * The app's start: also writes target/home-screen.png, a picture of the home screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void showsToolbarListsAndBanner() throws Exception {
        HomeActivity home = startHome();
        // Waits until the draft and history lists have loaded and found nothing.
        waitFor(() -> listCount(home, R.id.draftMessageListView) == 0 && listCount(home, R.id.historyMessageListView) == 0);

        Toolbar toolbar = (Toolbar) home.findViewById(R.id.homeToolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_settings));
        assertNotNull(toolbar.getMenu().findItem(R.id.googleVoiceAccountActionItem));
        assertNotNull(toolbar.getMenu().findItem(R.id.scheduleMessageActionItem));
        // Each pair is a list and the empty view it should report.
        int[][] listsAndEmptyTexts = {{R.id.messageListView, R.id.messagesEmptyTextView},
                {R.id.draftMessageListView, R.id.draftEmptyText}, {R.id.historyMessageListView, R.id.historyEmptyText}};
        for (int[] ids : listsAndEmptyTexts) {
            ListView list = (ListView) home.findViewById(ids[0]);
            assertEquals(home.findViewById(ids[1]), list.getEmptyView());
            assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        }
        // Exactly one view is placed in the ad layout.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.adLayout)).getChildCount());

        View window = home.getWindow().getDecorView();
        // The native graphics mode and the fixed 360×640 dp xhdpi screen give the decor view a
        // real size to draw into.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws before the picture
        // is written.
        try (FileOutputStream out = new FileOutputStream(new File("target", "home-screen.png"))) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
