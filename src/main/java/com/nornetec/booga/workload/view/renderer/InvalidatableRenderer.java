package com.nornetec.booga.workload.view.renderer;

/**
 * A renderer that the native engine drives through its upcalls: redraw requests, message pumping
 * and the request to quit.
 */
public interface InvalidatableRenderer {

    /**
     * Handles the draw requests made since the last call, optionally swapping buffers.
     */
    void pumpPendingMessages(boolean doSwapBuffers);

    /**
     * Ends the workload after the current frame.
     */
    void quit();

    /**
     * Requests a redraw.
     */
    void invalidate();
}
