// Stand-in for the TGPA token SDK's DeviceDataKey (the vendor SDK is not available here):
// the kinds of device id that TokenManager hands to its Callback.
package com.ihoc.mgpa.token;

public enum DeviceDataKey {
    OAID,
    XID
}
