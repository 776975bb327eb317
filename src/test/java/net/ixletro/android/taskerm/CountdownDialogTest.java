/*
 * Shows CountdownDialog in a Robolectric activity and records every Message it posts to the
 * handler. OK sends what 0 with the chosen timer under "timer"; Cancel sends what 1 with empty
 * data. The main looper is idled after showing and after each click so the dialog appears and
 * messages are delivered before assertions.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CountdownDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Message> messages = new ArrayList<>();
    /**
     * Each message is copied because the looper recycles the original after dispatch, which would
     * blank what and data.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));

    private AlertDialog show(CountdownTimer timer, boolean editable) {
        CountdownDialog.newInstance(activity, handler, "Wait", timer, editable).show(activity);
        // Showing goes through the main looper, so the dialog exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static NumberPicker picker(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okSendsTheChosenTimer() {
        // Arguments are days, hours, minutes, seconds and repeat, as the getters below read them
        // back.
        AlertDialog dialog = show(new CountdownTimer(1, 2, 3, 4, false), true);
        assertEquals("Wait", shadowOf(dialog).getTitle());
        assertEquals(R.drawable.ic_timer, shadowOf(dialog.<ImageView>findViewById(android.R.id.icon).getDrawable()).getCreatedFromResId());
        assertEquals("Hours", dialog.<android.widget.TextView>findViewById(R.id.pl_hours).getText());
        assertEquals(2, picker(dialog, R.id.np2).getValue());
        // Hours stop at 23 and days at 99.
        assertEquals(23, picker(dialog, R.id.np2).getMaxValue());
        assertEquals(99, picker(dialog, R.id.np1).getMaxValue());

        // Only days (np1) and seconds (np4) change; hours 2 and minutes 3 must come through
        // untouched.
        picker(dialog, R.id.np1).setValue(10);
        picker(dialog, R.id.np4).setValue(59);
        dialog.<Switch>findViewById(R.id.checkbox_repeat).setChecked(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, messages.get(0).what);
        // The timer arrives as a nested bundle and is rebuilt through SettingsBundle.
        CountdownTimer chosen = new CountdownTimer(new SettingsBundle(messages.get(0).getData().getBundle("timer")));
        assertEquals(10, chosen.getDays());
        assertEquals(2, chosen.getHours());
        assertEquals(3, chosen.getMinutes());
        assertEquals(59, chosen.getSeconds());
        assertTrue(chosen.isRepeating());
    }

    @Test
    public void cancelAndTheNotEditableSwitch() {
        // Not editable: the switch still shows the timer's repeat flag but cannot be changed, and
        // its label is disabled too.
        AlertDialog dialog = show(new CountdownTimer(0, 0, 1, 0, true), false);
        Switch repeat = dialog.findViewById(R.id.checkbox_repeat);
        assertTrue(repeat.isChecked());
        assertFalse(repeat.isEnabled());
        assertFalse(dialog.findViewById(R.id.label_repeat).isEnabled());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, messages.get(0).what);
        assertTrue(messages.get(0).getData().isEmpty());

        // With no timer every picker starts at zero and repeat can be edited.
        dialog = show(null, true);
        assertTrue(dialog.findViewById(R.id.checkbox_repeat).isEnabled());
        for (int id : new int[]{R.id.np1, R.id.np2, R.id.np3, R.id.np4}) {
            assertEquals(0, picker(dialog, id).getValue());
        }
    }

    @Test
    public void cancelAfterTheSystemRecreatesTheDialog() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        CountdownDialog.newInstance(controller.get(), handler, "Wait", null, true).show(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the dialog is rebuilt by the system, and cancelling that copy posts
        // nothing to this handler.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(messages.isEmpty());
    }
}
