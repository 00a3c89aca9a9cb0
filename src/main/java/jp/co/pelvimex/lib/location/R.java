package jp.co.pelvimex.lib.location;

public final class R {

	private R() {}
}
