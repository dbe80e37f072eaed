/*
 * A Runnable that does nothing when run and only keeps its owner.
 */
package com.prinedex.ncam;

class EmptyRunnable implements Runnable {
    	EmptyRunnable(RunnableOwner owner) {
    		this.owner = owner;
    	}

    	final RunnableOwner owner;

    	@Override
    	public void run()
    	{
    	}
    }
