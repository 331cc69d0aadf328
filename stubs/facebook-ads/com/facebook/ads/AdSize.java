/*
 * Stand-in for the Facebook Audience Network SDK (an ad service client) so that the app builds and
 * runs without it: no ad ever loads.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    RECTANGLE_HEIGHT_250
}
