// Stand-in for Google Play Games services (com.google.android.gms.games): leaderboard scores kept in memory per player.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    // player name -> leaderboard id -> best score
    private static final Map<String, Map<String, Long>> SCORES = new HashMap<String, Map<String, Long>>();

    private final String player;

    LeaderboardsClient(String player) {
        this.player = player;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (SCORES) {
            Map<String, Long> scores = SCORES.get(player);
            if (scores == null) {
                scores = new HashMap<String, Long>();
                SCORES.put(player, scores);
            }
            Long best = scores.get(leaderboardId);
            // Higher always counts as better here, while a real leaderboard can be set so that
            // lower scores win.
            if (best == null || score > best.longValue()) {
                scores.put(leaderboardId, Long.valueOf(score));
            }
        }
        Log.d(Games.TAG, "submitScore " + leaderboardId + " " + score + " for " + player);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Long best;
        synchronized (SCORES) {
            Map<String, Long> scores = SCORES.get(player);
            best = scores == null ? null : scores.get(leaderboardId);
        }
        Log.d(Games.TAG, "getLeaderboardIntent " + leaderboardId + " for " + player + " best " + best);
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD"));
    }
}
