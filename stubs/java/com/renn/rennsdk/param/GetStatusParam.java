/*
 * Stand-in for the Renren SDK's "status list" request (com.renn.rennsdk.param.GetStatusParam),
 * which is not available here. Asks for the signed-in user's statuses.
 */
package com.renn.rennsdk.param;

public class GetStatusParam extends RennParam {
}
