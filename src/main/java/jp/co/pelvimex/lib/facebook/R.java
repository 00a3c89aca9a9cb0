package jp.co.pelvimex.lib.facebook;

public final class R {
    private R() {}
}
