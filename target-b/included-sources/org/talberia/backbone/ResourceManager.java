package org.talberia.backbone;

/**
 * The study's resource manager: the ResourcePathManager the app registered with init.
 */
public abstract class ResourceManager extends ResourcePathManager
{
    public static ResourceManager getInstance()
    {
        return (ResourceManager) ResourcePathManager.getInstance();
    }
}
