/*
 * Stand-in for the Renren SDK's request parameters (com.renn.rennsdk.param), which are not
 * available here: the common type of the requests RennExecutor sends.
 */
package com.renn.rennsdk.param;

public abstract class RennParam {
}
