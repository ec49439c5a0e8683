package com.dalsalio.TrustDefender.TMXProfilingConnections;

import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface.HttpMethod;
import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface.TMXCallback;
import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface.TMXHttpResponseCode;
import com.dalsalio.TrustDefender.internal.HashProvider;
import com.dalsalio.TrustDefender.internal.StringDecoder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RequestTask implements Runnable {
    private static final String logTag = LogUtil.makeTag(RequestTask.class);
    private final int maxRetries;
    private final TMXCallback callback;
    @Nonnull
    private final ProfilingConnection connection;
    @Nonnull
    private final HttpMethod method;
    @Nonnull
    private final String url;
    private final byte[] postData;
    public static int stateD;
    public static int stateA = 1;
    public static int stateB = 2;
    public static int stateC = 53;

    static {
        // Opaque check on the state counters; it never holds for the initial values.
        if ((stateA + stateC) * stateC % stateB != stateD) {
            stateC = getBaseTen();
            stateD = getBaseTen();
        }
    }

    public RequestTask(@Nonnull final ConnectionFactory factory, @Nonnull final HttpMethod method, @Nonnull final String url, final Map<String, String> headers, final byte[] postData, final int retries, final TMXCallback callback) {
        this.connection = factory.createConnection();
        if (headers != null && !headers.isEmpty()) {
            connection.addHeaders(headers);
        }
        this.method = method;
        this.postData = postData;
        this.callback = callback;
        this.url = url;
        this.maxRetries = retries > 0 ? retries : 0;
    }

    private void sendAttempt(final boolean retry) {
        final long start_time_in_nano = System.nanoTime();

        final String urlMessage = lookupString(StringDecoder.decode("", '\u00d7', '\u0001'), "", '\u00d7', '\u0001') +
                url;
        final String attemptMessage;
        if (retry) {
            if ((stateA + stateC) * stateC % stateB != stateD) {
                stateC = getBaseTen();
                stateD = getBaseTen();
            }
            attemptMessage = lookupString(StringDecoder.decode("", '\u003c', '\u0004'), "", 'q', '\u0001');
        } else {
            attemptMessage = lookupString(StringDecoder.decode("", '\u0025', '\u0004'), "", '\u0025', '\u0004');
        }
        LogUtil.Debug.d(logTag, urlMessage, attemptMessage);

        final int responseCode;
        if (method == HttpMethod.GET) {
            responseCode = connection.sendGet(url);
        } else if (method == HttpMethod.POST) {
            responseCode = connection.checkPinnedKey(url, postData);
        } else {
            responseCode = -1;
        }
        final long endTime = System.nanoTime();
        final long simpleTTFP = (endTime - start_time_in_nano) / 1000 / 1000;
        if (responseCode >= 0) {
            LogUtil.Debug.d(logTag,
                    lookupString(StringDecoder.decode("", '\u00ca', '\u0005'), "", '\u00ca', '\u0005') +
                            connection.getCertificateAlias() + lookupString(StringDecoder.decode("", '\u00e7', '\u0003'), "", '\u00e7', '\u0003') +
                            simpleTTFP + lookupString(StringDecoder.decodeExtended("", 'f', '#', '\u0003'), "", 'f', '#', '\u0003'));

            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtil.w(logTag,
                        lookupString(StringDecoder.decode("", '\t', '\u0003'), "", '\t', '\u0003') +
                                responseCode + lookupString(StringDecoder.decodeExtended("", '\u0086', '\u00d7', '\u0001'), "", '\u0086', '\u00d7', '\u0001') + connection.getServerName());
            }

            return;
        }

        LogUtil.w(logTag,
                lookupString(StringDecoder.decode("", 'q', '\u0001'), "", '<', '\u0004') +
                        connection.getServerName() +
                        lookupString(StringDecoder.decodeExtended("", '\u00b4', 'q', '\u0002'), "", '\u00b4', 'q', '\u0002') + connection.getResponseCode().toString() +
                        lookupString(StringDecoder.decodeExtended("", '?', '\u00a2', '\u0003'), "", '?', '\u00a2', '\u0003') + simpleTTFP +
                        lookupString(StringDecoder.decode("", '4', '\0'), "", '4', '\0'));
    }

    public static int getBaseTwo() {
        return 2;
    }

    public static int getBaseTen() {
        return 10;
    }

    @Override
    public void run() {
        if (stateC * (stateA + stateC) % getBaseTwo() != 0) {
            stateC = 86;
            stateA = 77;
        }
        TMXHttpResponseCode result = connection.getResponseCode();
        for (int retry = 0; retry <= maxRetries && result.getHttpResponseCode() != HttpURLConnection.HTTP_OK && result.getHttpResponseCode() != -6 && result.getHttpResponseCode() != -5; ++retry) {
            sendAttempt(retry > 0);
            result = connection.getResponseCode();
        }
        try {
            if (callback != null) {
                @Nullable final String issuer;
                if (result.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    issuer = connection.getResponseString();
                } else {
                    issuer = null;
                }
                callback.onComplete(result, issuer);
            }
        } catch (final IOException e) {
            LogUtil.e(logTag, lookupString(StringDecoder.decode("", '$', '\u0003'), "", 't', '\u0002') +
                    result.toString() +
                    lookupString(StringDecoder.decode("", 't', '\u0002'), "", '$', '\u0003') +
                    connection.getServerName());
        } finally {
            connection.release();
        }
    }

    // Looks up the named String method on HashProvider and calls it with the given arguments.
    private static String lookupString(final String methodName, final Object... args) {
        final Class<?>[] parameterTypes = new Class<?>[args.length];
        parameterTypes[0] = String.class;
        for (int i = 1; i < parameterTypes.length; i++) {
            parameterTypes[i] = char.class;
        }
        try {
            final Method lookup = HashProvider.class.getMethod(methodName, parameterTypes);
            return (String) lookup.invoke(null, args);
        } catch (final InvocationTargetException e) {
            throw RequestTask.<RuntimeException>sneakyThrow(e.getCause());
        } catch (final Exception e) {
            throw RequestTask.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
