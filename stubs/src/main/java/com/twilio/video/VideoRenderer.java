/* Stand-in for Twilio Video's VideoRenderer (com.twilio.video): what a track draws to; no frames are drawn here. */
package com.twilio.video;

public interface VideoRenderer {
}
