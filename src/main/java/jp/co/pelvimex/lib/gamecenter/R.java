package jp.co.pelvimex.lib.gamecenter;

public final class R {
    private R() {}
}
