/*
 * Declares an empty interface with no methods in the analytics package.
 */
package com.belsavel.core.analytics;

public abstract interface Callback {}
