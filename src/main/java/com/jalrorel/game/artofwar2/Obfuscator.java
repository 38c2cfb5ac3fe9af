package com.jalrorel.game.artofwar2;

public interface Obfuscator {
    /**
     * Reads the given string, and returns a new obfuscated string that keeps
     * the same information in an obfuscated form.
     *
     * @param original The data to be obfuscated
     * @return An obfuscated version of the original data
     */
    public String obfuscate(String original);

    /**
     * Reads the given string, and returns a new unobfuscated string that
     * represents the original information before it was obfuscated.
     *
     * @param obfuscated The obfuscated data
     * @return The original data
     */
    public String unobfuscate(String obfuscated) throws ValidationException;
}
