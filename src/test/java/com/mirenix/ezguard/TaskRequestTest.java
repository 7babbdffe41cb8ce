/*
 * Checks that Home's task button has no click listener and that clicking it leaves Home current.
 * The task request screen is then started directly, and its content root must be a LinearLayout.
 * Pressing back does not finish it but shows a dialog. The dialog's positive button closes the
 * screen, which ends destroyed, and brings Home back.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.activities.TaskRequestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The task request screen: Home's task button is disabled by the code; the screen opens when the host starts it. */
public class TaskRequestTest extends AppTestBase {

    @Test
    public void taskButtonOpensNothingAndTheScreenOpensWhenStarted() {
        HomeScreenActivity home = launchToHome();
        assertFalse(home.findViewById(R.id.taskBtn).hasOnClickListeners());
        host.click(R.id.taskBtn);
        assertTrue(host.current() instanceof HomeScreenActivity);

        // Passing -1 as the request code starts the screen as the host would, without asking Home
        // for a result.
        host.start(new Intent(host.app, TaskRequestActivity.class), -1);
        host.settle();
        TaskRequestActivity task = (TaskRequestActivity) host.current();
        assertTrue(((ViewGroup) task.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);

        // Leaving asks first, as on every report screen.
        task.onBackPressed();
        host.settle();
        // Back alone must not close the screen; it only shows the confirmation dialog checked
        // next.
        assertFalse(task.isFinishing());
        assertFalse(dialogTexts().isEmpty());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> host.current() instanceof HomeScreenActivity);
        assertTrue(task.isDestroyed());
    }
}
