/*
 * Looks up the user's country and region from the network and caches the result in a single shared
 * instance. getLocationByIp wraps the work in a deferred Observable, and getLocation returns the
 * cached value whenever it has a non-empty country. Otherwise it downloads an XML manifest, picks
 * the geo service URL from it by XPath, calls that URL and reads "country" and "region" from the
 * JSON reply. Any exception along that chain becomes a Location with empty strings, which
 * isLocationValid rejects, so the next call tries the network again. initLocation runs the lookup
 * on background schedulers and stores whatever comes back in cachedLocation.
 */
package com.garnelix.logiux.newjackcity.utils;

import android.text.TextUtils;

import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import rx.Observable;

/**
 * GeoIP fetcher.
 * Get user IP location
 */
public class GeoIPFetcher {

    private static final String SERVICE_LOCATOR_URL = "https://files.vendor.example/audio/mobileApps/resources/UEServiceLocator.xml";

    private static OkHttpClient client = new OkHttpClient();

    private static volatile GeoIPFetcher instance = null;
    private Location cachedLocation;

    private GeoIPFetcher() {

    }

    /**
     * Get instance of GeoIP fetcher.
     *
     * @return GeoIPFetcher.
     */
    public static GeoIPFetcher getInstance() {
        // Double-checked locking: the volatile field lets the second null check under the lock see
        // an instance that another thread has just published, so only one instance is created.
        if (instance == null) {
            synchronized (GeoIPFetcher.class) {
                if (instance == null) {
                    instance = new GeoIPFetcher();
                }
            }
        }
        return instance;
    }


    public static class Location {
        public String country;
        public String region;

        public Location(String country, String region) {
            super();
            this.country = country;
            this.region = region;
        }
    }

    /**
     * The error callback is empty. Because getLocationByIp already turns failures into an empty
     * Location, that empty value is what gets stored on failure, and it does not count as a valid
     * cache hit later.
     */
    public void initLocation() {
        getLocationByIp().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(location -> {
            cachedLocation = location;
        }, error -> {
        });
    }

    /**
     * Get Location by IP.
     *
     * @return Observable of Location.
     */
    public Observable<Location> getLocationByIp() {
        // defer postpones the blocking network calls until subscription, so they run on whatever
        // schedulers the subscriber applies rather than on the thread that called getLocationByIp.
        return Observable.defer(() -> {
            try {
                return Observable.just(getLocation());
            } catch (Exception ex) {
                return Observable.just(new Location("", ""));
            }
        });
    }

    private boolean isLocationValid(Location location) {
        return location != null && (!TextUtils.isEmpty(location.country));
    }

    private Location getLocation() throws IOException, XPathExpressionException, JSONException {
        if (isLocationValid(cachedLocation)) {
            return cachedLocation;
        }
        // fetch service locator
        String xmlStr = fetchServiceLocatorManifest();
        String xUrl = getGeoServiceURL(xmlStr);

        // query service to retrive geo info
        Request request = new Request.Builder().url(xUrl).build();
        // try-with-resources closes the response after the body is read. getString throws
        // JSONException if either key is missing, and the caller maps that exception to the empty
        // Location.
        try (Response response = client.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            return new Location(json.getString("country"), json.getString("region"));
        }
    }

    private String fetchServiceLocatorManifest() throws IOException {
        Request request = new Request.Builder().url(SERVICE_LOCATOR_URL).build();

        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Only the first matching node is used. If the manifest has no entry for that service, item(0)
     * is null and the resulting exception is also turned into the empty Location upstream.
     */
    private String getGeoServiceURL(String manifest) throws XPathExpressionException {
        // create the XPath
        XPath xPath = XPathFactory.newInstance().newXPath();

        // read & return file as node set
        NodeList nodes = (NodeList) xPath.evaluate("/UEServiceLocator/services/service[name='geoChecker']/location",
                new InputSource(new StringReader(manifest)), XPathConstants.NODESET);
        return nodes.item(0).getTextContent();
    }
}
