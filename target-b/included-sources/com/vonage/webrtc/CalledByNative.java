// Stand-in for the Vonage WebRTC build's CalledByNative annotation (com.vonage.webrtc, shipped
// inside the Vonage Video SDK, not served by Maven Central).
package com.vonage.webrtc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in: marks a method that native code calls. */
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
}
