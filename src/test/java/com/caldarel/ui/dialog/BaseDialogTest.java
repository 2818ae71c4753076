package com.caldarel.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void showsCustomViewAtSizeSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView content = new TextView(activity);
        BaseDialog dialog = new BaseDialog.Builder(activity).setCustomView(content).setSize(300, 200).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(content.isAttachedToWindow());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
    }
}
