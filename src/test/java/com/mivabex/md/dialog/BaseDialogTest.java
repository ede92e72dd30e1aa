/*
 * Shows a BaseDialog subclass through an activity's fragment manager and checks the hooks it
 * overrides. The inflated layout reaches bindView, the window takes its dim amount and height from
 * the getters, and cancelling the dialog calls cancelBack.
 */
package com.mivabex.md.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.mivabex.md_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /**
     * Records what BaseDialog hands it: bound keeps the view given to bindView and cancelBacks
     * counts cancelBack calls. The getters return fixed values (0.3 dim, 480 height) that the test
     * reads back from the window.
     */
    public static class ProbeDialog extends BaseDialog {
        View bound;
        int cancelBacks;

        @Override
        public int getLayoutRes() {
            return R.layout.dialog_connect_md;
        }

        @Override
        public void bindView(View view) {
            bound = view;
        }

        @Override
        public void cancelBack() {
            cancelBacks++;
        }

        @Override
        public float getDimAmount() {
            return 0.3f;
        }

        @Override
        public int getHeight() {
            return 480;
        }
    }

    @Test
    public void showsBoundViewInSizedWindowAndCallsBackOnCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProbeDialog dialog = new ProbeDialog();
        dialog.show(activity.getSupportFragmentManager());
        // Runs the work that show posted on the main looper, so bound and getDialog are set before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertNotNull(dialog.bound.findViewById(R.id.tv_confirm));
        WindowManager.LayoutParams window = dialog.getDialog().getWindow().getAttributes();
        assertEquals(0.3f, window.dimAmount, 0f);
        assertEquals(480, window.height);
        dialog.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        // Checks for at least one call, not exactly one.
        assertTrue(dialog.cancelBacks > 0);
    }
}
