// Stand-in for Google Play Games services (com.google.android.gms.games): a player.
package com.google.android.gms.games;

public class Player {
    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
