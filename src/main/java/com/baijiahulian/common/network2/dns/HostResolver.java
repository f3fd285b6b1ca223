package com.baijiahulian.common.network2.dns;

import okhttp3.Dns;

/**
 * A host-name resolver an HttpClient can be given in place of the system's.
 */
public interface HostResolver extends Dns {
}
