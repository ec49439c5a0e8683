/*
 * Holds a nullable list of ids, which is serialized as the request body.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

data class MarkRichMessageAsReadBody(
        var ids: List<Long>?) : RequestBody()
