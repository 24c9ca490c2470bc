package com.briredor.event;

/**
 * The first-run guide has ended.
 */
public class GuideFinishEvent {
}
