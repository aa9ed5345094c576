package com.Renrivo.android.slitte.events;

/** Running downloads are to be stopped at once. */
public class OnStopDataTransferEvent {
}
