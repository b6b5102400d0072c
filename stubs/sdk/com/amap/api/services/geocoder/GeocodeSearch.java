// Stand-in for the AMap search SDK's GeocodeSearch (address-to-place web service). The app only declares a field of
// this type and never creates or calls it, so no member is stood in for.
package com.amap.api.services.geocoder;

public class GeocodeSearch {
}
