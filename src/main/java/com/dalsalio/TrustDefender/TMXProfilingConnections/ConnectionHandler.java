package com.dalsalio.TrustDefender.TMXProfilingConnections;

import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface;
import com.dalsalio.TrustDefender.internal.HashProvider;
import com.dalsalio.TrustDefender.internal.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Abstract connection handler with common logic for processing server connections.
 */
public abstract class ConnectionHandler {
    // state used by the guard checks spread through this class
    public static int guardSeedA = 53;
    public static int guardSeedB = 1;
    public static int guardSeedC = 2;

    public static int guardState;

    public static final int HASH_BLOCK_SIZE = 64;

    @Nullable
    private byte[][] pins;
    @Nullable
    private byte[][] backupPins;

    @Nonnull
    public Map<String, String> headers = new HashMap<String, String>();
    public final TMXProfilingConnectionsInterface.TMXHttpResponseCode responseCode = new TMXProfilingConnectionsInterface.TMXHttpResponseCode(-2);

    public ProfilingConnection connection;

    public ConnectionHandler(ProfilingConnection connection, @Nullable byte[][] pins, @Nullable byte[][] backupPins) {
        this.connection = connection;
        this.pins = pins;
        this.backupPins = backupPins;
    }

    public static int getSeedEleven() {
        return 11;
    }

