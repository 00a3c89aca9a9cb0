package jp.co.pelvimex.lib.permitconfirmation;

public final class R {

	private R() {}
}
