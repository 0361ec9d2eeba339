// Stand-in for the TGPA token SDK's Callback (the vendor SDK is not available here):
// receives each device id that TokenManager delivers.
package com.ihoc.mgpa.token;

public interface Callback {
    void getInfo(DeviceDataKey key, String value);
}
