/*
 * Stand-in for the ad SDK's launcher base activity: the same plain Activity as ActivityRevSDK,
 * whose banner slot shows no ad.
 */
package com.revsdk.pub;

public class MainRevSDK extends ActivityRevSDK {
}
