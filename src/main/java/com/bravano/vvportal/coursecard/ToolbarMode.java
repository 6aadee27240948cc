/*
 * Which toolbars a media screen shows: top hidden, bottom hidden, or both.
 */
package com.bravano.vvportal.coursecard;

public enum ToolbarMode { HIDE_TOP, HIDE_BOT, SHOW_ALL }
