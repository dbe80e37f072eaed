package com.prinedex.ncam;

/**
 * Marks the owner of a task such as EmptyRunnable.
 */
public interface RunnableOwner {
}
