/*
 * Holds a latest version string alongside a URL.
 */
package com.almedor.zajel.models;

public class AppUpdate {
    public String latestVersion;
    public String url;
}
