package com.miraria.mobiletool;

/**
 * Base of the app's CommonConfig, which holds the server URLs.
 */
public class CommonConfig {
}
