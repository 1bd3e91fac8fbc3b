package com.thread.TURBO.model;

/**
 * Declares no members, so an instance carries no data.
 */
public class SkinTrackerREsult
{
}
