/*
 * Shows each dialog on a plain Robolectric activity, clicks its views by id and checks what
 * reaches its callback. Every callback appends to answers, and the whole list is compared through
 * toString, so both the order and the count matter. JUnit creates a new instance for each test, so
 * answers starts empty every time.
 */
package com.nortetix.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.nortetix.rxdrone.R;
import com.videooperate.activity.AlbumListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    @Test
    public void masterHelpHandsOverTheAnswer() {
        // The first dialog is confirmed and a second one is cancelled, which gives the order true,
        // then false.
        MasterHelpDialog dialog = new MasterHelpDialog(activity, ok -> answers.add("master " + ok));
        dialog.show();
        dialog.findViewById(R.id.master_help_ok).performClick();
        MasterHelpDialog again = new MasterHelpDialog(activity, ok -> answers.add("master " + ok));
        again.show();
        again.findViewById(R.id.master_help_cancel).performClick();
        assertEquals("[master true, master false]", answers.toString());
    }

    @Test
    public void renderHandsOverFilterAndSplit() {
        RenderDialog dialog = new RenderDialog(activity, 0, 0, new RenderDialog.FilterCallback() {
            @Override
            public void onFilteSuccess(int number) {
                answers.add("filter " + number);
            }

            @Override
            public void onSplitSuccess(int number) {
                answers.add("split " + number);
            }
        });
        dialog.show();
        ((RadioGroup) dialog.findViewById(R.id.render_filter_group)).getChildAt(2).performClick();
        ((RadioGroup) dialog.findViewById(R.id.render_split_group)).getChildAt(1).performClick();
        assertEquals("[filter 2, split 1]", answers.toString());
    }

    @Test
    public void editTakesDigitsInRange() {
        EditDialog dialog = new EditDialog(activity);
        dialog.setOnclickListener("no", "yes", new EditDialog.OnclickListener() {
            @Override
            public void onNoClick() {
                answers.add("no");
            }

            @Override
            public void onYesClick(String s) {
                answers.add("yes " + s);
            }
        });
        // The range is 0..50. Typing 70 first and then 30 yields only "yes 30", so the
        // out-of-range text produces no callback, and yes passes on the text as it stands.
        dialog.setRange(0, 50);
        dialog.show();
        EditText input = dialog.findViewById(R.id.edit_dialog_input);
        input.setText("70");
        input.setText("30");
        dialog.findViewById(R.id.edit_dialog_yes).performClick();
        assertEquals("[yes 30]", answers.toString());
    }

    @Test
    public void rxAlbumOpensTheAlbum() {
        RxAlbumDialog dialog = new RxAlbumDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.rx_album_videos).performClick();
        // The shadow records the intent the activity was asked to start, which shows that the
        // videos button opens the album list.
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waitingDialogReportsCancel() {
        // The waiting dialog is shown through a fragment manager, so it needs a FragmentActivity
        // host rather than the plain activity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WaitingDialog dialog = new WaitingDialog();
        dialog.setNotifyContent("wait");
        dialog.setOnWaitingDialog(() -> answers.add("cancel"));
        dialog.show(host.getSupportFragmentManager(), "wait_dialog");
        // Idling runs the pending fragment transaction so that getDialog returns the dialog. The
        // second idle lets the cancel reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", answers.toString());
    }
}
