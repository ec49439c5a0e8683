// Stand-in for com.dalsalio.TrustDefender.TMXProfilingConnections.ProfilingConnection (device
// profiling SDK), not the real SDK.
package com.dalsalio.TrustDefender.TMXProfilingConnections;

import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface.TMXHttpResponseCode;

import java.io.IOException;
import java.util.Map;

public interface ProfilingConnection {

    String getServerName();

    TMXHttpResponseCode getResponseCode();

    void addHeaders(Map<String, String> headers);

    int sendGet(String url);

    int checkPinnedKey(String url, byte[] postData);

    String getCertificateAlias();

    String getResponseString() throws IOException;

    void release();
}
