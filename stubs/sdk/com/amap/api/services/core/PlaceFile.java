// Part of the AMap search SDK stand-in (no such class in the SDK): the small list of places that place search,
// and the location stand-in's address lookup, work from, read from the UTF-8 text file named by the system property
// "amap.places" (e.g. -Damap.places=/path/places.txt). One place per line, fields separated by '|':
//   title|province|city|district|address|lat|lon      e.g.  Sunny Park|Zhejiang|Hangzhou|Xihu|1 Lake Road|30.25|120.15
// Blank lines and lines starting with '#' are skipped.
package com.amap.api.services.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class PlaceFile {
	/** The places of the file, or null when "amap.places" is unset or the file cannot be read. */
	public static List<PoiItem> read() {
		String path = System.getProperty("amap.places");
		if (path == null)
			return null;
		List<PoiItem> places = new ArrayList<PoiItem>();
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\|");
				if (f.length < 7 || f[0].startsWith("#"))
					continue;
				places.add(new PoiItem(f[0].trim(), new LatLonPoint(Double.parseDouble(f[5].trim()),
						Double.parseDouble(f[6].trim())), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim()));
			}
		} catch (IOException | NumberFormatException e) {
			return null;
		}
		return places;
	}

	/** The place nearest to the point (plain degree distance), or null when there is none. */
	public static PoiItem nearest(double lat, double lon) {
		List<PoiItem> places = read();
		PoiItem best = null;
		double bestD = Double.MAX_VALUE;
		for (PoiItem p : places == null ? new ArrayList<PoiItem>() : places) {
			double dLat = p.getLatLonPoint().getLatitude() - lat, dLon = p.getLatLonPoint().getLongitude() - lon;
			if (dLat * dLat + dLon * dLon < bestD) {
				bestD = dLat * dLat + dLon * dLon;
				best = p;
			}
		}
		return best;
	}
}
