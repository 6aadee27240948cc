/*
 * A checked exception with no members of its own, only the implicit no-argument constructor.
 */
package com.bravano.vvportal.exception;

public class DownloadStopException extends Exception {
}
