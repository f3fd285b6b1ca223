// Stand-in for the MSA OAID SDK (see com.bun.miitmdid.core.MdidSdkHelper): the listener that gets
// the device's id supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
