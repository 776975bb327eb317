/*
 * Runs LicenceCheckerTask against LicenceServerStub and against a port nobody listens on. Each
 * check records the callback's mode, code and tvl. It also checks the dialog or toast shown and
 * whether Prefs.LicenceKeys.validatedTime remains in the preferences.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import licence.LicenceServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckerTaskTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Prefs.PREFS_FILE, 0);
    private final List<Integer> callback = new CopyOnWriteArrayList<>();

    /** Runs the check as a caller does: in the background, then onPostExecute on the main looper. */
    private void check(Context context, int mode, String url) throws Exception {
        // execute(...).get() waits for the background work; idling then runs onPostExecute, which
        // invokes the callback and shows any UI.
        new LicenceCheckerTask(context, mode, true, (m, code, tvl) -> callback.addAll(Arrays.asList(m, code, tvl)))
                .execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedCheckShowsNotValidated() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (LicenceServerStub server = new LicenceServerStub()) {
            check(activity, 0, server.getUrl());
        }
        // The stub answers with code 499 and tvl -1; in mode 0 with an Activity this shows the
        // not-validated dialog and stores no validation time.
        assertEquals(Arrays.asList(0, 499, -1), callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_title_not_validated), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.dialog_text_not_validated_direct), shadowOf(dialog).getMessage());
        assertFalse(prefs.contains(Prefs.LicenceKeys.validatedTime));
    }

    @Test
    public void releaseModeAndNoServer() throws Exception {
        // A stored validation time is seeded so the effect of each mode on it can be seen.
        prefs.edit().putLong(Prefs.LicenceKeys.validatedTime, 1000L).commit();
        try (LicenceServerStub server = new LicenceServerStub()) {
            check(app, 1, server.getUrl());
            assertTrue(prefs.contains(Prefs.LicenceKeys.validatedTime));
            check(app, 2, server.getUrl());
        }
        // Both modes receive 499; the latest toast after them is release_key_ok, and mode 2 leaves
        // no validation time.
        assertEquals(Arrays.asList(1, 499, -1, 2, 499, -1), callback);
        assertEquals(app.getString(R.string.licence_msg_release_key_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(Prefs.LicenceKeys.validatedTime));

        callback.clear();
        int port;
        // Binding port 0 picks a free port, and closing it right away leaves nothing listening, so
        // the check cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        check(app, 0, "http://127.0.0.1:" + port + "/validate");
        // Failing to connect reports code -1 and the contact-server toast.
        assertEquals(Arrays.asList(0, -1, -1), callback);
        assertEquals(app.getString(R.string.licence_err_contact_server), ShadowToast.getTextOfLatestToast());
    }
}
