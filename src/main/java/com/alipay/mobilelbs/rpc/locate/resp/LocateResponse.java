package com.alipay.mobilelbs.rpc.locate.resp;

/**
 * A locate answer: success with status code 200 carries the position, its accuracy in metres and
 * its city.
 */
public class LocateResponse {
    public boolean success;
    /**
     * statusCode and accuracy are boxed and may be null. Check success and a status code equal to
     * 200 before reading the position.
     */
    public Integer statusCode;
    public double latitude;
    public double longitude;
    public Double accuracy;
    public String city;
    public String cityCode;
    public String country;
}
