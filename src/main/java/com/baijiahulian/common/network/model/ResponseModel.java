/*
 * Marker type that bounds every model NetworkClient can deliver to callbacks.
 */
package com.baijiahulian.common.network.model;

public interface ResponseModel {}
