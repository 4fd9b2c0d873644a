/*
 * Builds one OkHttpClient and one Retrofit instance for a base URL and hands out API proxies from
 * them. The constructor first prepares JVM-wide HTTPS system properties. It then creates a fixed
 * thread pool that backs the OkHttp dispatcher, applies timeouts and optional body logging, and
 * sets up TLS when the URL is https. Finally it adds the rate-limit interceptor and binds Retrofit
 * with a Jackson converter. shutdown stops the pool and closes idle connections, after which
 * asynchronous calls can no longer be dispatched on that pool.
 */
package com.tellenix.lm.tools.http;

import com.tellenix.lm.tools.exceptions.HttpSslException;
import com.tellenix.lm.tools.interceptors.RateExceededErrorInterceptor;
import com.tellenix.lm.tools.utils.StdObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.tls.HandshakeCertificates;

import org.apache.commons.text.StringSubstitutor;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.eclipse.jetty.util.security.Password;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

class RetrofitController {

    private final ExecutorService retrofitExecutor;
    private final OkHttpClient client;
    private final Retrofit retrofitInstance;
    /**
     * Read once at class load; -Dretrofit.logging=true turns on full body logging.
     */
    private static final boolean RETROFIT_LOGGING = Boolean.getBoolean("retrofit.logging");
    /**
     * Both timeouts come from system properties read at class load, defaulting to 120 s for
     * connect and 300 s for read.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = Long.getLong("CONNECT_TIMEOUT_SECONDS", 120);
    private static final long READ_TIMEOUT_SECONDS = Long.getLong("READ_TIMEOUT_SECONDS", 300);

    public RetrofitController(String baseUrl, String customTrustPath) {
        // Two threads, so at most two concurrent requests per host.
        this(2, baseUrl, customTrustPath);
    }

    /**
     * Must run before the default trust manager is initialized in the constructor, because that
     * reads the trust-store properties rewritten here. For example, a path such as
     * ${user.home}/ts.jks becomes the path under the home directory.
     */
    private static void prepareHttpsProperties() {
        // De-obfuscate https properties
        deobfuscate("javax.net.ssl.trustStorePassword");
        String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
        if (trustStorePath != null) {
            System.setProperty("javax.net.ssl.trustStore", StringSubstitutor.replaceSystemProperties(trustStorePath));
        }
    }

    /**
     * Trusts only the first certificate read from the file, not the platform's CAs; an unreadable
     * file or malformed PEM becomes HttpSslException.
     */
    private static HandshakeCertificates createCustomTrustCertificate(String pemPath) {
        // Custom PEM trust
        try (InputStream is = Files.newInputStream(new File(pemPath).toPath())) {
            CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cFactory.generateCertificate(is);
            return new HandshakeCertificates.Builder().addTrustedCertificate(cert).build();
        } catch (CertificateException | IOException e) {
            throw new HttpSslException("Failed to parse custom trust PEM file", e);
        }
    }

    public RetrofitController(int nThreads, String baseUrl, String customTrustPath) {
        // Sets a JVM-wide property for Jetty logging before Jetty's Password class is used.
        System.setProperty("org.eclipse.jetty.util.log.announce", "false");

        prepareHttpsProperties();

        // The same pool serves as the dispatcher's executor and is what shutdown stops.
        this.retrofitExecutor = Executors.newFixedThreadPool(nThreads);
        Dispatcher dispatcher = createDispatcher(retrofitExecutor, nThreads);
        final OkHttpClient.Builder builder =
            new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        if (RETROFIT_LOGGING) {
            builder.addInterceptor(createLoggingInterceptor());
        }

        // The prefix test is case-sensitive, and a null baseUrl throws NullPointerException; plain
        // http URLs get no TLS setup at all.
        if (baseUrl.startsWith("https")) {
            if (customTrustPath != null) {
                HandshakeCertificates certificates = createCustomTrustCertificate(customTrustPath);
                builder.sslSocketFactory(certificates.sslSocketFactory(), certificates.trustManager());
            } else {
                // Without a custom PEM, a TLSv1.2 context with default key and trust material is
                // paired with the JVM's default trust manager, taken as the first one the factory
                // returns.
                SSLContext sslContext = createSslContext();
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                TrustManagerFactory tmf;
                try {
                    tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init((KeyStore) null);
                } catch (NoSuchAlgorithmException | KeyStoreException e) {
                    throw new HttpSslException("Failed to create HTTPS trust manager", e);
                }

                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) tmf.getTrustManagers()[0]);
            }

            // Restricts connections to OkHttp's modern TLS versions and cipher suites and checks
            // the server host name with Apache's DefaultHostnameVerifier.
            builder
                .connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS))
                .hostnameVerifier(new DefaultHostnameVerifier());
        }

        // Added last, so when logging is on it runs inside the logging interceptor.
        client = builder.addInterceptor(new RateExceededErrorInterceptor()).build();

        retrofitInstance = createRetrofit(client, baseUrl);
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    /**
     * Caps concurrent requests per host at the pool size.
     */
    private static Dispatcher createDispatcher(ExecutorService pool, int nThreads) {
        Dispatcher dispatcher = new Dispatcher(pool);
        dispatcher.setMaxRequestsPerHost(nThreads);
        return dispatcher;
    }

    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash by throwing
     * IllegalArgumentException.
     */
    private static Retrofit createRetrofit(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create(StdObjectMapper.create()))
            .build();
    }

    /**
     * Does not wait for running calls; idle pooled connections are closed at once.
     */
    public void shutdown() {
        this.retrofitExecutor.shutdown();
        this.client.connectionPool().evictAll();
    }

    public Retrofit retrofit() {
        return retrofitInstance;
    }

    public <T> T createAPI(Class<T> klass) {
        return retrofitInstance.create(klass);
    }

    private static SSLContext createSslContext() {
        try {
            // Create SSLContext for TLS v1.2
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            return sslContext;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new HttpSslException("Failed to create SSL context", e);
        }
    }

    /**
     * Null or empty values are left alone; otherwise the property is replaced by the string
     * Jetty's Password gives for it.
     */
    private static void deobfuscate(String propKey) {
        String pw = System.getProperty(propKey);

        if (pw == null || pw.isEmpty()) {
            return;
        }

        pw = new Password(pw).toString();
        System.setProperty(propKey, pw);
    }
}
