// Stand-in for the Vonage WebRTC build's YuvConverter (com.vonage.webrtc), which turns texture
// frames into I420 with OpenGL. No frames reach it here.
package com.vonage.webrtc;

/** Stand-in: the texture-to-I420 converter a SurfaceTextureHelper uses. */
public class YuvConverter {
    public YuvConverter() {
    }
}
