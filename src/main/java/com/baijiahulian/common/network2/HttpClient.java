/*
 * Wraps one OkHttpClient built from a Builder. The constructor first keeps each builder value in a
 * field so toBuilder can rebuild the same settings. It then sets up cache and cookies, TLS,
 * logging, timeouts, DNS, interceptors and proxy on a single OkHttpClient.Builder, in that order.
 * Requests go through newCall to that client. Nothing can be changed afterwards, so a changed
 * client is made with toBuilder() and build(). Cookies are stored on disk per host through a
 * CookieDiskCache, and only when a cache directory is given.
 */
package com.baijiahulian.common.network2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.Util;

import com.baijiahulian.common.cache.disk.CookieDiskCache;
import com.baijiahulian.common.network2.dns.HostResolver;

public class HttpClient {
    /**
     * Null turns off both the OkHttp response cache and the cookie jar; otherwise its "cookies/"
     * subdirectory holds the cookie store.
     */
    private File cacheDir;
    private boolean headerLogging;
    private boolean bodyLogging;
    private OkHttpClient client;
    /**
     * Timeouts as given to the builder, in seconds; the OkHttpClient itself uses at least 10 for
     * each.
     */
    private int readTimeout;
    private int writeTimeout;
    private int connectTimeout;
    private HostResolver hostResolver;
    private List<Interceptor> interceptors;
    private List<Interceptor> networkInterceptors;
    private HttpLogger logger;
    private boolean trustAll = false;
    private Proxy proxy;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    /**
     * Set by configureCache during construction and read by the cookie jar on every save and load.
     * It is null when no cache directory is given or opening fails, and then the jar stores
     * nothing and returns no cookies.
     */
    private CookieDiskCache cookieCache;

    public HttpClient(Builder builder) {
        cacheDir = builder.cacheDir;
        bodyLogging = builder.bodyLogging;
        headerLogging = builder.headerLogging;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        connectTimeout = builder.connectTimeout;
        hostResolver = builder.hostResolver;
        interceptors = builder.interceptors;
        networkInterceptors = builder.networkInterceptors;
        logger = builder.logger;
        trustAll = builder.trustAll;
        proxy = builder.proxy;
        hostnameVerifier = builder.hostnameVerifier;
        sslSocketFactory = builder.sslSocketFactory;
        trustManager = builder.trustManager;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        configureCache(clientBuilder, builder.cacheDir);
        configureSsl(clientBuilder, builder);
        // Interceptors run in the order added: body logging first, then header logging, then the
        // caller's own application interceptors.
        addBodyLogging(clientBuilder, builder.bodyLogging, logger);
        addHeaderLogging(clientBuilder, builder.headerLogging, logger);
        // Each timeout is raised to at least 10 seconds: an unset value of 0 becomes 10, while 30
        // stays 30, so 0 can never select OkHttp's no-timeout mode.
        clientBuilder.readTimeout(Math.max(10, builder.readTimeout), TimeUnit.SECONDS);
        clientBuilder.writeTimeout(Math.max(10, builder.writeTimeout), TimeUnit.SECONDS);
        clientBuilder.connectTimeout(Math.max(10, builder.connectTimeout), TimeUnit.SECONDS);
        configureDns(clientBuilder, builder.hostResolver);
        addInterceptors(clientBuilder, builder.interceptors, builder.networkInterceptors);

        if (builder.proxy != null) {
            clientBuilder.proxy(builder.proxy);
        }

        // Each HttpClient builds its own OkHttpClient from a fresh builder, and so has its own
        // connection pool and dispatcher.
        client = clientBuilder.build();
    }


    /**
     * Unlike body logging, the header interceptor is only installed when enabled, so a client
     * built with it off has none in its chain.
     */
    private void addHeaderLogging(OkHttpClient.Builder clientBuilder, boolean add, HttpLogger logger) {
        if (add) {
            clientBuilder.addInterceptor(new HeaderLoggingInterceptor(logger));
        }
    }

    /**
     * The returned Call is not started; the caller still has to execute or enqueue it.
     */
    public Call newCall(Request request) {
        return client.newCall(request);
    }

    /**
     * With trustAll set, this builds a socket factory around the platform's default X509 trust
     * manager and ignores the builder's hostname verifier, socket factory and trust manager.
     * Otherwise the verifier is applied on its own if present. A custom socket factory is used
     * only when both it and a trust manager are given; with either missing, OkHttp keeps its
     * defaults.
     */
    private void configureSsl(OkHttpClient.Builder clientBuilder, Builder builder) {
        if (builder.trustAll) {
            try {
                X509TrustManager trustManager = createTrustAllManager();
                SSLSocketFactory socketFactory = createSocketFactory(trustManager);
                clientBuilder.sslSocketFactory(socketFactory, trustManager);
            } catch (NoSuchAlgorithmException ignore) {
                ignore.printStackTrace();
            } catch (KeyManagementException ignore) {
                ignore.printStackTrace();
            }
        } else {
            if (builder.hostnameVerifier != null) {
                clientBuilder.hostnameVerifier(builder.hostnameVerifier);
            }
            if (builder.sslSocketFactory != null && builder.trustManager != null) {
                clientBuilder.sslSocketFactory(builder.sslSocketFactory, builder.trustManager);
            }
        }
    }

