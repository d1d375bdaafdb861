package com.zalrevo.app.model;

import java.util.List;

public class LocationInfo {
    public StateInfo state;
    public CityInfo city;
    public CountryInfo country;
    public List<StateInfo> stateInfoList;
    public List<CityInfo> cityInfoList;
    public List<CountryInfo> countryInfoList;
    public CountryInfo countryInfo;
    public CityInfo cityInfo;
    public StateInfo stateInfo;
}
