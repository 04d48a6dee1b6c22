/*
 * Stand-in for the mPaaS map model (outside code that can't be had): a POI query (keywords, city,
 * type codes joined by "|", a centre with its radius in metres, page size and 0-based page).
 */
package com.alipay.mobile.map.model;

/**
 * A plain holder: every field starts at its Java default (null, 0 or false), and each setter
 * stores its value without any check or conversion.
 */
public class SearchPoiRequest {
    private String keywords;
    private String city;
    private String types;
    private int pagesize;
    private int pagenum;
    private int radius;
    private LatLonPoint latlng;
    private float accuracy;
    private boolean byfoursquare;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public LatLonPoint getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLonPoint latlng) {
        this.latlng = latlng;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isByfoursquare() {
        return byfoursquare;
    }

    public void setByfoursquare(boolean byfoursquare) {
        this.byfoursquare = byfoursquare;
    }
}
