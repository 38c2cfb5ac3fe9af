package com.jalrorel.game.artofwar2;

/**
 * Decides whether a user may use the application on this device.
 */
public interface DeviceLimiter {
	Policy.LicenseResponse isDeviceAllowed(String userId);
}
