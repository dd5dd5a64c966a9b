/*
 * Stand-in for csipsimple's MediaState (the library is not served): the audio routing of the
 * stand-in SIP service.
 */
package com.csipsimple.api;

public class MediaState {

	public boolean isMicrophoneMute;

	public boolean isSpeakerphoneOn;
}
