/*
 * Maps a device role to a product id string. The Prefs beta flag, read on every call, chooses
 * between the beta and regular families of ids.
 */
package com.garnelix.logiux.newjackcity.avs;

import com.garnelix.logiux.newjackcity.manager.Prefs;

public final class AlexaDeviceConstants {
    private static final String PRODUCT_ID_BROOKLYN = "UltimateEarsBrooklyn";
    /**
     * The default aliases the role-6 id, so role 6 and any unknown role give the same string;
     * DEFAULT_PRODUCT_ID_BETA likewise aliases the role-6 beta id.
     */
    private static final String DEFAULT_PRODUCT_ID = PRODUCT_ID_BROOKLYN;

    private static final String PRODUCT_ID_MANHATTAN = "UltimateEarsManhattan";
    private static final String PRODUCT_ID_BETA_BLAST = "UltimateEarsBlastBeta";
    private static final String PRODUCT_ID_BETA_MEGABLAST = "UltimateEarsMegablastBeta";
    private static final String DEFAULT_PRODUCT_ID_BETA = PRODUCT_ID_BETA_BLAST;

    private AlexaDeviceConstants() {
    }

    /**
     * Roles 5 and 6 get their own ids and every other role falls back to its family's default.
     * Example: role 6 with beta off gives PRODUCT_ID_BROOKLYN, and with beta on gives
     * PRODUCT_ID_BETA_BLAST. Role 3 gives DEFAULT_PRODUCT_ID or DEFAULT_PRODUCT_ID_BETA.
     */
    public static String getProductId(int deviceRole) {
        // Every switch branch assigns a value, so this initial value is never returned.
        String productId = "";
        if (Prefs.get().isAlexaBeta()) {
            switch (deviceRole) {
                case 5:
                    productId = PRODUCT_ID_BETA_MEGABLAST;
                    break;
                case 6:
                    productId = PRODUCT_ID_BETA_BLAST;
                    break;
                default:
                    productId = DEFAULT_PRODUCT_ID_BETA;
            }
        } else {
            switch (deviceRole) {
                case 5:
                    productId = PRODUCT_ID_MANHATTAN;
                    break;
                case 6:
                    productId = PRODUCT_ID_BROOKLYN;
                    break;
                default:
                    productId = DEFAULT_PRODUCT_ID;
            }
        }
        return productId;
    }
}
