/*
 * Builds a ConnectDialog with its builder, shows it, and checks that the title and content strings
 * land in separate text views of the given layout.
 */
package com.mivabex.md.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mivabex.md_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectDialogTest {

    @Test
    public void showsTitleAndContentInTheirOwnViews() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectDialog dialog = new ConnectDialog.Builder(activity).layout(R.layout.dialog_connect_md)
                .setTitle("连接车辆").setContent("正在连接").setActionCode(0).build();
        // Shown directly with no looper idling, so the text must already be set once show returns.
        dialog.show();
        assertEquals("连接车辆", ((TextView) dialog.findViewById(R.id.tv_title_tips)).getText().toString());
        assertEquals("正在连接", ((TextView) dialog.findViewById(R.id.tv_content_tips)).getText().toString());
    }
}
