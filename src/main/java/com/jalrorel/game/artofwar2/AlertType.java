package com.jalrorel.game.artofwar2;

/**
 * The kind of an Alert.
 */
public class AlertType {
}
