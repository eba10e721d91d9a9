/*
 * Stand-in for the AppLovin MAX ad SDK, which no registry serves. No ad is ever served and
 * nothing goes to a network: every load reports a failure to its listener.
 */
package com.applovin.mediation;

public class MaxError {
}
