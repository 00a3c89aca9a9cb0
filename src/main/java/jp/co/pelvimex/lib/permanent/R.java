package jp.co.pelvimex.lib.permanent;

public final class R {

	private R() {}
}
