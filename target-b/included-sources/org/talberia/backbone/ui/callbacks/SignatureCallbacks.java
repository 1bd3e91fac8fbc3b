package org.talberia.backbone.ui.callbacks;

/**
 * Told when a signature pad gets its first stroke and when it is cleared.
 */
public interface SignatureCallbacks
{
    void onSignatureStarted();

    void onSignatureCleared();
}
