package com.ixnonor.crafts;

import java.util.regex.Pattern;

/**
 * The deeplink.example paths that carry a value after them. split() on a link leaves that value as
 * element [1]: "deeplink.example/openurl/https://a.b/c" gives "https://a.b/c".
 */
public class DeepLinkPatterns {
    public static final Pattern REFERRAL = Pattern.compile(Pattern.quote("deeplink.example/referralurl/"));
    public static final Pattern SHARE = Pattern.compile(Pattern.quote("deeplink.example/share/"));
    public static final Pattern CATEGORY = Pattern.compile(Pattern.quote("deeplink.example/category/"));
    public static final Pattern ARTICLE = Pattern.compile(Pattern.quote("deeplink.example/article/"));
    public static final Pattern OPEN_URL = Pattern.compile(Pattern.quote("deeplink.example/openurl/"));
    public static final Pattern OPEN_URL2 = Pattern.compile(Pattern.quote("deeplink.example/openurl2/"));
    public static final Pattern OPEN_URL_EXTERNALLY = Pattern.compile(Pattern.quote("deeplink.example/openurlexternally/"));
}
