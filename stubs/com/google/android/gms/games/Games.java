// Stand-in for Google Play Games services (com.google.android.gms.games): hands out the clients for a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    static final String TAG = "Games";

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(playerName(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(playerName(account));
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(playerName(account));
    }

    /**
     * Data is keyed by display name alone, so accounts with the same name share achievements and
     * scores; the real service identifies players by id.
     */
    private static String playerName(GoogleSignInAccount account) {
        return account == null ? null : account.getDisplayName();
    }
}
