package org.talberia.backbone.ui.callbacks;

/**
 * What the telehealth steps ask of their screen: join a video visit, or call a number.
 */
public interface TelehealthActivityCallback
{
    void launchTokboxView(String accessToken, String chatroomName, String chatPlatform, String sessionId, String apiKey);

    void openDialer(String phoneNumber);
}
