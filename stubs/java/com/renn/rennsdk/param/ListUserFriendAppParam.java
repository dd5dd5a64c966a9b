/*
 * Stand-in for the Renren SDK's "friends using this app" request
 * (com.renn.rennsdk.param.ListUserFriendAppParam), which is not available here.
 */
package com.renn.rennsdk.param;

public class ListUserFriendAppParam extends RennParam {
}
