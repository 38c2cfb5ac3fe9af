package com.jalrorel.game.artofwar2;

/**
 * A progress indicator of an Alert.
 */
public class Gauge {
}
