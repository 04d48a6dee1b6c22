/*
 * Background task that reads "isVip" and "isLogin" from the player's dynamic properties and writes
 * their case-insensitive "true" checks straight into the owning HeartBeatReporter's fields.
 */
package com.youku.playerservice.statistics;

import android.os.AsyncTask;

final class LoginStatusLoader extends AsyncTask<Void, Void, Void> {
    final HeartBeatReporter reporter;

    LoginStatusLoader(HeartBeatReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return loadUserStatus();
    }

    private Void loadUserStatus() {
        // Any exception, such as a null or non-String result, is printed and swallowed. A failure
        // in the isVip lookup skips the isLogin lookup, leaving both flags at their previous
        // values.
        try {
            reporter.isVip = ((String)reporter.mPlayer.getPlayerConfig().getDynamicProperties().call("isVip")).
                    equalsIgnoreCase("true");
            reporter.isLogin = ((String)reporter.mPlayer.getPlayerConfig().getDynamicProperties().call("isLogin")).
                    equalsIgnoreCase("true");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
