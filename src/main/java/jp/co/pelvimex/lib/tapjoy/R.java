package jp.co.pelvimex.lib.tapjoy;

public final class R {

	private R() {}
}
