/*
 * Module names, one of which goes into each resume-token file name.
 */
package com.dorrerio.changestream.constants;

public enum ChangeStreamEnum {
MONITOR, DBMONITORING, NDConfigUI, MONCONFIG, CAVSCHEDULETASK
}
