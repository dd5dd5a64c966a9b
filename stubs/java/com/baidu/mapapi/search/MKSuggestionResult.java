/*
 * Stand-in for the Baidu search SDK's MKSuggestionResult (the SDK is not served): the keyword suggestion result type that
 * MKSearchListener names. The stand-in search never produces one.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
