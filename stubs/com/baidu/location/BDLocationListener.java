// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which no registry
// serves: told each location fix a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String hotSpotMessage, int hotSpotState);
}
