/*
 * Immutable holder of one Geolocation reading: the constructor copies its nine arguments into
 * final fields, and each getter returns its field unchanged, so an instance never changes after
 * construction. Through Geolocation it is Serializable, and its fields are only doubles, a long
 * and Strings, so an instance can be written out whole.
 */
package com.evrira.doyao.skeleton.location;

public class Location implements Geolocation {

    private final double latitude;
    private final double longitude;
    private final long timeMillis;
    private final String province;
    private final String city;
    private final String district;
    private final String streetAddress;
    private final String fullAddress;
    private final String description;

    /**
     * No checks are made: null strings and any double values are stored as given. Latitude comes
     * before longitude and both are double, so passing them swapped still compiles.
     */
    public Location(double latitude, double longitude, long timeMillis, String province, String city, String district,
                    String streetAddress, String fullAddress, String description) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeMillis = timeMillis;
        this.province = province;
        this.city = city;
        this.district = district;
        this.streetAddress = streetAddress;
        this.fullAddress = fullAddress;
        this.description = description;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getDistrict() {
        return district;
    }

    @Override
    public String getStreetAddress() {
        return streetAddress;
    }

    @Override
    public String getFullAddress() {
        return fullAddress;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
