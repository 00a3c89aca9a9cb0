// Stand-in for Google Play Games services (com.google.android.gms.games): the current player of the signed-in account.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final String player;

    PlayersClient(String player) {
        this.player = player;
    }

    public Task<Player> getCurrentPlayer() {
        Log.d(Games.TAG, "getCurrentPlayer " + player);
        return Tasks.forResult(new Player(player));
    }
}
