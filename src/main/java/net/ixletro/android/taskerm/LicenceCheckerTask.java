/*
 * Runs one HTTP GET to a licence validation URL on an AsyncTask background thread and turns the
 * reply into a pair of codes: the HTTP response code and, in mode 1, the integer "Tvl" header,
 * both -1 when unknown. Back on the UI thread onPostExecute shows a message for the code when
 * showMessages is set, records or clears the first validation time in shared preferences depending
 * on mode, then tells Licence the check finished and calls the optional ResultCallback. The mode
 * passed at construction drives which header is read, which messages appear and how the stored
 * time changes.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class LicenceCheckerTask extends AsyncTask<String, Integer, Integer[]> {
	/**
	 * 1 makes fetchResponse read the Tvl header; 0 and 2 change which messages and preference
	 * updates follow.
	 */
	private int mode;
	private Context context;
	private boolean showMessages;
	private ResultCallback listener;

	public LicenceCheckerTask(final Context context, final int mode, final boolean showMessages, final ResultCallback listener) {
		this.context = context;
		this.mode = mode;
		this.showMessages = showMessages;
		this.listener = listener;
	}

	/**
	 * Only the first query is used, so at least one URL must be given; calling this directly runs
	 * synchronously and skips all message and callback handling.
	 */
	public Integer[] check(final String... queries) {
		return fetchResponse(queries[0]);
	}

	@Override
	protected void onPostExecute(final Integer[] result) {
		handleResult(result);
	}

	/**
	 * Messages and preference updates come before the listener is notified.
	 */
	protected void handleResult(final Integer[] resultCodes) {
		showResultMessage(resultCodes);
		notifyResult(mode, resultCodes[0], resultCodes[1]);
	}

	/**
	 * Licence.onCheckFinished runs even when no listener was given.
	 */
	protected void notifyResult(final int requestMode, final int verificationCode, final int tvlCode) {
		Licence.onCheckFinished();

		if (listener != null) {
			listener.onResult(requestMode, verificationCode, tvlCode);
		}
	}

	private void showResultMessage(final Integer[] resultCodes) {
		if (showMessages) {
            // A code of -1 means the request failed before a response arrived; any code without
            // its own case gets the unknown-response error.
            switch (resultCodes[0]) {
            case -1:
                ViewUtil.showError(context, R.string.licence_err_contact_server);
                break;
            case 299:
            	if (mode == 0) {
            		ViewUtil.showInfo(context, R.string.licence_validated);
            	}
				break;
            case 400:
            	ViewUtil.showNotice(context, R.string.licence_err_client);
				break;
            case 497:
            	ViewUtil.showNotice(context, R.string.licence_err_client_rate);
				break;
            case 498:
            	ViewUtil.showError(context, R.string.licence_err_already_bound);
				break;
            // In mode 0 with messages on, the context must be an Activity or this cast throws.
            case 499:
                if (mode == 0) {
                	Dialogs.showMessage((Activity)context, R.string.dialog_title_not_validated, R.string.dialog_text_not_validated_direct);
                }
                break;
            case 500:
            case 550:
                // server error
                ViewUtil.showError(context, R.string.licence_err_server_err);
                break;
            default:
                ViewUtil.showError(context, R.string.licence_err_server_unknown_response);
                break;
            }
		}

        // This preference handling runs whether or not showMessages is set.
        final SharedPreferences prefs = context.getSharedPreferences(Prefs.PREFS_FILE, 0);
        // the key is a static field, read through a typed null reference
        final Prefs.LicenceKeys occPrefs = null;
        // The time is stored only once, so onFirstValidation is called just for the first 299
        // seen.
        if (resultCodes[0] == 299) {
            if (!prefs.contains(occPrefs.validatedTime)) {
				prefs.edit().putLong(occPrefs.validatedTime, System.currentTimeMillis()).commit();
				Licence.onFirstValidation(context);
			}
			if (mode == 2) {
				ViewUtil.showAlert(context, R.string.licence_msg_release_key_failed);
			}
        } else if (resultCodes[0] == 499) {
            // Mode 2 clears the stored validation time; other modes keep it and only log when one
            // existed.
            if (mode == 2) {
				ViewUtil.showNotice(context, R.string.licence_msg_release_key_ok);
				prefs.edit().remove(occPrefs.validatedTime).commit();
            } else {
				if (prefs.contains(occPrefs.validatedTime)) {
					Logger.error("CheckerTask", "server reports key no longer valid");
				}
			}
        }
	}

	/**
	 * Any failure leaves both codes at -1; the Tvl code also stays -1 outside mode 1.
	 */
	private Integer[] fetchResponse(final String validationURL) {
		// do the validation
		final Integer[] results = { -1, -1 };
		HttpURLConnection conn = null;
		try {
		    conn = (HttpURLConnection)new URL(validationURL).openConnection();
		    conn.setRequestProperty("User-Agent", ViewUtil.getUserAgent(false));
		    conn.setRequestMethod("GET");
		    conn.setDoOutput(false);
		    conn.setDoInput(true);
		    conn.setReadTimeout(15000);
		    conn.connect();

		    // getResponseCode blocks until the server replies or the 15 second read timeout
		    // throws.
		    results[0] = conn.getResponseCode();
		    if (mode == 1) {
		    	results[1] = conn.getHeaderFieldInt("Tvl", -1);
		    }

    		Logger.log("CheckerTask", "response: " + results[0] + " / " + results[1]);
		}
		catch (final UnknownHostException e) {
    		Logger.logFlagged("CheckerTask", "unknown host: https://licence.example/cgi-bin/nph-validate.cgi", false);
		}
		catch (final MalformedURLException e) {
    		Logger.error("CheckerTask", "bad URL");
		}
		catch (final SocketException e) {
    		Logger.logFlagged("CheckerTask", "socket error: https://licence.example/cgi-bin/nph-validate.cgi: " + e.getMessage(), false);
		}
		catch (final ProtocolException e) {
    		Logger.logFlagged("CheckerTask", "protocol error: https://licence.example/cgi-bin/nph-validate.cgi:" + e.toString(), false);
		}
		catch (final IOException e) {
    		Logger.logFlagged("CheckerTask", "IO Error: https://licence.example/cgi-bin/nph-validate.cgi: " + e.toString(), false);
		}
		catch (final Exception e) {
			Logger.error("CheckerTask", "Unexpected exception: " + e.toString());
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return results;
	}

	@Override
	public Integer[] doInBackground(String... queries) {
		return check(queries);
	}

	/**
	 * Receives the mode the task was built with, the HTTP code and the Tvl code.
	 */
	public interface ResultCallback {
		void onResult(int mode, int responseCode, int tvl);
	}
}
