// Stand-in for MediaPipe's GlSyncToken (com.google.mediapipe.framework): a GPU fence marking when a
// consumer is done with a texture.
package com.google.mediapipe.framework;

/** Stand-in: a GPU sync point handed back with a released frame. */
public interface GlSyncToken {
}
