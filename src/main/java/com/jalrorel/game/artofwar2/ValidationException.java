package com.jalrorel.game.artofwar2;

/**
 * Thrown when obfuscated data fails to decode (Obfuscator.unobfuscate).
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;
}
