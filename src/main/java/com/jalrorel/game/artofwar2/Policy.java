package com.jalrorel.game.artofwar2;

/**
 * Provides application license policy.
 */
public interface Policy {
    
    /**
     * Enumeration of possible responses from the license server.
     */
    public enum LicenseResponse {
        /**
         * The application is licensed to the user.
         */
        LICENSED,

        /**
         * The application is not licensed to the user.
         */
        NOT_LICENSED,

        /**
         * The license check should be retried.
         */
        RETRY
    }
    
    /*
     * Provides the result to the policy.
     * 
     * @param response the result from validating the server response
     * @param rawData the raw server response data
     */
    void processServerResponse(LicenseResponse response, ResponseData rawData);
    
    /**
     * Check if current stored policy is allows access to the app.
     * @return true if the user is allowed access to the application.
     */
    boolean allowAccess();
}
