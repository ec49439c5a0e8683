/*
 * Wraps a query's outcome in a CompletableFuture that is already complete when it is returned.
 * get() therefore never waits, and it rethrows a query failure wrapped in an ExecutionException.
 */
package com.dorrifen.sdk.data.local;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Runs a DAO query on the calling thread and hands its result (or its failure) back as a Future.
 */
final class DaoFutures {

    private DaoFutures() {
    }

    static <T> Future<T> run(Callable<T> query) {
        CompletableFuture<T> future = new CompletableFuture<>();
        try {
            future.complete(query.call());
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
        return future;
    }
}
