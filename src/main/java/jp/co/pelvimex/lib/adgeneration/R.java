package jp.co.pelvimex.lib.adgeneration;

public final class R {
    private R() {}
}
