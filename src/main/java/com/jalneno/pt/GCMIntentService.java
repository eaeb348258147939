package com.jalneno.pt;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends mc.bluewave.cmap.receivers.GCMIntentService {

}
