// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves:
// one fix as the stand-in LocationClient reports it (time, type, coordinates, accuracy). Address,
// building and motion details are not known to the stand-in and read as empty.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * These codes differ from the Baidu SDK's, which uses 61 for a GPS fix and 161 for a network fix,
 * so compare getLocType() with the constants, never with literal numbers.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeServerError = 4;
    public static final int TypeNetWorkException = 5;
    public static final int TypeCriteriaException = 6;

    private final String time;
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(String time, int locType, double latitude, double longitude, float radius) {
        this.time = time;
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }

    public String getBuildingID() {
        return null;
    }

    public String getBuildingName() {
        return null;
    }

    public String getFloor() {
        return null;
    }

    public float getSpeed() {
        return 0;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public double getAltitude() {
        return 0;
    }

    public float getDirection() {
        return 0;
    }

    /** The network operator of a network fix; the stand-in reports GPS fixes, so none. */
    public String getOperators() {
        return null;
    }
}
