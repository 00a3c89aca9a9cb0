package jp.co.pelvimex.lib.firebase;

public final class R {
    private R() {}
}
