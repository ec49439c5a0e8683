// Stand-in for com.dalsalio.TrustDefender.TMXProfilingConnections.ConnectionFactory (device
// profiling SDK), not the real SDK.
package com.dalsalio.TrustDefender.TMXProfilingConnections;

public interface ConnectionFactory {
    ProfilingConnection createConnection();
}