    /**
     * Installs a 100 MiB OkHttp response cache in cacheDir and a cookie jar backed by a
     * CookieDiskCache under "cookies/". With a null directory neither is installed, and OkHttp
     * keeps its default of no cookies.
     */
    private void configureCache(OkHttpClient.Builder clientBuilder, File cacheDir) {
        if (cacheDir == null) {
            return;
        }
        Cache cache = new Cache(cacheDir, 100 * 1024 * 1024);
        clientBuilder.cache(cache);
        try {
            // If opening fails, the error is printed and the jar below is still installed but does
            // nothing.
            cookieCache = CookieDiskCache.open(new File(cacheDir, "cookies/"), 1, 50 * 1024 * 1024);
        } catch (IOException ignore) {
            ignore.printStackTrace();
            cookieCache = null;
        }
        // The jar reads the cookieCache field on each call, so it sees the value set just above.
        clientBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                if (cookieCache == null) {
                    return;
                }
                // Returning early on an empty list keeps the host's stored cookies from being
                // erased by the remove below.
                if (cookies == null || cookies.size() == 0) {
                    return;
                }
                // The key is the host, so a cookie saved on one path is sent to the host's other
                // paths. A new cookie replaces the stored one of the same name; the others stay.
                String domain = url.host();
                // New cookies go first, then each stored cookie whose name none of them has:
                // stored a=1, b=2 plus received b=3 give b=3, a=1.
                List<Cookie> merged = new ArrayList<>(cookies);
                // Reads the stored list through this jar's own loadForRequest, so an entry that
                // cannot be read counts as empty and is then overwritten.
                for (Cookie stored : loadForRequest(url)) {
                    boolean replaced = false;
                    for (Cookie cookie : cookies) {
                        replaced |= cookie.name().equals(stored.name());
                    }
                    if (!replaced) {
                        merged.add(stored);
                    }
                }
                // The old entry is removed before the merged list is put under the same host key.
                cookieCache.remove(domain);
                ArrayList<SerializableCookie> serializableCookies = new ArrayList<>(merged.size());
                for (Cookie cookie : merged) {
                    serializableCookies.add(new SerializableCookie(cookie));
                }

                // The whole list is written as one Java-serialized ArrayList of
                // SerializableCookie, which loadForRequest reads back with the matching cast.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = null;
                try {
                    objectOutputStream = new ObjectOutputStream(baos);
                    objectOutputStream.writeObject(serializableCookies);
                } catch (IOException ignore) {
                } finally {
                    // Closing the object stream flushes its buffered bytes into baos before
                    // toByteArray is called below.
                    Util.closeQuietly(objectOutputStream);
                }

                InputStream bais = null;
                try {
                    // Any exception while storing is swallowed, so the HTTP call itself is not
                    // affected.
                    bais = new ByteArrayInputStream(baos.toByteArray());
                    Util.closeQuietly(baos);
                    cookieCache.put(domain, bais);
                } catch (Exception ignore) {
                } finally {
                    Util.closeQuietly(bais);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                if (cookieCache == null) {
                    return Collections.emptyList();
                }
                InputStream bais = cookieCache.get(url.host());
                if (bais == null) {
                    return Collections.emptyList();
                }
                ObjectInputStream objectInputStream = null;
                try {
                    objectInputStream = new ObjectInputStream(bais);
                    // The unchecked cast relies on saveFromResponse having written an ArrayList of
                    // SerializableCookie under this host.
                    ArrayList<SerializableCookie> serializableCookies = (ArrayList<SerializableCookie>) objectInputStream.readObject();
                    ArrayList<Cookie> cookies = new ArrayList<>(serializableCookies.size());
                    for (SerializableCookie cookie : serializableCookies) {
                        cookies.add(cookie.toCookie());
                    }
                    return cookies;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the object stream also closes the stream handed out by the cache.
                    Util.closeQuietly(objectInputStream);
                }
                return Collections.emptyList();
            }
        });
    }

    /**
     * Always installs a body logging interceptor, set to BODY when enabled and NONE otherwise, so
     * it sits in the chain either way. The logger is null when the builder never received one.
     */
    private void addBodyLogging(OkHttpClient.Builder clientBuilder, boolean add, HttpLogger logger) {
        BodyLoggingInterceptor loggingInterceptor = new BodyLoggingInterceptor(logger);
        loggingInterceptor.setLevel(add ? BodyLoggingInterceptor.Level.BODY : BodyLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(loggingInterceptor);
    }


    /**
     * The HostResolver serves as OkHttp's Dns; null keeps OkHttp's system resolver.
     */
    private void configureDns(OkHttpClient.Builder clientBuilder, Dns resolver) {
        if (resolver != null) {
            clientBuilder.dns(resolver);
        }
    }

    /**
     * Application interceptors run once per call, in list order. Network interceptors run around
     * each network exchange, redirects and retries included, and are skipped for responses served
     * from cache.
     */
    private void addInterceptors(OkHttpClient.Builder clientBuilder, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) {
        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null && networkInterceptors.size() > 0) {
            for (Interceptor networkInterceptor : networkInterceptors) {
                clientBuilder.addNetworkInterceptor(networkInterceptor);
            }
        }
    }

    /**
     * Returns the first X509TrustManager of the platform's default TrustManagerFactory. Because
     * the factory is initialised with a null KeyStore, it checks certificates against the system's
     * default trusted roots. Lookup failures, or finding no X509 manager, become an
     * IllegalStateException.
     */
    private X509TrustManager createTrustAllManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }

    /**
     * Creates an SSLContext for the "SSL" protocol name with no key managers, so no client
     * certificate is offered, and only the given trust manager, seeded by a fresh SecureRandom.
     */
    private SSLSocketFactory createSocketFactory(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * Collects settings for HttpClient. Unset fields keep the defaults here: logging off, no cache
     * directory, resolver, interceptors or proxy, and timeouts of 0, which the client raises to 10
     * seconds.
     */
    public static class Builder {
        private boolean bodyLogging = false;
        private boolean headerLogging = false;
        private File cacheDir = null;
        private HostResolver hostResolver = null;
        private int readTimeout;
        private int writeTimeout;
        private int connectTimeout;
        private List<Interceptor> interceptors;
        private List<Interceptor> networkInterceptors;
        private HttpLogger logger;
        private boolean trustAll;
        private Proxy proxy;
        private HostnameVerifier hostnameVerifier;
        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager trustManager;

        public Builder() {
        }

        /**
         * The interceptor lists are copied, so adding through this builder leaves the source
         * client's lists as they are.
         */
        public Builder(HttpClient client) {
            bodyLogging = client.bodyLogging;
            headerLogging = client.headerLogging;
            cacheDir = client.cacheDir;
            hostResolver = client.hostResolver;
            readTimeout = client.readTimeout;
            writeTimeout = client.writeTimeout;
            connectTimeout = client.connectTimeout;

            interceptors = client.interceptors == null ? null : new ArrayList<>(client.interceptors);
            networkInterceptors = client.networkInterceptors == null ? null : new ArrayList<>(client.networkInterceptors);

            logger = client.logger;
            trustAll = client.trustAll;
            proxy = client.proxy;

            hostnameVerifier = client.hostnameVerifier;
            sslSocketFactory = client.sslSocketFactory;
            trustManager = client.trustManager;
        }

        public Builder setBodyLogging(boolean enabled) {
            bodyLogging = enabled;
            return this;
        }

        /**
         * Values below 10, including zero or negatives, end up as 10 seconds in the client; the
         * same holds for the write and connect setters.
         */
        public Builder setReadTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        public Builder setWriteTimeout(int seconds) {
            writeTimeout = seconds;
            return this;
        }

        public Builder setConnectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        /**
         * The list is created on first use and each interceptor is appended, so adding one twice
         * makes it run twice. Null throws IllegalArgumentException.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            requireNonNull(interceptor);
            if (interceptors == null) {
                interceptors = new ArrayList<>();
            }
            interceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            requireNonNull(interceptor);
            if (networkInterceptors == null) {
                networkInterceptors = new ArrayList<>();
            }
            networkInterceptors.add(interceptor);
            return this;
        }

        /**
         * Wraps the listener in a new HttpLogger; a null listener leaves the current logger in
         * place, so a logger once set cannot be cleared here.
         */
        public Builder setLogger(LogListener logger) {
            if (logger != null) {
                this.logger = new HttpLogger(logger);
            }
            return this;
        }

        /**
         * Each call builds a new HttpClient, and with it a new OkHttpClient, from the current
         * settings.
         */
        public HttpClient build() {
            return new HttpClient(this);
        }

        /**
         * Throws IllegalArgumentException with no message, rather than NullPointerException.
         */
        private void requireNonNull(Object object) {
            if (object == null) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Building the returned builder gives a separate client and leaves this one unchanged.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

}
