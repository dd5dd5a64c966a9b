/*
 * Stand-in for the Baidu search SDK's MKRoute (the SDK is not served): one route of a route plan.
 * The stand-in search computes no routes, so it carries nothing.
 */
package com.baidu.mapapi.search;

public class MKRoute {
}
