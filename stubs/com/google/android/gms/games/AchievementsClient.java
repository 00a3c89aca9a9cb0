// Stand-in for Google Play Games services (com.google.android.gms.games): achievements kept in memory per player.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    // player name -> achievement id -> state: "revealed", "unlocked" or the step count
    private static final Map<String, Map<String, String>> STATES = new HashMap<String, Map<String, String>>();

    private final String player;

    AchievementsClient(String player) {
        this.player = player;
    }

    public void unlock(String id) {
        put(id, "unlocked");
        Log.d(Games.TAG, "unlock " + id + " for " + player);
    }

    public void reveal(String id) {
        synchronized (STATES) {
            if (!"unlocked".equals(states().get(id))) {
                states().put(id, "revealed");
            }
        }
        Log.d(Games.TAG, "reveal " + id + " for " + player);
    }

    public void setSteps(String id, int numSteps) {
        // The count is stored as given, even below an earlier count or over an unlocked state,
        // whereas the real call never lowers progress and unlocks the achievement at its total.
        put(id, String.valueOf(numSteps));
        Log.d(Games.TAG, "setSteps " + id + " " + numSteps + " for " + player);
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (STATES) {
            Log.d(Games.TAG, "getAchievementsIntent for " + player + " " + states());
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    private void put(String id, String state) {
        synchronized (STATES) {
            states().put(id, state);
        }
    }

    private Map<String, String> states() {
        Map<String, String> states = STATES.get(player);
        if (states == null) {
            states = new LinkedHashMap<String, String>();
            STATES.put(player, states);
        }
        return states;
    }
}
