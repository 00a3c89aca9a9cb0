package jp.co.pelvimex.lib.remotenotification;

public final class R {

	private R() {}
}
