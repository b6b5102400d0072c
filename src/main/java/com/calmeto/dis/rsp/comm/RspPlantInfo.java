/*
 * Describes one plant, with its power and energy figures held as strings, plus a nested address
 * and a nested profit block. Both nested objects are created along with the outer object, so they
 * are non-null unless they are reassigned. Their own fields start null, or 0 for timezone.
 */
package com.calmeto.dis.rsp.comm;

import java.util.Date;

public class RspPlantInfo
{
    public int uid;
    public int pid;
    public String name;
    public RspPlantInfoAddress address = new RspPlantInfoAddress();
    public Date install;
    public String picSmall;
    public String picBig;
    public String outputPower;
    public String energy;
    public String energyYearEstimate;
    public String nominalPower;
    public int status;
    public String designCompany;
    public Date gts;

    public RspPlantInfoProfit profit = new RspPlantInfoProfit();

    /**
     * Location fields: latitude and longitude are kept as strings and the timezone as an int.
     */
    public static class RspPlantInfoAddress
    {
        public int timezone;
        public String lat;
        public String lon;
        public String country;
        public String province;
        public String county;
        public String town;
        public String village;
        public String address;
        public String city;
    }

    public static class RspPlantInfoProfit
    {
        public String unitProfit;
        public String currency;
        public String currencyCountry;

        public String coal;
        public String co2;
        public String so2;
    }
}
