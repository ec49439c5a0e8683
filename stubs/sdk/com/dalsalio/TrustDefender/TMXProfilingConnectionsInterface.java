// Stand-in for com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface (device profiling SDK),
// not the real SDK.
package com.dalsalio.TrustDefender;

public interface TMXProfilingConnectionsInterface {

    enum HttpMethod {
        GET, POST
    }

    interface TMXCallback {
        void onComplete(TMXHttpResponseCode responseCode, String response);
    }

    class TMXHttpResponseCode {
        private int httpResponseCode;

        public TMXHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }

        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        public void setHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }

        @Override
        public String toString() {
            return String.valueOf(httpResponseCode);
        }
    }
}
