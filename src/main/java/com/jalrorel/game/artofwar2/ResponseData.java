package com.jalrorel.game.artofwar2;

/**
 * The raw data of a license server response (Policy.processServerResponse).
 */
public class ResponseData {
}
