package com.briredor.api;

/**
 * Server addresses. The base comes from the system property "briredor.api.base" (read once, when
 * this class loads) and defaults to a server on this machine. It must end with "/", as Retrofit
 * requires of a base URL. The service paths (e.g. "/login/index") live in the api.service classes.
 */
public class ApiUrls {

    public static final String baseUrl = System.getProperty("briredor.api.base", "http://127.0.0.1:8080/");

    /** Game share page; the caller appends memberId + "-1". */
    public static final String gameUrl = baseUrl + "game/share/";

    /** Invite share page; the caller appends "?member_id=..&os_type=1", so it holds no query. */
    public static final String gameTopUrl = baseUrl + "invite/share";

    /** Sign-in (lucky wheel) H5 page. */
    public static final String rotateUrl = baseUrl + "member/rotate";

    /**
     * Pay pages for Alipay/WeChat; the caller appends "?pay_type=..&signature=..". The trumpet and
     * bargain pages are the same paths that PayApi.checkTrumpetPay/checkBargainPay call with
     * pay_type=4 (wallet); payUrl is the recharge order's one, named in the same style.
     */
    public static final String payUrl = baseUrl + "pay/c";
    public static final String bargainPayUrl = baseUrl + "pay/bargainbyc";
    public static final String trumpetPayUrl = baseUrl + "pay/trumpetc";
}
