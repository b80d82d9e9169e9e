/*
 * Stand-in for the ad SDK's StartApp key interface.
 */
package com.revsdk.pub.settings.models;

public interface IStartApp {
    String developerID();

    String appID();
}
