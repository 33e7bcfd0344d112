package com.garnelix.ue.avs.config;

import android.content.Context;

import com.garnelix.ue.avs.tools.DeviceConfigPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The configuration for the AVS service.  See JavaDoc of the public constructor and methods for
 * more information.
 */
public class DeviceConfig {

	private final String productId;
	private final String dsn;
	private URL avsHost;
	public static final String PRODUCT_ID = "productId";
	public static final String DSN = "dsn";
	public static final String AVS_HOST = "avsHost";
	public static final String PROVISIONING_METHOD = "provisioningMethod";
	public static final String COMPANION_APP = "companionApp";
	public static final String COMPANION_SERVICE = "companionService";
	private static final String DEFAULT_HOST = "https://avs-alexa-na.amazon.com";

	private Context context;

	/**
	 * toString gives the config key string, and fromString maps it back.
	 */
	public enum ProvisioningMethod {
		/* "companionApp" */
		COMPANION_APP(DeviceConfig.COMPANION_APP),
		/* "companionService" */
		COMPANION_SERVICE(DeviceConfig.COMPANION_SERVICE);

		private String name;

		ProvisioningMethod(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		/**
		 * Matching is case-sensitive. Null or any other text throws IllegalArgumentException.
		 */
		public static ProvisioningMethod fromString(String text) {
			if (COMPANION_APP.toString().equals(text))
				return COMPANION_APP;
			if (COMPANION_SERVICE.toString().equals(text))
				return COMPANION_SERVICE;
			throw new IllegalArgumentException("Invalid provisioning method");
		}
	};

	private Locale locale;

	/**
	 * Returns an instance of {@link com.garnelix.ue.avs.config.DeviceConfig}, using the stored AVS
	 * host or the default one.
	 *
	 * @throws MalformedConfigException this exception is thrown when one of the given values is not
	 * correct (ex: productId blank, dsn blank etc). The exception message is suggesting the property
	 * that is not correct
	 */
	public DeviceConfig(Context context, String productId, String dsn,
			Locale locale) {
		this(context, productId, dsn, DeviceConfigPreferences.getAvsHost(context, DEFAULT_HOST), locale);
	}

	private DeviceConfig(Context context, String productId, String dsn, String avsHost,
			Locale locale) {
		// Both checks run before any field is set. Blank means null, empty or whitespace only.
		if (StringUtils.isBlank(productId)) {
			throw new MalformedConfigException(
					"productId is blank in your config file.");
		}

		if (StringUtils.isBlank(dsn)) {
			throw new MalformedConfigException(
					"dsn is blank in your config file.");
		}

		this.context = context;
		this.productId = productId;
		this.dsn = dsn;
		this.locale = locale;
		// A blank host falls back to DEFAULT_HOST, so only a non-blank malformed value throws.
		String host = StringUtils.isBlank(avsHost) ? DEFAULT_HOST : avsHost;

		try {
			this.avsHost = new URL(host);
        } catch (MalformedURLException e) {
            throw new MalformedConfigException("avsHost is malformed in your config file.", e);
        }
	}

	public URL getAvsHost() {
		return avsHost;
	}

	/**
	 * The preference is written only after the URL parses, so a malformed host is neither applied
	 * nor stored. Unlike the constructor, blank input is not replaced by the default, and new URL
	 * throws for it.
	 */
	public void setAvsHost(String avsHost) {
		try {
			this.avsHost = new URL(avsHost);
			DeviceConfigPreferences.setAvsHost(context, avsHost);
		} catch (MalformedURLException e) {
			throw new MalformedConfigException(
					"avsHost is malformed in your config file.", e);
		}
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getProductId() {
		return productId;
	}

	public String getDsn() {
		return dsn;
	}

	/**
	 * Exception thrown when a configuration value is not correct (ex: a property
	 * is missing or a property is not correct).
	 */
	public static class MalformedConfigException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public MalformedConfigException(String message, Throwable cause) {
			super(message, cause);
		}

		public MalformedConfigException(String message) {
			super(message);
		}
	}
}
