/*
 * Holds the nine values read from an OkHttp Cookie in the constructor and feeds them back through
 * Cookie.Builder in toCookie; the fixed serialVersionUID keeps stored copies readable while the
 * fields stay the same.
 */
package com.baijiahulian.common.network2;

import java.io.Serializable;

import okhttp3.Cookie;

/**
 * Copy of an OkHttp Cookie that can be written with Java serialization and turned back into one.
 */
public class SerializableCookie implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final long expiresAt;
    private final String domain;
    private final String path;
    private final boolean secure;
    private final boolean httpOnly;
    private final boolean hostOnly;
    private final boolean persistent;

    public SerializableCookie(Cookie cookie) {
        name = cookie.name();
        value = cookie.value();
        expiresAt = cookie.expiresAt();
        domain = cookie.domain();
        path = cookie.path();
        secure = cookie.secure();
        httpOnly = cookie.httpOnly();
        hostOnly = cookie.hostOnly();
        persistent = cookie.persistent();
    }

    public Cookie toCookie() {
        Cookie.Builder builder = new Cookie.Builder().name(name).value(value).path(path);
        // hostOnly picks the builder call: a host-only cookie matches only its exact domain, while
        // the other form also matches subdomains.
        if (hostOnly) {
            builder.hostOnlyDomain(domain);
        } else {
            builder.domain(domain);
        }
        // A non-persistent cookie is given no expiresAt, so the rebuilt cookie is non-persistent
        // too.
        if (persistent) {
            builder.expiresAt(expiresAt);
        }
        if (secure) {
            builder.secure();
        }
        if (httpOnly) {
            builder.httpOnly();
        }
        return builder.build();
    }
}
