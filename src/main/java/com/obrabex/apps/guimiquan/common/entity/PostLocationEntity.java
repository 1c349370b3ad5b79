/*
 * Serializable location of a post: a city code, an address, a latitude and a longitude, with empty
 * strings and zero coordinates from the no-arg constructor. The instance getDistatce measures the
 * distance from this location to a given point with the static haversine getDistatce. It turns the
 * result into a kilometre label truncated to one decimal, with fixed text under 1 km and an empty
 * string beyond 100 km.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostLocationEntity implements Serializable {

    
    private String cityCode;
    private String address;
    //纬度
    private double lat;
    //经度
    private double lng;
    
    /**
     * Thresholds in metres, compared against the kilometre result times 1000.
     */
    private static int minDistance = 1000;
    private static int maxDistance = 100000;
    
    public PostLocationEntity() {
        cityCode = "";
        address = "";
        lat = 0;
        lng = 0;
    }
    
    public PostLocationEntity(String cityCode, String address, double lat, double lng) {
        this.cityCode = cityCode;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }
    
    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Takes the given point as the second point in the static call. For example, 2.3456 km becomes
     * 2345 m, then 2.345, then (int)23.45 = 23, then 2.3, which gives "2.3公里". Below 1000 m it
     * gives the fixed within-1 km text, exactly 1000 m gives "1.0公里", and above 100000 m it gives
     * an empty string.
     */
    public String getDistatce(double topicLatitude, double topicLongitude) {
        int distance = (int)(getDistatce(lat, topicLatitude, lng, topicLongitude) * 1000);
        String distString = "";
        
       if (distance < minDistance) {
            distString = "1.0公里以内";
        } else if (distance > maxDistance) {
            distString = "";
        } else {
            double dis = distance / 1000.0;
            dis = (int)(dis * 10) / 10.0;
            distString = dis + "公里";
        }
        
        return distString;
    }

    //返回公里。1000代表1000公里
    public static double getDistatce(double lat1, double lat2, double lon1, double lon2) {
        // Mean Earth radius in kilometres, which sets the unit of the result; the angles are
        // converted from degrees to radians below.
        double radius = 6371;
        double dLat = (lat2 - lat1) * Math.PI / 180;
        double dLon = (lon2 - lon1) * Math.PI / 180; 
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                        Math.cos(Math.PI * lat1 / 180) * Math.cos(Math.PI * lat2 / 180) * 
                        Math.sin(dLon/2) * Math.sin(dLon/2); 
        // Central angle in radians; atan2 keeps it well defined for both nearby and far-apart
        // points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
        double d = radius * c;
        return d;
    }
}
