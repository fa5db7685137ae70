/*
 * Lets callers free held resources through a single dispose call.
 */
package com.game.engine.resource;

/**
 * Something that holds images or other resources until it is disposed.
 */
public interface Releasable {
	void dispose();
}
