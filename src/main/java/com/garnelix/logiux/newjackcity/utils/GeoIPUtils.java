/*
 * Finds the user's country in two blocking HTTP steps. First it downloads an XML service locator
 * manifest and reads the location of the `geoChecker` service from it. Then it requests that
 * location and reads the `country` field from the JSON reply. `getCountryByIp` wraps the whole
 * chain in an observable that upper-cases the result and turns any exception into an error.
 */
package com.garnelix.logiux.newjackcity.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import rx.Observable;

/**
 * Utility class that looks up the geo service in the service locator manifest and asks it
 * for the current user's country.
 */
public class GeoIPUtils {
    private static final String SERVICE_LOCATOR_URL =
            "https://files.vendor.example/audio/mobileApps/resources/UEServiceLocator.xml";
    /**
     * One shared client, so both requests reuse its connection pool.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * Calls the Web API using OkHttp to get the current user's country.
     * Any failure is delivered as an error of the returned observable.
     */
    public static Observable<String> getCountryByIp() {
        // `defer` delays the network calls until subscription and repeats them for each
        // subscriber, on the subscribing thread.
        return Observable.defer(() -> {
            try {
                // `Locale.ROOT` keeps the case mapping independent of the device locale, so "tr"
                // becomes "TR" everywhere.
                return Observable.just(getCountry().toUpperCase(Locale.ROOT));
            } catch (Exception ex) {
                return Observable.error(ex);
            }
        });
    }

    private static String getCountry() throws IOException, XPathExpressionException, JSONException,
            ParserConfigurationException, SAXException {
        String geoServiceURL = getGeoServiceURL(fetchServiceLocatorManifest());
        Request request = new Request.Builder().url(geoServiceURL).build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read once; `getString` throws `JSONException` when the reply has no
            // `country` key.
            return new JSONObject(response.body().string()).getString("country");
        }
    }

    private static String fetchServiceLocatorManifest() throws IOException {
        Request request = new Request.Builder().url(SERVICE_LOCATOR_URL).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static String getGeoServiceURL(String serviceUrlXml)
            throws XPathExpressionException, ParserConfigurationException, SAXException, IOException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Picks the `location` text of the first `service` element whose `name` child is
        // `geoChecker`.
        String expression = "/UEServiceLocator/services/service[name='geoChecker']/location";
        InputSource manifest = new InputSource(new StringReader(serviceUrlXml));
        // The manifest comes from the network, so external entities are never resolved
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Any external entity reference is answered from an in-memory reader instead of being
        // fetched.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = builder.parse(manifest);
        NodeList nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
        // With no matching entry, `item(0)` is null and the resulting `NullPointerException`
        // reaches `getCountryByIp` as an error.
        return nodes.item(0).getTextContent();
    }
}
