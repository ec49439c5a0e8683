package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

/**
 * Base of the request bodies. A body is sent as its Gson JSON, so only its fields reach the
 * server.
 */
abstract class RequestBody
