/*
 * Stand-in for the Facebook Audience Network SDK (an ad service client) so that the app builds and
 * runs without it: no ad ever loads.
 */
package com.facebook.ads;

public interface Ad {
}
