/*
 * Unchecked exception with no message or fields.
 */
package com.media.player;

public class EndpointException extends RuntimeException {}
