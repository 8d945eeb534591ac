/*
 * Stand-in for the AppLovin MAX ad SDK, which is not served here: it serves no ad.
 */
package com.applovin.mediation;

public interface MaxError {
}
