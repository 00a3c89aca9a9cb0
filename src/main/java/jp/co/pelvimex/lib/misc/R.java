package jp.co.pelvimex.lib.misc;

public final class R {
    private R() {}
}
