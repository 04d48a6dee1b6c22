/*
 * Copies the eight address fields out of a ReGeocodeResult when it is built and keeps them as
 * final strings, so a stored model does not change when the source result later does.
 * initReGeoResultFromReGeocodeModel builds a new result from those fields on every call, so
 * callers never share one result object.
 */
package com.alipay.mobilelbs.biz.model;

import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

import java.io.Serializable;

/**
 * A serializable copy of a reverse-geocode result, as the reverse-geocode cache keeps and stores
 * it. Each lookup turns it back into a fresh result.
 */
public class ReGeocodeModel implements Serializable {
    /**
     * Fixed at 1, so stored models stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private final String country;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String district;
    private final String adCode;
    private final String street;
    private final String formatAddress;

    public ReGeocodeModel(ReGeocodeResult result) {
        this.country = result.getCountry();
        this.province = result.getProvince();
        this.city = result.getCity();
        this.cityCode = result.getCityCode();
        this.district = result.getDistrict();
        this.adCode = result.getAdCode();
        this.street = result.getStreet();
        this.formatAddress = result.getFormatAddress();
    }

    public ReGeocodeResult initReGeoResultFromReGeocodeModel() {
        ReGeocodeResult result = new ReGeocodeResult();
        result.setCountry(country);
        result.setProvince(province);
        result.setCity(city);
        result.setCityCode(cityCode);
        result.setDistrict(district);
        result.setAdCode(adCode);
        result.setStreet(street);
        result.setFormatAddress(formatAddress);
        return result;
    }

    @Override
    public ReGeocodeModel clone() {
        return new ReGeocodeModel(initReGeoResultFromReGeocodeModel());
    }
}
