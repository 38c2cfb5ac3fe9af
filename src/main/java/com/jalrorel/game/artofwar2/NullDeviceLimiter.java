package com.jalrorel.game.artofwar2;

/**
 * DeviceLimiter that never refuses: every user id, null included, gets LICENSED.
 */
public class NullDeviceLimiter implements DeviceLimiter {
	
    /**
     * User is allowed to use the application always
     */
    @Override
    public Policy.LicenseResponse isDeviceAllowed(String userId) {
        return Policy.LicenseResponse.LICENSED;
    }
}
