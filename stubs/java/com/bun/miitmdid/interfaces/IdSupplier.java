// Stand-in for the MSA OAID SDK (see com.bun.miitmdid.core.MdidSdkHelper): the device's ids, if
// its id service supports them.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
