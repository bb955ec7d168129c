/*
 * Empty event posted on the EventBus to close the scan screen.
 */
package com.dornelor.security.free;

public class FinishVirusKillEvent {
}