    private static boolean containsPin(byte[][] pins, byte[] hashToTest) {
        if (hashToTest != null) {
            if ((guardSeedB + guardSeedA) * guardSeedA % guardSeedC != guardState) {
                guardSeedA = getSeedEleven();
                guardState = 68;
            }
            if (pins != null && pins.length != 0) {
                for (int i = 0; i < pins.length; ++i) {
                    if (Arrays.equals(hashToTest, pins[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int getSeedOne() {
        return 1;
    }

    public static boolean hasCause(Throwable t, Class<?> c) {
        do {
            t = t.getCause();
            if ((guardSeedB + guardSeedA) * guardSeedA % guardSeedC != guardState) {
                guardSeedA = 0;
                guardState = 41;
            }
            if (t == null) {
                return false;
            }
        } while (!c.isInstance(t));
        return true;
    }

    public static int getSeedTwo() {
        return 2;
    }

    public void addHeaders(@Nonnull Map<String, String> headers) {
        if ((guardSeedA + getSeedOne()) * guardSeedA % guardSeedC != guardState) {
            guardSeedA = 65;
            guardState = 57;
        }
        this.headers.putAll(headers);
    }

    public TMXProfilingConnectionsInterface.TMXHttpResponseCode getResponseCode() {
        if ((guardSeedB + guardSeedA) * guardSeedA % guardSeedC != guardState) {
            guardSeedA = 13;
            guardState = getSeedEleven();
        }
        return responseCode;
    }

    public abstract int checkPinnedKey(String servername, byte[] publickey);

    @Nonnull
    public int checkCertificate(@Nonnull Certificate certificate, String orgId) {
        try {
            final byte[] keyHash;
            try {
                keyHash = HashUtils.hash(certificate.getEncoded());
            } catch (CertificateEncodingException e) {
                if (guardSeedA * (guardSeedB + guardSeedA) % guardSeedC != 0) {
                    guardSeedA = 95;
                    guardState = getSeedEleven();
                }
                Method decoder = HashProvider.class.getMethod(StringDecoder.decode("", 'F', '\u00da', '\u0003'),
                        String.class, char.class, char.class);
                String message;
                try {
                    message = (String) decoder.invoke(null, "", 'E', '\u0005');
                } catch (InvocationTargetException invocationException) {
                    throw invocationException.getCause();
                }
                Logger.e(orgId, message, e.toString());
                return -8;
            }

            Method decoder = HashProvider.class.getMethod(StringDecoder.decode("", '2', '\u00cf', '\u0001'),
                    String.class, char.class, char.class);
            String message;
            try {
                message = (String) decoder.invoke(null, "", '\u0015', '\u0002');
            } catch (InvocationTargetException invocationException) {
                throw invocationException.getCause();
            }
            Logger.Debug.d(orgId, message + keyHash);

            if (keyHash != null && containsPin(pins, keyHash)) {
                return HttpURLConnection.HTTP_OK;
            }

            Method errorDecoder = HashProvider.class.getMethod(StringDecoder.decode("", '#', '\u00c3', '\u0001'),
                    String.class, char.class, char.class);
            String errorMessage;
            try {
                errorMessage = (String) errorDecoder.invoke(null, "", 'J', '\0');
            } catch (InvocationTargetException invocationException) {
                throw invocationException.getCause();
            }
            Logger.e(orgId, errorMessage + HashUtils.toHexString(keyHash));

            return -6;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Nonnull
    public int checkPublicKey(@Nonnull Certificate certificate, String orgId) {
        try {
            final byte[] keyHash = HashUtils.hash(certificate.getPublicKey().getEncoded());

            Method decoder = HashProvider.class.getMethod(StringDecoder.decodeShort("", '\u0006', '\u0001'),
                    String.class, char.class, char.class);
            String message;
            try {
                message = (String) decoder.invoke(null, "", '\u009b', '\u0001');
            } catch (InvocationTargetException invocationException) {
                throw invocationException.getCause();
            }
            Logger.Debug.d(orgId, message + keyHash);

            if (keyHash != null && containsPin(backupPins, keyHash)) {
                return HttpURLConnection.HTTP_OK;
            }

            if ((guardSeedB + guardSeedA) * guardSeedA % guardSeedC != guardState) {
                guardSeedA = 77;
                guardState = 82;
            }
            Method errorDecoder = HashProvider.class.getMethod(StringDecoder.decode("", 'H', '\u00b6', '\u0002'),
                    String.class, char.class, char.class, char.class);
            String errorMessage;
            try {
                errorMessage = (String) errorDecoder.invoke(null, "", 'z', '\u00dc', '\u0003');
            } catch (InvocationTargetException invocationException) {
                throw invocationException.getCause();
            }
            Logger.e(orgId, errorMessage + HashUtils.toHexString(keyHash));

            return -6;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    public abstract InputStream openInputStream() throws IOException;

    public void mapExceptionToResponseCode(Exception e) {
        if (e.getCause() instanceof CertificateException) {
            if (hasCause(e.getCause(), CertificateNotYetValidException.class)) {
                responseCode.setHttpResponseCode(-10);
            } else if (hasCause(e.getCause(), CertificateExpiredException.class)) {
                responseCode.setHttpResponseCode(-9);
            } else if (hasCause(e.getCause(), CertificateEncodingException.class)) {
                responseCode.setHttpResponseCode(-8);
                if (guardSeedA * (guardSeedB + guardSeedA) % guardSeedC != 0) {
                    guardSeedA = getSeedEleven();
                    guardState = 46;
                }
            } else {
                responseCode.setHttpResponseCode(-7);
            }
        } else if (e.getCause() instanceof CertPathBuilderException) {
            responseCode.setHttpResponseCode(-12);
        } else if (e.getCause() instanceof CertPathValidatorException) {
            responseCode.setHttpResponseCode(-13);
        } else if (e.getCause() instanceof CertStoreException) {
            responseCode.setHttpResponseCode(-14);
        } else if (e.getCause() instanceof CRLException) {
            responseCode.setHttpResponseCode(-15);
        } else if (e instanceof SSLPeerUnverifiedException) {
            responseCode.setHttpResponseCode(-5);
        } else if (e instanceof UnknownHostException) {
            responseCode.setHttpResponseCode(-3);
        } else if (e instanceof SocketTimeoutException) {
            responseCode.setHttpResponseCode(-4);
        } else if (responseCode.getHttpResponseCode() == -2) {
            responseCode.setHttpResponseCode(-1);
        }
    }

    /**
     * Prepare the connection for use.
     */
    public abstract void prepareConnection();

    @Nullable
    public abstract String getServerName();

    /**
     * Verifies the given host name.
     *
     * @param serverName the hostname that the connection was requested from
     */
    public abstract int verifyHostname(String serverName);

    /**
     * Checks the first certificate of the chain against the configured pins.
     *
     * @param secure
     * @param certificateChain
     * @param orgId id passed to the log calls
     * @return 200 if the certificate is pinned, otherwise an error code
     */
    @Nonnull
    public int verifyChain(boolean secure, @Nullable List<Certificate> certificateChain, String orgId) {
        try {
            // no pins configured, nothing to verify
            if (pins == null && backupPins == null) {
                return HttpURLConnection.HTTP_OK;
            }
            if (!secure) {
                Method decoder = HashProvider.class.getMethod(StringDecoder.decode("", 'z', '\u00dc', '\u0003'),
                        String.class, char.class, char.class);
                String message;
                try {
                    message = (String) decoder.invoke(null, "", '\u00f6', '\u0002');
                } catch (InvocationTargetException invocationException) {
                    throw invocationException.getCause();
                }
                Logger.e(orgId, message);
                return -6;
            }
            if (certificateChain == null || certificateChain.size() == 0) {
                Method decoder = HashProvider.class.getMethod(StringDecoder.decodeShort("", 'c', '\u0001'),
                        String.class, char.class, char.class);
                String message;
                try {
                    message = (String) decoder.invoke(null, "", '\u00e6', '\u0003');
                } catch (InvocationTargetException invocationException) {
                    throw invocationException.getCause();
                }
                Logger.e(orgId, message);
                return -6;
            }

            int rc;

            if (guardSeedA * (guardSeedB + guardSeedA) % getSeedTwo() != 0) {
                guardSeedA = getSeedEleven();
                guardState = getSeedEleven();
            }

            // only the first certificate of the chain is checked
            final Certificate cert = certificateChain.get(0);

            if (backupPins != null) {
                rc = checkPublicKey(cert, orgId);
            } else {
                rc = -6;
            }

            if (rc != HttpURLConnection.HTTP_OK && pins != null) {
                rc = checkCertificate(cert, orgId);
            }

            return rc;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    public abstract String getCertificateAlias();

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
